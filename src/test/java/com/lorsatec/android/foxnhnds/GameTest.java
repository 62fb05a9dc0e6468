package com.lorsatec.android.foxnhnds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules. A position is the turn letter, then the fox's and the sorted hounds' squares, each
 * as (char)(square + '0').
 */
public class GameTest {

	private static Game at(String position) {
		Game game = new Game();
		game.setPosition(position);
		return game;
	}

	@Test
	public void stepsStayOnTheBoardAndHoundsOnlyGoDown() {
		// Fox on 56, the left corner of row 7: only up and right.
		assertArrayEquals(new int[] {49}, at("Fh1357").getLegalFox());
		// Fox on 39, column 7: no step wraps round to column 0.
		assertArrayEquals(new int[] {46, 30}, at("FW1357").getLegalFox());
		// The fox steps back down too.
		assertTrue(at("Fc1357").play(51, 58));

		Game hounds = at("Hc135n");
		assertArrayEquals(new int[] {8, 10}, hounds.getLegalHound(0));
		assertArrayEquals(new int[] {}, hounds.getLegalHound(3));
		assertArrayEquals(new int[] {14}, at("Hc1357").getLegalHound(3));
		assertFalse(hounds.play(62, 53));
		assertFalse(hounds.play(51, 44));
	}

	@Test
	public void eachWayToWin() {
		// The fox level with every hound.
		Game level = at("FJCEGL");
		assertTrue(level.play(26, 17));
		assertEquals(Game.WINNER_FOX, level.getWinner());
		assertFalse(level.play(17, 8));

		// The hounds left with no move while one is still above the fox.
		Game stuck = at("Fagjln");
		assertTrue(stuck.play(49, 56));
		assertEquals(Game.WINNER_FOX, stuck.getWinner());

		// The fox left with no move.
		Game trapped = at("Hh135X");
		assertTrue(trapped.play(40, 49));
		assertEquals(Game.WINNER_HOUNDS, trapped.getWinner());
		assertTrue(trapped.isGameOver());
	}

	@Test
	public void positionRoundTrip() {
		Game game = new Game();
		game.play(58, 51);
		game.play(5, 12);
		game.play(51, 42);
		game.play(1, 10);
		assertEquals("FZ37:<", game.getPosition());

		Game copy = at(game.getPosition());
		assertEquals(game.getPosition(), copy.getPosition());
		assertEquals(game.getLegal().length, copy.getLegal().length);
		assertEquals(Game.TURN_FOX, copy.getTurn());
		assertEquals("HZ37:<", at("HZ37:<").getPosition());
	}
}
