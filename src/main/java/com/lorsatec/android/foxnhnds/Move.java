package com.lorsatec.android.foxnhnds;

/**
 * Simple structure for a move from one square to another, with a score.
 */

public class Move {
	public int moveFrom = 0;
	public int moveTo = 0;
	/**
	 * score stays 0 because the constructor sets only the two squares.
	 */
	public double score = 0;
	public Move(int from, int to) {
		moveFrom = from;
		moveTo = to;
	}
}
