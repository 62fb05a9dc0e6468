/*
 * Single-method callback signalling that a Lorsatec move has been played.
 */
package com.lorsatec.android.foxnhnds;

public interface LorsatecListener {
	void onLorsatecPlayed();
}
