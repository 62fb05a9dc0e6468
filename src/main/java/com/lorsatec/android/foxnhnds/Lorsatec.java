/*
 * Runs the computer opponent's move off the UI thread. A book move is played when the opening book
 * knows the position; otherwise every legal move is scored with a recursive minimax (deepEval)
 * plus side-specific positional bonuses and a random term, and the best is played on the shared
 * Game. Progress counts go to Board.board during the search, and Board.board.lorsatecPlayed runs
 * after the task finishes.
 */
package com.lorsatec.android.foxnhnds;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Random;

public class Lorsatec extends AsyncTask<Void, Integer, Boolean> {
	private Game game = null;

	public Lorsatec(Game game) {
		this.game = game;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		makeMove();
		return true;
	}

	protected void onProgressUpdate(Integer... i) {
		Board.board.displayLorsatecThinking(i[0]);
	}

	protected void onPostExecute(Boolean b) {
		Board.board.lorsatecPlayed();
	}

	public void makeMove() {
		if (game != null) {
			makeMove(game);
		}
	}

	/**
	 * Plays at most one move on the given game, using the book or the strategy for the side
	 * getTurn reports.
	 */
	public void makeMove(Game game) {
		if (Settings.dev) Log.d("Fox&Hounds", "GAME: " + game);
		String position = game.getPosition();
		if (Books.instance.getBook().hasMove(position)) {
			Move move = Books.instance.getBook().getMove(position);
			if (Settings.dev) Log.d("Fox&Hounds", "Playing book move " + move.moveFrom + "-" + move.moveTo);			
			if (move != null) {
				game.play(move.moveFrom, move.moveTo);
			}		
		} else {
			if (game.getTurn() == Settings.SIDE_FOX) {
				strategyFox(game);
			} else {
				strategyHounds(game);
			}
			publishProgress(0);
		}
	}

	private void strategyFox(Game game) {
		Move move = null;
		Move[] legal = game.getLegal();
		Random random = new Random();
		int depth = Settings.instance.getLevel();
		int front_hound = getFrontHoundRow(game);
		// Once the fox is more than two rows beyond the front hound, the search depth is set to 3
		// whatever the level.
		if (game.rowFox - front_hound > 2) depth = 3;
		
		if (legal.length == 1) {
			game.play(legal[0].moveFrom, legal[0].moveTo);
			return;
		}
		for (int i = 0; i < legal.length; i++) {
			eval(legal[i], game, depth);
			
			legal[i].score += random.nextInt(10);
			
			// Positional bonus example: with the front hound on row 5, a move to row 6, column 3
			// gets (10-6)*(12-5)=28 plus (8-1)*(5*2)=70, so lower rows and columns near 4 score
			// more.
			legal[i].score += ((10 - Game.getRow(legal[i].moveTo)) * (12 - front_hound));
			legal[i].score += ((8 -Math.abs(Game.getColumn(legal[i].moveTo) - 4)) * (front_hound * 2));
			
			if (move == null || legal[i].score > move.score) {
				move = legal[i];
			}
			publishProgress(i + 1);
			
			if (Settings.dev) Log.d("Fox&Hounds", "Score depth " + depth + ": " + legal[i].moveFrom + "-"	+ legal[i].moveTo + " = " + legal[i].score);
			// After some move reaches 1000 or more, the remaining moves are searched only to depth
			// 3.
			if (move.score >= 1000) depth = 3;
		}
		
		if (move != null) {
			game.play(move.moveFrom, move.moveTo);
		}
	}

