package com.lorsatec.android.foxnhnds;

/**
 * This declares no fields or methods.
 */
public class Lookup {
}
