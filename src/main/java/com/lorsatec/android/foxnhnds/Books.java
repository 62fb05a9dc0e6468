package com.lorsatec.android.foxnhnds;

import android.content.res.Resources;

import java.io.IOException;
import java.util.HashMap;

/**
 * The opening books, one a level, read once from their raw resources at start, since Lorsatec
 * runs off the UI thread and has no Context.
 */
public class Books {
	public static Books instance = new Books();

	private final HashMap<Integer, Lookup> books = new HashMap<Integer, Lookup>();

	private Books() {}

	public void load(Resources resources) throws IOException {
		if (!books.isEmpty())
			return;
		books.put(Settings.LEVEL_EASY, new Lookup(resources.openRawResource(R.raw.easy)));
		books.put(Settings.LEVEL_MEDIUM, new Lookup(resources.openRawResource(R.raw.medium)));
		books.put(Settings.LEVEL_HARD, new Lookup(resources.openRawResource(R.raw.hard)));
	}

	/**
	 * The book of the current level.
	 */
	public Lookup getBook() {
		return books.get(Settings.instance.getLevel());
	}
}
