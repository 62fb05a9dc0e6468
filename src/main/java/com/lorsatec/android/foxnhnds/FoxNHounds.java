/*
 * Loads the opening books once, shows the start screen, and on a side button stores the side in
 * the shared Settings and swaps to the play layout, whose Board calls back through
 * BoardActionListener. The Board's ponder request starts a Lorsatec task on the game, and a
 * finished game opens an alert. The options menu reads and writes Settings: side and opponent
 * changes call board.proceed, level, style, sound and hints only change Settings, and the theme
 * redraws the Board. Back undoes on the Board until it reports nothing undone, then leaves.
 */
package com.lorsatec.android.foxnhnds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;

/**
 * The launcher Activity: the start screen, then the game screen with its Board, options menu,
 * help and undo.
 */
public class FoxNHounds extends Activity implements BoardActionListener {
	/**
	 * Stays null until a side button is pressed; onPrepareOptionsMenu, onBackPressed and onDestroy
	 * all check for that.
	 */
	private Board board = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A second call returns at once once the books are filled, so a recreated Activity
			// does not reread them; a failed read is only logged and the start screen still shows.
			Books.instance.load(getResources());
		} catch (IOException e) {
			Log.e("Fox&Hounds", e.getMessage());
		}
		setContentView(R.layout.main);
		findViewById(R.id.chooseFoxButton).setOnClickListener(v -> play(Settings.SIDE_FOX));
		findViewById(R.id.chooseHoundsButton).setOnClickListener(v -> play(Settings.SIDE_HOUNDS));
	}

	/**
	 * The side is set before restart so the new game starts with it, and invalidateOptionsMenu
	 * makes onPrepareOptionsMenu run again now that board is set, so the menu becomes available.
	 */
	private void play(int side) {
		Settings.instance.setSide(side);
		setContentView(R.layout.play);
		board = (Board) findViewById(R.id.BoardId);
		// Set before restart, since restart can already lead to ponder when the engine opens, as
		// it does as fox when the hounds are chosen.
		board.setBoardActionListener(this);
		board.restart();
		invalidateOptionsMenu();
	}

	@Override
	public void ponder(Game game) {
		// A new task for each request; execute hands it to the AsyncTask executor, which the tests
		// pause and run by hand.
		new Lorsatec(game).execute();
	}

	@Override
	public void showGameOverDialog(String text, int resource) {
		// The OK button has no listener, so it only closes the dialog; the finished game stays on
		// the Board until a new game is chosen.
		new AlertDialog.Builder(this)
				.setTitle(R.string.game_over)
				.setMessage(text)
				.setIcon(resource)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Settings settings = Settings.instance;
		// Each group has one checked item; an opponent other than Lorsatec or human checks none,
		// and a level other than easy or hard checks medium.
		menu.findItem(settings.getSide() == Settings.SIDE_FOX ? R.id.play_fox : R.id.play_hounds).setChecked(true);
		menu.findItem(settings.getOpponent() == Settings.OPPONENT_LORSATEC ? R.id.choose_opponent_lorsatec
				: settings.getOpponent() == Settings.OPPONENT_HUMAN ? R.id.choose_opponent_human : R.id.choose_opponent_none).setChecked(true);
		menu.findItem(settings.getLevel() == Settings.LEVEL_EASY ? R.id.level_easy
				: settings.getLevel() == Settings.LEVEL_HARD ? R.id.level_hard : R.id.level_medium).setChecked(true);
		// A checkbox rather than a group: checked means the shuffled start.
		menu.findItem(R.id.choose_style).setChecked(settings.getStyle() == Settings.STYLE_SHUFFLE);
		menu.findItem(R.id.choose_sound).setChecked(settings.isSound());
		menu.findItem(R.id.show_legal).setChecked(settings.isShowLegal());
		// The menu acts on the game, so it is there once a side is chosen.
		return board != null;
	}

	/**
	 * board is not null in here, because onPrepareOptionsMenu returns false and so keeps the menu
	 * hidden until a side is chosen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Settings settings = Settings.instance;
		switch (item.getItemId()) {
		case R.id.new_game:
			board.restart();
			break;
		case R.id.play_fox:
			settings.setSide(Settings.SIDE_FOX);
			// proceed lets the game go on under the new roles; switching to hounds at the start
			// lets the engine move the fox.
			board.proceed();
			break;
		case R.id.play_hounds:
			settings.setSide(Settings.SIDE_HOUNDS);
			board.proceed();
			break;
		case R.id.choose_opponent_lorsatec:
			settings.setOpponent(Settings.OPPONENT_LORSATEC);
			board.proceed();
			break;
		case R.id.choose_opponent_human:
			settings.setOpponent(Settings.OPPONENT_HUMAN);
			board.proceed();
			break;
		case R.id.choose_opponent_none:
			settings.setOpponent(Settings.OPPONENT_NONE);
			board.proceed();
			break;
		case R.id.level_easy:
			settings.setLevel(Settings.LEVEL_EASY);
			// Only Settings changes; the engine's next Books.getBook call picks the new level's
			// book.
			break;
		case R.id.level_medium:
			settings.setLevel(Settings.LEVEL_MEDIUM);
			break;
		case R.id.level_hard:
			settings.setLevel(Settings.LEVEL_HARD);
			break;
		case R.id.choose_style:
			settings.setStyle(settings.getStyle() == Settings.STYLE_SHUFFLE ? Settings.STYLE_STANDARD : Settings.STYLE_SHUFFLE);
			break;
		case R.id.choose_sound:
			settings.setSound(!settings.isSound());
			break;
		case R.id.show_legal:
			settings.setShowLegal(!settings.isShowLegal());
			break;
		case R.id.change_theme:
			settings.nextTheme();
			board.invalidate();
			break;
		case R.id.help:
			showHelp();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Runs for every handled item so the checkmarks match Settings the next time the menu
		// opens; the default branch returns before it.
		invalidateOptionsMenu();
		return true;
	}

	/**
	 * Shows the help screen over the game, so the Board and its game stay as they are.
	 */
	private void showHelp() {
		// Final so the return button's lambda can dismiss it.
		final Dialog help = new Dialog(this);
		help.setContentView(R.layout.help);
		help.findViewById(R.id.btnReturn).setOnClickListener(v -> help.dismiss());
		help.show();
	}

	@Override
	public void onBackPressed() {
		// With no board, or when undo reports nothing undone, Back does its default and finishes
		// the Activity.
		if (board == null || !board.undo())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Only a Board made by play needs destroying.
		if (board != null)
			board.destroy();
		super.onDestroy();
	}
}
