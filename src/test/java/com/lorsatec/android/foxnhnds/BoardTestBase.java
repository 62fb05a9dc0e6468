package com.lorsatec.android.foxnhnds;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the launcher Activity as Robolectric does and plays on its Board as a person would: by
 * touches where the last drawn frame put the squares, and through the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTestBase {
	/** Runs the engine's AsyncTask when the test lets it. */
	protected final PausedExecutorService engine = new PausedExecutorService();
	protected FoxNHounds activity;
	protected Board board;

	@Before
	public void startApp() {
		Settings settings = Settings.instance;
		settings.setSide(Settings.SIDE_FOX);
		settings.setOpponent(Settings.OPPONENT_LORSATEC);
		settings.setStyle(Settings.STYLE_STANDARD);
		settings.setSound(true);
		settings.setShowLegal(true);
		settings.setLevel(Settings.LEVEL_MEDIUM);
		settings.setTheme(Settings.THEME_NORMAL);
		ShadowPausedAsyncTask.overrideExecutor(engine);
		activity = Robolectric.buildActivity(FoxNHounds.class).setup().get();
	}

	protected void choose(int sideButton) {
		activity.findViewById(sideButton).performClick();
		idle();
		board = activity.findViewById(R.id.BoardId);
	}

	/** Lets the engine's task run and hand its move to the Board on the main thread. */
	protected void engineMoves() {
		engine.runAll();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Game game() {
		return board.getGame();
	}

	/** Picks the piece up at one square and lets go at the other. */
	protected void swipe(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, x(from), y(from));
		touch(MotionEvent.ACTION_UP, x(to), y(to));
	}

	protected void touch(int action, float x, float y) {
		draw();
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Draws a frame and tells what it drew, a line a bitmap. */
	protected String draw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
		board.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** The square size and board offset as Board.onDraw works them out. */
	protected float pieceScale() {
		float density = activity.getResources().getDisplayMetrics().density;
		return (Math.min(board.getMeasuredWidth(), board.getMeasuredHeight()) - 60 * density) / 8;
	}

	protected int boardOffset() {
		return (int) (pieceScale() / 3 * 2);
	}

	protected float x(int square) {
		return boardOffset() + (turned(Game.getColumn(square)) + 0.5f) * pieceScale();
	}

	protected float y(int square) {
		return boardOffset() + (turned(Game.getRow(square)) + 0.5f) * pieceScale();
	}

	private int turned(int rowOrColumn) {
		return Settings.instance.getSide() == Settings.SIDE_FOX ? rowOrColumn : 7 - rowOrColumn;
	}

	protected boolean played(int sound) throws Exception {
		Field soundPool = Board.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		return shadowOf((SoundPool) soundPool.get(board)).wasResourcePlayed(sound);
	}

	/** The options menu as the Activity builds and prepares it each time it opens. */
	protected MenuItem menuItem(int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	protected void select(int id) {
		activity.onOptionsItemSelected(menuItem(id));
		idle();
	}

	/** As the fox, from a position where the fox's step NW to square 17 is level with every hound. */
	protected void winAsFox() {
		game().setPosition("FJCEGL");
		swipe(26, 17);
	}
}
