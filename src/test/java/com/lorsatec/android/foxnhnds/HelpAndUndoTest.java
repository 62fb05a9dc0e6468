/*
 * Each test starts as the fox, plays 58 to 51 and lets the engine answer, reaching Fc137<. One
 * checks that help opens as a Dialog and closing it leaves the same Board and Game untouched; the
 * other checks that Back takes back both moves without queuing an engine task, and a second Back
 * finishes the Activity.
 */
package com.lorsatec.android.foxnhnds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HelpAndUndoTest extends BoardTestBase {

	@Before
	public void playAMoveEach() {
		choose(R.id.chooseFoxButton);
		swipe(58, 51);
		engineMoves();
	}

	@Test
	public void helpShowsOverTheGameAndReturnsToIt() {
		Game game = game();
		select(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.help_para1), ((TextView) help.findViewById(R.id.textView1)).getText());

		help.findViewById(R.id.btnReturn).performClick();
		idle();
		assertFalse(help.isShowing());
		assertSame(board, activity.findViewById(R.id.BoardId));
		assertSame(game, game());
		assertEquals("Fc137<", game().getPosition());
	}

	@Test
	public void backUndoesTheMoveWithTheEngineAnswerThenLeaves() {
		activity.onBackPressed();
		assertEquals("Fj1357", game().getPosition());
		// runAll returns how many tasks ran, so 0 shows the undo did not set the engine thinking
		// again.
		assertEquals(0, engine.runAll());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
