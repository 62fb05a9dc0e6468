package com.lorsatec.android.foxnhnds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * An opening book: one entry a line, as the dev long press logs it after "ADD BOOK: ", the
 * 6-character position of Game.getPosition(), then the from and to squares each as
 * (char)(square + '0'), then one more character.
 */
public class Lookup {
	private final HashMap<String, Move> moves = new HashMap<String, Move>();

	public Lookup(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.length() >= 8)
				moves.put(line.substring(0, 6), new Move(line.charAt(6) - '0', line.charAt(7) - '0'));
		}
		reader.close();
	}

	public boolean hasMove(String position) {
		return moves.containsKey(position);
	}

	public Move getMove(String position) {
		return moves.get(position);
	}
}
