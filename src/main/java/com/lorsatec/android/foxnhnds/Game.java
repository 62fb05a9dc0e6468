package com.lorsatec.android.foxnhnds;

import java.util.Arrays;
import java.util.Random;

// Hounds are 1, 3, 5, 7

public class Game {
	
	/**
	 * Square index is row*8 + column. Only squares with odd row + column are played. Board holds
	 * TURN_FOX, TURN_HOUNDS or 0 for empty.
	 */
	public static final int TURN_FOX = 1;
	public static final int TURN_HOUNDS = -1; 
	public static final int WINNER_FOX = 1;
	public static final int WINNER_HOUNDS = -1;
	public static final int WINNER_NONE = 0;
	
	protected int turn = TURN_FOX; 			/* Which side's turn to play? */
	protected int[] whereHound = new int[] {1, 3, 5, 7}; 	/* Other hounds use the same array location */
	protected int whereFox = 58;
	protected int winner = WINNER_NONE;
	protected int[] board;
	
	protected int colFox, rowFox;
	/**
	 * Cached rows and columns must be updated whenever whereFox or whereHound changes.
	 */
	protected int[] colHound, rowHound;
	
	/**
	 * Counts half-moves and setup placements.
	 */
	protected int count;
	
	public Game() {
		board = new int[64]; // only 32 should be used
		board[1] = TURN_HOUNDS; // hound 0
		board[3] = TURN_HOUNDS; // hound 1
		board[5] = TURN_HOUNDS; // hound 2
		board[7] = TURN_HOUNDS; // hound 3
		board[58] = TURN_FOX; // fox
		colFox = 2;
		rowFox = 7;
		colHound = new int[] {1, 3, 5, 7};
		// All zeros, matching the hounds' start in row 0.
		rowHound = new int[4];
		count = 0;
	}
	
	/**
	 * The board is rebuilt from the piece squares, so the copy never shares the board array with
	 * this game.
	 */
	public Game clone() {
		Game game = new Game();
		game.turn = this.turn;
		game.whereHound[0] = this.whereHound[0];
		game.whereHound[1] = this.whereHound[1];
		game.whereHound[2] = this.whereHound[2];
		game.whereHound[3] = this.whereHound[3];
		game.whereFox = this.whereFox;
		game.winner = this.winner;
		game.board = new int[64];
		game.board[whereFox] = TURN_FOX;
		game.board[whereHound[0]] = TURN_HOUNDS;
		game.board[whereHound[1]] = TURN_HOUNDS;
		game.board[whereHound[2]] = TURN_HOUNDS;
		game.board[whereHound[3]] = TURN_HOUNDS;
		game.colFox = this.colFox;
		game.rowFox = this.rowFox;
		game.colHound[0] = this.colHound[0];
		game.colHound[1] = this.colHound[1];
		game.colHound[2] = this.colHound[2];
		game.colHound[3] = this.colHound[3];
		game.rowHound[0] = this.rowHound[0];
		game.rowHound[1] = this.rowHound[1];
		game.rowHound[2] = this.rowHound[2];
		game.rowHound[3] = this.rowHound[3];
		game.count = this.count;
		return game;	
	}
	

	public void restart() {
		if (Settings.instance.getStyle() == Settings.STYLE_SHUFFLE) { // random
			// The squares in rows 5 and 6 appear twice, so each is twice as likely as a row 7
			// square.
			int [] legalFox = new int[] {40, 42, 44, 46, 49, 51, 53, 55, 40, 42, 44, 46, 49, 51, 53, 55, 56, 58, 60, 62};
			// The hound lists share no square with each other or with the fox list, so no two
			// pieces can share a square.
			int [] legalHound0 = new int[] {1, 8, 17, 19, 26};
			int [] legalHound1 = new int[] {3, 10, 24};
			int [] legalHound2 = new int[] {5, 12, 28};
			int [] legalHound3 = new int[] {7, 14, 21, 23, 30};
			
			Random random = new Random();
			whereHound[0] = legalHound0[random.nextInt(legalHound0.length)];
			whereHound[1] = legalHound1[random.nextInt(legalHound1.length)];
			whereHound[2] = legalHound2[random.nextInt(legalHound2.length)];
			whereHound[3] = legalHound3[random.nextInt(legalHound3.length)];
			whereFox = legalFox[random.nextInt(legalFox.length)];
			
			colFox = getColumn(whereFox);
			rowFox = getRow(whereFox);
			colHound[0] = getColumn(whereHound[0]);
			colHound[1] = getColumn(whereHound[1]);
			colHound[2] = getColumn(whereHound[2]);
			colHound[3] = getColumn(whereHound[3]);
			rowHound[0] = getRow(whereHound[0]);
			rowHound[1] = getRow(whereHound[1]);
			rowHound[2] = getRow(whereHound[2]);
			rowHound[3] = getRow(whereHound[3]);
		} else { // fixed
			whereHound[0] = 1; 
			whereHound[1] = 3; 
			whereHound[2] = 5; 
			whereHound[3] = 7; 
			whereFox = 58;
			
			colFox = 2;
			rowFox = 7;
			colHound[0] = 1;
			colHound[1] = 3;
			colHound[2] = 5;
			colHound[3] = 7;
			rowHound[0] = 0;
			rowHound[1] = 0;
			rowHound[2] = 0;
			rowHound[3] = 0;
		}
		board = new int[64]; // only 32 should be used
		board[whereFox] = TURN_FOX;
		board[whereHound[0]] = TURN_HOUNDS; // hound 0
		board[whereHound[1]] = TURN_HOUNDS; // hound 1
		board[whereHound[2]] = TURN_HOUNDS; // hound 2
		board[whereHound[3]] = TURN_HOUNDS; // hound 3
		turn = TURN_FOX;
		winner = WINNER_NONE;
		count = 0;
	}
	
