/*
 * Covers the start screen, the engine's opening moves from the book of the medium level set in
 * startApp, moving the fox by touch with its sounds, the engine's search once out of the book and
 * its taking an immediate win, and the game-over dialog for each winner.
 */
package com.lorsatec.android.foxnhnds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartAndEngineTest extends BoardTestBase {

	@Test
	public void startShowsTheTwoSideButtons() {
		assertEquals(activity.getString(R.string.play_fox), ((Button) activity.findViewById(R.id.chooseFoxButton)).getText());
		assertEquals(activity.getString(R.string.play_hounds), ((Button) activity.findViewById(R.id.chooseHoundsButton)).getText());
		// No Board exists until a side is chosen.
		assertNull(activity.findViewById(R.id.BoardId));
	}

	@Test
	public void houndsButtonOpensTheBoardAndTheEngineOpensAsFox() {
		choose(R.id.chooseHoundsButton);

		assertEquals(Settings.SIDE_HOUNDS, Settings.instance.getSide());
		assertEquals("Fj1357", game().getPosition());
		engineMoves();
		// The medium book's first fox move, 58 to 51.
		assertEquals("Hc1357", game().getPosition());
	}

	@Test
	public void heldFoxFollowsTheFingerAndALegalSwipeMovesIt() throws Exception {
		choose(R.id.chooseFoxButton);
		touch(MotionEvent.ACTION_DOWN, x(58), y(58));
		// 32 dp turned into pixels.
		int bannerSize = (int) (32 * activity.getResources().getDisplayMetrics().density);
		// Drawn at twice its size, centred on the finger and bannerSize lower.
		int size = (int) (2 * pieceScale());
		// endsWith checks that the held fox is the last thing drawn in the frame, over every other
		// piece.
		assertTrue(draw().endsWith("drawable/fox at (" + (int) ((int) x(58) - pieceScale()) + ","
				+ (int) ((int) y(58) + bannerSize - pieceScale()) + ") with height=" + size + " and width=" + size));
		touch(MotionEvent.ACTION_UP, x(51), y(51));

		assertEquals(51, game().whereFox);
		assertTrue(played(R.raw.plop));
		assertFalse(played(R.raw.pick));
	}

	@Test
	public void wrongPieceOrBlockedStepMovesNothing() throws Exception {
		choose(R.id.chooseFoxButton);
		swipe(1, 10);
		assertEquals("Fj1357", game().getPosition());
		// Picking up a hound while playing the fox plays pick and moves nothing.
		assertTrue(played(R.raw.pick));

		// 'c' is square 51, so a hound blocks the fox's step from 58 to 51, and no plop sounds.
		game().setPosition("Fj135c");
		swipe(58, 51);
		assertEquals("Fj135c", game().getPosition());
		assertFalse(played(R.raw.plop));
	}

	@Test
	public void engineAnswersFromTheBookOfItsLevel() {
		choose(R.id.chooseFoxButton);
		swipe(58, 51);
		engineMoves();
		// The medium book answers Hc1357 with the hound from 5 to 12.
		assertEquals("Fc137<", game().getPosition());
	}

	@Test
	public void engineSearchesAFoxMoveOutOfTheBook() {
		choose(R.id.chooseHoundsButton);
		engineMoves();
		swipe(1, 10);
		// The fox's book move took it to 51; after it the hound from 1 to 10 leaves the book.
		assertEquals("Fc357:", game().getPosition());
		engineMoves();

		assertEquals(Game.TURN_HOUNDS, game().getTurn());
		// A fox step is diagonal, so from 51 the square differs by 7 or 9 either way.
		int step = Math.abs(game().whereFox - 51);
		assertTrue("fox moved " + step, step == 7 || step == 9);
	}

	@Test
	public void engineTakesAWinAtOnce() {
		Game game = new Game();
		game.setPosition("FJCEGL");
		// makeMove runs on the test thread with no task; from FJCEGL the fox at 26 steps to 17,
		// level with every hound.
		new Lorsatec(game).makeMove();
		assertEquals(Game.WINNER_FOX, game.getWinner());
		assertEquals(17, game.whereFox);
	}

	@Test
	public void gameOverShowsTheThemeTextForEitherWinner() {
		choose(R.id.chooseFoxButton);
		winAsFox();
		AlertDialog victory = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.game_over), shadowOf(victory).getTitle());
		assertEquals(activity.getString(R.string.victory_fox), shadowOf(victory).getMessage());
		assertEquals(R.drawable.fox, shadowOf(victory).getIconId());

		// A won game takes no further moves, as GameTest shows, so a new game comes first.
		select(R.id.new_game);
		// The fox steps into the corner; the engine's hound from 40 to 49 leaves it no move.
		game().setPosition("Fa135X");
		swipe(49, 56);
		engineMoves();
		AlertDialog defeat = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog, not the victory one shown again.
		assertNotEquals(victory, defeat);
		assertEquals(Game.WINNER_HOUNDS, game().getWinner());
		assertEquals(activity.getString(R.string.defeat_hounds), shadowOf(defeat).getMessage());
		assertEquals(R.drawable.hound, shadowOf(defeat).getIconId());
	}
}