	private void strategyHounds(Game game) {
		Move move = null;
		Move[] legal = game.getLegal();
		Random random = new Random();
		int rowFox = game.rowFox;
		int colFox = game.colFox;
		int depth = Settings.instance.getLevel();
		int stupidifier = 0;
		// On easy level, stupidifier widens the random term to 0..14, cuts the row weight from 15
		// to 5 and turns on the 10*stupidifier jamming bonus, which is 0 otherwise.
		if (depth == Settings.LEVEL_EASY) stupidifier = 10;
		int front_hound = getFrontHoundRow(game);
		if (game.rowFox - front_hound > 2) depth = 3;
		
		if (legal.length == 1) {
			game.play(legal[0].moveFrom, legal[0].moveTo);
			return;
		}
		for (int i = 0; i < legal.length; i++) {
			eval(legal[i], game, depth);
			// Leaf scores favour the fox as positive, so the sign is flipped to make higher better
			// for the hounds.
			legal[i].score = -legal[i].score;
			
			int row_from = Game.getRow(legal[i].moveFrom);
			int col_from = Game.getColumn(legal[i].moveFrom);
			int col_to   = Game.getColumn(legal[i].moveTo);
			
			legal[i].score += random.nextInt(5 + stupidifier);
			
			// Difficult rows for foxes
			legal[i].score += ((7 - row_from) * (7 - row_from) * (15 - stupidifier));
			
			// Difficulty mobile
			if (row_from % 2 == 0) {
				// Moving to a lower column from an even row, or a higher one from an odd row, adds
				// at least 10, more the further the target is from that edge.
				if (col_from > col_to) legal[i].score += (2 * col_to + 10);
			} else {
				if (col_to > col_from) legal[i].score += (2 * (7 - col_to) + 10);
			}
			if (col_from == 0 || col_from == 7) legal[i].score += 8;
			if (col_to == 0   || col_to == 7) legal[i].score -= 3;
			
			// Approaching the fox
			if (rowFox == row_from) legal[i].score += (10 * Math.abs(colFox - col_from));
				
			// Jamming the fox
			if (rowFox == row_from + 2 && (colFox == col_to - 1 || colFox == col_to + 1)) legal[i].score += 10 * stupidifier;
			// With the fox one row ahead, leaving a square diagonally beside it costs 100, and
			// landing near its column earns up to 4*7=28.
			if (rowFox == row_from + 1) {
				if (colFox == col_from - 1 || colFox == col_from + 1) legal[i].score -= 100;
				legal[i].score += (4 * (7 - Math.abs(colFox - col_to)));
			}		
			
			// Hounds should be closer to the fox column
			legal[i].score += ((7 - Math.abs(colFox - col_to)) * 5);
			
			if (move == null || legal[i].score > move.score) {
				move = legal[i];
			}
			publishProgress(i + 1);
			
			if (Settings.dev) Log.d("Fox&Hounds", "Score depth " + depth + ": " + legal[i].moveFrom + "-"	+ legal[i].moveTo + " = " + legal[i].score);
			if (move.score >= 1000) depth = 3;
		}
		
		if (move != null) {
			game.play(move.moveFrom, move.moveTo);
		}
	}

	private void eval(Move move, Game game, int depth) {
			deepEval(move, game, depth);
	}

	/* Minimax search with early cutoff once a winning side is found */
	private void deepEval(Move move, Game game, int depth) {
		// Above depth 1 the move is played on a clone, each reply is scored recursively and the
		// best reply for the side to move becomes this move's score. The start value minmax *
		// -10000 lies beyond the ±2000 leaf scores.
		if (depth > 1 && !game.isGameOver()) {
			Game test = game.clone();
			test.play(move);
			
			Move[] legal = test.getLegal();
			
			int minmax = test.getTurn();
			double evaluation = minmax * -10000;

			for (int i = 0; i < legal.length; i++) {
				
				deepEval(legal[i], test, depth - 1);
				
				if (minmax == Game.TURN_FOX) {
					// MAX player
					if (legal[i].score > evaluation) {
						evaluation = legal[i].score;
					}
				} else {
					// MIN player
					if (legal[i].score < evaluation) {
						evaluation = legal[i].score;
					}
				}
				// Stops scanning replies as soon as the evaluation has the same sign as minmax,
				// meaning the side to move already has a favourable reply.
				if (evaluation * minmax > 0)
					break;
			}
			move.score = evaluation;
		} else {
			Game test = game.clone();
			test.play(move);
			
			if (test.getWinner() == Settings.SIDE_FOX) {
				move.score = 2000.0;
			} else if (test.getWinner() == Settings.SIDE_HOUNDS) {
				move.score = -2000.0;
			} else if (isFoxPast(test)) {
				move.score = 1000.0;
			} else {
				move.score = 0;
			}
		}
	}

	/**
	 * The fox counts as past when its row is at most the rearmost hound's row, or an empty
	 * diagonal path runs from it down to that row. whereFox - 9 and - 7 are the next squares along
	 * that path, and colFox 0 or 7 skips the off-board side.
	 */
	public boolean isFoxPast(Game g) {
		int backHound = getBackHoundRow(g);
		
		return (  g.rowFox <= backHound
				  || (g.colFox !=0 && isClearV(g, backHound, g.rowFox - 1, g.whereFox - 9))
				  || (g.colFox !=7 && isClearV(g, backHound, g.rowFox - 1, g.whereFox - 7))
				  );
	}

	/**
	 * Smallest row among the four hounds; starting at 10 lets any hound row replace it.
	 */
	private int getBackHoundRow(Game g) {
		int back = 10;
		for (int i = 0; i < 4; i++) {
			if (g.rowHound[i] < back)
				back = g.rowHound[i];
		}
		return back;
	}

	private int getFrontHoundRow(Game g) {
		int front = -10;
		for (int i = 0; i < 4; i++) {
			if (g.rowHound[i] > front)
				front = g.rowHound[i];
		}
		return front;
	}

	/**
	 * True when square x is empty and r has reached 0 or the back hound row, or both diagonal
	 * squares one row down (except across an edge) are recursively clear, so one blocked branch
	 * fails.
	 */
	private boolean isClearV(Game g, int backHound, int r, int x) {
		if (g.board[x] == 0) {
			if (r == 0 || r <= backHound) {
				return true;
			} else {
				int column = Game.getColumn(x);
				if ((column == 0 || this.isClearV(g, backHound, r - 1, x - 9))
						&& (column == 7 || this.isClearV(g, backHound, r - 1, x - 7))) {
					return true;
				}
			}
		}
		return false;
	}
}