	public int getTurn() {
		return turn;
	}
	
	public int getColumnFox() {
		return colFox;
	}
	
	public int getColumnHound(int h) {
		return colHound[h];
	}
	
	public int getRowFox() {
		return rowFox;
	}
	
	public int getRowHound(int h) {
		return rowHound[h];
	}

	/**
	 * For example, square 58 is column 2, row 7.
	 */
	public static int getColumn(int m) {
		return m % 8;
	}
	
	public static int getRow(int m) {
		return m / 8;
	}	
	
	public int getCount() {
		return count;
	}
	
	/**
	 * turn flips between 1 and -1.
	 */
	private void toggleTurn() {
		count++;
		turn = -turn;
	}
	
	public boolean play(Move m) {
		return play(m.moveFrom, m.moveTo);
	}
	
	/**
	 * This returns false when playFrom does not hold a piece of the side to move.
	 */
	public boolean play(int playFrom, int playTo) {
		boolean moved = false;
		if (turn == TURN_FOX) { // fox's turn
			if (playFrom == whereFox)
				moved = playFox(playTo);
		} else { // hound turn
			int h = whichHound(playFrom); // hound number
			if (h != -1)
				moved = playHound(h, playTo);
		}
		return moved;
	}
	
	public boolean playFox(int playTo) { return playFox(playTo, false); }
	
	/** 
	 * Play a move for the Fox piece.
	 * @param playTo the location to move the Fox to.
	 * @return true if the move was successful.
	 */
	public boolean playFox(int playTo, boolean setup) {
		// A setup placement ignores winner, does not switch turn, but does bump count. If the
		// setup test rejects it, the ordinary move test below is tried instead.
		boolean played = true;
		
		// if we're setting up a position only the setup test applies
		if (setup && isLegal(whereFox, playTo, true)) {
			board[whereFox] = 0; // empty square
			whereFox = playTo;
			board[whereFox] = TURN_FOX;
			rowFox = getRow(whereFox);
			colFox = getColumn(whereFox);
			count++;
		// if the game is complete we can't make any legal moves 
		} else if (winner == WINNER_NONE && isLegal(whereFox, playTo)) 
		{
			// Execute the move on the board
			board[whereFox] = 0; // empty square
			whereFox = playTo;
			board[whereFox] = TURN_FOX;
			rowFox = getRow(whereFox);
			colFox = getColumn(whereFox);
			
			// Check to see if Fox won?
			if (didFoxWin()) {
				winner = Game.WINNER_FOX;
				count++;
			} else {
				// Change the turn over to the Hounds.
				toggleTurn();
				
				// Check to see if there are any legal moves left for Hounds.
				Move[] legalMoves = getLegal();
				// getLegal reads turn, so it lists hound moves only because toggleTurn ran just
				// before. When a winner is set, turn stays with the side that made the last move.
				if (legalMoves.length == 0)
					winner = Game.WINNER_FOX;
			}
		} else
			played = false;
		return played;
	}
	
	/** 
	 * Play a move for the Hounds.
	 * @param h the number of the Hound to move
	 * @param playTo the location to move the hound to
	 * @return return true if the move was legal and carried out successfully.
	 */
	public boolean playHound(int h, int playTo) { return playHound(h, playTo, false); }
	
