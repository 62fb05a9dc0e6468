/*
 * Drives each options menu item from the fox's side at the start position and checks what follows:
 * the position, the checkmarks, what is drawn, the sound played or the dialog shown. menuItem
 * builds and prepares a fresh menu each time, so its checks show Settings as they are at that
 * moment. engineMoves runs the queued engine task where the engine has a move.
 */
package com.lorsatec.android.foxnhnds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsMenuTest extends BoardTestBase {

	@Before
	public void playTheFox() {
		choose(R.id.chooseFoxButton);
	}

	@Test
	public void newGamePutsThePiecesBack() {
		swipe(58, 51);
		engineMoves();
		select(R.id.new_game);
		assertEquals("Fj1357", game().getPosition());
	}

	@Test
	public void playingTheHoundsMidGameLetsTheEngineMoveTheFox() {
		assertTrue(menuItem(R.id.play_fox).isChecked());
		select(R.id.play_hounds);
		assertTrue(menuItem(R.id.play_hounds).isChecked());
		assertFalse(menuItem(R.id.play_fox).isChecked());
		engineMoves();
		assertEquals("Hc1357", game().getPosition());
	}

	@Test
	public void twoPlayersMoveInTurnWithoutTheEngine() {
		select(R.id.choose_opponent_human);
		assertTrue(menuItem(R.id.choose_opponent_human).isChecked());
		swipe(58, 51);
		// No task is queued with a human opponent; the second swipe moves a hound from 1 to 10,
		// and the hounds' sorted squares 3, 5, 7, 10 give "357:".
		assertEquals(0, engine.runAll());
		swipe(1, 10);
		assertEquals("Fc357:", game().getPosition());
	}

	@Test
	public void freeSetupDropsAPieceAnywhereAndTheIndicatorGivesTheMove() {
		select(R.id.choose_opponent_none);
		assertTrue(menuItem(R.id.choose_opponent_none).isChecked());
		// With no opponent the fox jumps from 58 to 35, which is no single diagonal step, and the
		// turn stays with the fox.
		swipe(58, 35);
		assertEquals(35, game().whereFox);
		assertEquals(Game.TURN_FOX, game().getTurn());

		// The hounds' indicator sits left of row 0.
		float indicatorX = boardOffset() - pieceScale() / 3;
		// One third of a square left of the board edge, at the height of row 0, where square 1
		// lies.
		touch(MotionEvent.ACTION_DOWN, indicatorX, y(1));
		touch(MotionEvent.ACTION_UP, indicatorX, y(1));
		assertEquals(Game.TURN_HOUNDS, game().getTurn());
		assertEquals(0, engine.runAll());
	}

	@Test
	public void levelHardPlaysFromTheHardBook() {
		select(R.id.level_hard);
		assertTrue(menuItem(R.id.level_hard).isChecked());
		assertFalse(menuItem(R.id.level_medium).isChecked());
		swipe(58, 51);
		engineMoves();
		// The hard book answers Hc1357 with the hound from 3 to 12, where medium moves 5.
		assertEquals("Fc157<", game().getPosition());
	}

	@Test
	public void shuffleStartTakesEffectAtTheNextNewGame() {
		select(R.id.choose_style);
		assertTrue(menuItem(R.id.choose_style).isChecked());
		assertEquals("Fj1357", game().getPosition());
		boolean shuffled = false;
		// The shuffled start is random and may come out as the standard one, so up to 20 new games
		// are tried.
		for (int i = 0; i < 20 && !shuffled; i++) {
			select(R.id.new_game);
			shuffled = !game().getPosition().equals("Fj1357");
		}
		assertTrue(shuffled);
	}

	@Test
	public void soundAndHintsTurnOff() throws Exception {
		select(R.id.choose_sound);
		select(R.id.show_legal);
		assertFalse(menuItem(R.id.choose_sound).isChecked());
		assertFalse(menuItem(R.id.show_legal).isChecked());

		// Down alone keeps the fox held, so the frame drawn next shows whether hints are drawn.
		touch(MotionEvent.ACTION_DOWN, x(58), y(58));
		// Only the held fox is drawn: no faint fox on the squares it may step to.
		assertEquals(1, draw().split("drawable/fox").length - 1);
		touch(MotionEvent.ACTION_UP, x(51), y(51));
		assertEquals(51, game().whereFox);
		// played reads the Board's SoundPool by reflection; with sound off the legal move plays
		// nothing.
		assertFalse(played(R.raw.plop));
	}

	@Test
	public void changeThemeChangesPiecesAndEndTexts() {
		select(R.id.change_theme);
		// One theme change from THEME_NORMAL, set in startApp, draws snowman pieces, and that
		// theme's win gives the hat message and icon.
		assertTrue(draw().contains("drawable/snowman"));
		winAsFox();
		assertEquals(activity.getString(R.string.victory_hat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(R.drawable.hat_victory, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getIconId());
	}
}
