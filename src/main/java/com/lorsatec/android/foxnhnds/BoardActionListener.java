package com.lorsatec.android.foxnhnds;

/**
 * Callbacks from the Board: the engine must move, or a game is over.
 */
public interface BoardActionListener {
	void ponder(Game game);
	void showGameOverDialog(String text, int resource);
}