	/**
	 * When the fox has no move left, turn is not toggled and stays with the hounds.
	 */
	public boolean playHound(int h, int playTo, boolean setup) {
		boolean played = true;
		
		if (setup && isLegal(whereHound[h], playTo, true)) {
			board[whereHound[h]] = 0; // empty square
			whereHound[h] = playTo;
			board[whereHound[h]] = TURN_HOUNDS;
			rowHound[h] = getRow(whereHound[h]);
			colHound[h] = getColumn(whereHound[h]);
			count++;
		} else if (winner == WINNER_NONE && isLegal(whereHound[h], playTo)) {

			board[whereHound[h]] = 0; // empty square
			whereHound[h] = playTo;
			board[whereHound[h]] = TURN_HOUNDS;
			rowHound[h] = getRow(whereHound[h]);
			colHound[h] = getColumn(whereHound[h]);
	
			// Does Fox have any legal moves left?
			if (! foxHasLegal()) {
				winner = Game.WINNER_HOUNDS;
				count++;
			} else
				toggleTurn(); // Return turn to fox.
		
		} else
			played = false;
		
		return played;
	}
	
	public boolean isGameOver() {
		return winner != WINNER_NONE;
	}
	
	public int getWinner() {
		return winner;
	}
	
	/**
	 * Has fox won the game by reaching the end?
	 * @return true if fox won.
	 */
	private boolean didFoxWin() {
		// The fox wins once it is level with or above every hound, e.g. hounds in rows 2, 3, 3, 4
		// and the fox reaching row 2.
		return rowFox <= rowHound[0] && rowFox <= rowHound[1] && rowFox <= rowHound[2] && rowFox <= rowHound[3];
	}
	
	/**
	 * Hound moves are grouped by hound index.
	 */
	public Move[] getLegal() {
		Move[] moveList;
		if (turn == TURN_FOX) {
			// First find how many moves there are
			int[] tryList = getLegalFox();
			
			// Then create the list, and populate it.
			moveList = new Move[tryList.length];
			for (int i = 0; i < tryList.length; i++) {
				moveList[i] = new Move(whereFox, tryList[i]);
			}
			
		} else { // Hound's turn
			int[][] tryList = new int[4][]; // one entry per hound

			// First find out how many moves the Hounds have
			int totalLegal = 0;
			for (int i = 0; i < 4; i++) {
				tryList[i] = getLegalHound(i);
				totalLegal += tryList[i].length;
			}
			moveList = new Move[totalLegal];
			
			// Populate the Moves array with the all of the different Hounds locations.
			totalLegal = 0;
			for (int h = 0; h < 4; h++) 
				for (int i = 0; i < tryList[h].length; i++) {
					moveList[totalLegal] = new Move(whereHound[h], tryList[h][i]);
					totalLegal++;
				}
		}
		return moveList;
	}
	
	/**
	 * A rejected candidate is marked -1, which can't clash with a legal target, since isLegal
	 * rejects targets below 1. The list is empty unless it is the fox's turn.
	 */
	public int[] getLegalFox() {
		int[] tryList = new int[4];
		int totalLegal = 0;
		tryList[0] = whereFox-7;
		tryList[1] = whereFox+7;
		tryList[2] = whereFox-9;
		tryList[3] = whereFox+9;
		for (int i = 0; i < 4; i++)
			if (isLegal(whereFox, tryList[i]))
				totalLegal++;
			else
				tryList[i] = -1;
		int[] legalTryList = new int[totalLegal];
		int l = 0;
		for (int i = 0; i < 4; i++)
			if (tryList[i] != -1) {
				legalTryList[l] = tryList[i];
				l++;
			}
		return legalTryList; 
	}
	
	/**
	 * The list is empty on the fox's turn, because isLegal then takes the fox branch.
	 */
	public int[] getLegalHound(int h) {
		int[] tryList = new int[2];
		int totalLegal = 0;
		tryList[0] = whereHound[h]+7; // can only move down & to the one side
		tryList[1] = whereHound[h]+9;
		for (int i = 0; i < 2; i++)
			if (isLegal(whereHound[h], tryList[i]))
				totalLegal++;
			else
				tryList[i] = -1;
		
		// Now create a second array of only legal moves
		int[] legalTryList = new int[totalLegal];
		int l = 0; // move through the legal array.
		for (int i = 0; i < 2; i++)
			if (tryList[i] != -1) {
				legalTryList[l] = tryList[i];
				l++;
			}
		return legalTryList;
	}
	
	private boolean isLegal(int moveFrom, int moveTo) { return isLegal(moveFrom, moveTo, false); }
	
	/**
	 * Column guards stop moves from wrapping across the board edge. From 15 (column 7), -7 would
	 * give 8, the left end of the same row. The fox branch can use colFox because moveFrom must
	 * equal whereFox. A piece of the side not to move never passes.
	 */
	private boolean isLegal(int moveFrom, int moveTo, boolean setup) {
		boolean legal;
		// first; test to see if it's on the board
		if (moveTo < 1 || moveTo > 63)
			legal = false;
		// when setting up, any playable (odd) square is accepted
		else if (setup && (getColumn(moveTo) + getRow(moveTo))%2 != 0)
			legal = true;
		else if (turn == TURN_FOX) { // for fox
			// first; can ONLY move to an empty position
			if (moveFrom != whereFox || board[moveTo] != 0)
				legal = false;
			// second; must be within range
			else if ((colFox != 7 && (moveTo == moveFrom-7 || moveTo == moveFrom+9))
					|| (colFox != 0 && (moveTo == moveFrom-9 || moveTo == moveFrom+7)))
				legal = true;
			else 
				legal = false;
		} else { // for hounds
			// Hounds are recognised by board contents, so any hound's square is accepted as
			// moveFrom.
			if (board[moveFrom] != TURN_HOUNDS || board[moveTo] != 0)
				legal = false;
			else {
				int colHoundX = getColumn(moveFrom);
				// move diagonally down without leaving the board
				if ((colHoundX != 0 && moveTo == moveFrom+7) ||
					(colHoundX != 7 && moveTo == moveFrom+9)) 
					legal = true;
				else
					legal = false;
			}
		}
		return legal;
	}
	
	
	/**
	 * This returns -1 when no hound stands on x.
	 */
	private int whichHound(int x) {
		for (int iHound = 0; iHound < 4; iHound++) 
			if (x == whereHound[iHound])
				return iHound;
		return -1;
	}
	
	/**
	 * Figure out if fox has any legal moves left
	 * @return true if fox has moves available
	 */
	public boolean foxHasLegal() {
		// Moves down are only looked at before row 7 (whereFox < 56), since from 58 the square +7
		// would be 65, past the board's end. Moves up are not bounded by row, but a fox reaching
		// row 0 always meets didFoxWin and ends the game.
		return (colFox != 0 && (board[whereFox-9] == 0 || (whereFox < 56 && board[whereFox+7] == 0))) ||
				(colFox != 7 && (board[whereFox-7] == 0 || (whereFox < 56 && board[whereFox+9] == 0)));
	}
	
	/**
	 * All pieces are key by their position location
	 * @return the turn letter followed by the fox square and the sorted hound squares
	 */
	public String getPosition() {
		// Each square is stored as one char, square + '0', so the start position gives "Fj1357"
		// (58 + 48 = 106, 'j'). Sorting the hounds makes the key ignore which hound stands where.
		String position = (turn == TURN_FOX) ? "F" : "H";
		
		// sort the hounds by square
		int [] houndsSq = new int[] {whereHound[0], whereHound[1], whereHound[2], whereHound[3]};
		Arrays.sort(houndsSq);
		
		// Add Fox's position
		position += (char)(whereFox+'0');
		
		// Add Hound position
		position += (char)(houndsSq[0]+'0');
		position += (char)(houndsSq[1]+'0');
		position += (char)(houndsSq[2]+'0');
		position += (char)(houndsSq[3]+'0');
		return position;
	}
	
	public void setPosition(String pos) {
		// Strings that are not exactly 6 characters only reset winner. Hounds take squares in
		// string order, so hound numbers may differ from before. count is not reset and grows by
		// one per placed piece. winner is not recomputed.
		if (pos != null && pos.length() == 6) {
			char[] posChar = pos.toCharArray();
			
			// fix the turn first
			if (posChar[0] == 'F')
				turn = TURN_FOX;
			else
				turn = TURN_HOUNDS;
			
			// reset all of the board indexes
			if (posChar[1] >= '0')
				playFox(posChar[1]-'0', true);
			if (posChar[2] >= '0')
				playHound(0, posChar[2]-'0', true);
			if (posChar[3] >= '0')
				playHound(1, posChar[3]-'0', true);
			if (posChar[4] >= '0')
				playHound(2, posChar[4]-'0', true);
			if (posChar[5] >= '0')
				playHound(3, posChar[5]-'0', true);
			
			// reset the board.
			board = new int[64]; // only 32 should be used
			// Setup placements can clear a square another piece has just taken, so the board is
			// rebuilt from the piece squares.
			board[whereFox] = TURN_FOX;
			board[whereHound[0]] = TURN_HOUNDS; // hound 0
			board[whereHound[1]] = TURN_HOUNDS; // hound 1
			board[whereHound[2]] = TURN_HOUNDS; // hound 2
			board[whereHound[3]] = TURN_HOUNDS; // hound 3
		}
		winner = WINNER_NONE;
	}
	
	public String toString() {
		return "F "+whereFox+" H "+whereHound[0]+","+whereHound[1]+","+whereHound[2]+","+whereHound[3]+
				(turn==TURN_FOX?" f":" h")+
				" "+winner+
				" ("+getPosition()+")";
	}

}
