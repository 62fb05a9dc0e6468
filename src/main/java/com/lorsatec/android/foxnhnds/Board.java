/*
 * Draws an 8x8 checkered board with one fox and four hound pieces taken from a Game, and turns
 * touch gestures into moves on that Game. onDraw recomputes all geometry fields from the view's
 * smaller side, and the touch handler reads those same fields to map touches to squares, so
 * touches map correctly only after a draw at the current size. A touch-down picks up a piece when
 * turn and opponent settings allow it; the touch-up then plays it either to the square under the
 * finger (no opponent) or one diagonal step in the drag direction. Each accepted move saves the
 * prior position in a bounded undo list, plays a sound, and either reports a win or asks the
 * listener to ponder. Engine progress and finished engine moves come back through
 * displayLorsatecThinking and lorsatecPlayed, and Settings.instance supplies side, opponent,
 * theme, sound and show-legal choices throughout.
 */
package com.lorsatec.android.foxnhnds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

public class Board extends View implements View.OnTouchListener {
	
	/**
	 * Diagonal steps produced by getDirection and consumed by the directional setFox and setHound;
	 * DIRECTION_NONE means the drag was too short to count as a move.
	 */
	private final static int DIRECTION_NONE = 0;
	private final static int DIRECTION_SE = 1;
	private final static int DIRECTION_SW = 2;
	private final static int DIRECTION_NE = 3;
	private final static int DIRECTION_NW = 4;
	
	/**
	 * Outcomes of a directional move: OK means Game accepted it, BAD means Game refused it, NONE
	 * means no target square existed, either because there was no direction or because the step
	 * would leave the board.
	 */
	private static final int PLAY_RESULT_OK = 1;
	private static final int PLAY_RESULT_BAD = 2;
	private static final int PLAY_RESULT_NONE = 3;
	
	/**
	 * Sizes in density-independent pixels, multiplied by scale before use. SIZE_TOMOVE_SPACE is
	 * taken off the board width to leave the margin for the turn indicators; SIZE_LORSATEC_BANNER
	 * shifts a held piece down when it is drawn.
	 */
	private final static int SIZE_LORSATEC_BANNER = 32;
	private final static int SIZE_TOMOVE_SPACE = 60;
	
	private final static int THEME_STRING_FOX_BRINGS_VICTORY = 1;
	private final static int THEME_STRING_HOUND_BRINGS_VICTORY = 2;
	private final static int THEME_STRING_FOX_BRINGS_DEFEAT = 3;
	private final static int THEME_STRING_HOUND_BRINGS_DEFEAT = 4;
		
	/**
	 * Keys passed to themeResource, which maps them to drawables for the current theme.
	 */
	private final static int THEME_RESOURCE_FOX = 2;
	private final static int THEME_RESOURCE_HOUND = 3;
	private final static int THEME_RESOURCE_FOX_VICTORY = 4;
	private final static int THEME_RESOURCE_HOUND_VICTORY = 5;
	
	/**
	 * Keys for playSound; fox and hound moves share one sample.
	 */
	public final static int SOUND_VICTORY = 0;
	public final static int SOUND_DEFEAT = 1;
	public final static int SOUND_FOX_MOVE = 2;
	public final static int SOUND_HOUND_MOVE = 3;
	public final static int SOUND_BAD_MOVE = 4;
	
	/**
	 * Maximum saved positions; adding an eleventh drops the oldest.
	 */
	private final static int UNDO_SIZE = 10;
	
	/**
	 * Set in init to the most recently initialised instance.
	 */
	public static Board board = null;
	private final float scale = getResources().getDisplayMetrics().density;
	/**
	 * Placeholder geometry until the first onDraw, which recomputes every field from the measured
	 * size.
	 */
	private float boardScale = 1;
	private float pieceScale = boardScale / 8;
	private float halfScale = pieceScale / 2;
	private float oneThirdScale = pieceScale / 3;
	private float twoThirdScale = oneThirdScale * 2;
	private float turnRectScale = oneThirdScale;
	private int boardOffset = (int)twoThirdScale;
	
	private Game game = new Game();
	/**
	 * One flag per hound index, true while that hound follows the finger instead of sitting on its
	 * square.
	 */
	private boolean[] houndHeld = new boolean[4];
	
	private boolean foxHeld = false;
	
	/**
	 * holdPoint is the latest touch in view coordinates; scalePoint is the same touch shifted so
	 * the board's top-left corner is (0, 0); startPoint is scalePoint captured at touch-down.
	 */
	private Point holdPoint = new Point(-1, -1);
	private Point startPoint = new Point(-1, -1);
	private Point scalePoint = new Point(-1, -1);
	
	private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private int soundID_plop = 0;
	private int soundID_pick = 0;
	private int soundID_victory = 0;
	private int soundID_defeat = 0;
	
	/**
	 * Position strings from game.getPosition, oldest first, each saved just before one of the
	 * player's own moves.
	 */
	private LinkedList<String> undoList = new LinkedList<String>();
			
	/**
	 * Engine thinking progress; zero hides the arc, and each unit adds 45 degrees, so 8 draws a
	 * full circle.
	 */
	private int lorsatecProgress = 0;
	
	private BoardActionListener listener = null;
	
	public Board(Context context) {
		super(context);
		init(context);
	}
	
	public Board(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public Board(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Registers this view as both the static instance and its own touch listener, then loads the
	 * four samples; SoundPool loads asynchronously, so a play right after loading may be silent.
	 */
	public void init(Context context) {
		board = this;
		setOnTouchListener(this);
		soundID_plop = soundPool.load(context, R.raw.plop, 1);
		soundID_pick = soundPool.load(context, R.raw.pick, 1);
		soundID_victory = soundPool.load(context, R.raw.victory, 1);
		soundID_defeat = soundPool.load(context, R.raw.defeat, 1);
	}
	
	public void setBoardActionListener(BoardActionListener listener) {
		this.listener = listener;
	}
	
	public Game getGame() {
		return game;
	}
	
	// Mirrors rows and columns unless the player has the fox
	private int turnBoard(int rowOrColumn) {
		// For example, row 2 is drawn as row 5 when the player has the hounds, putting the
		// player's own pieces at the bottom.
		return (Settings.instance.getSide() != Settings.SIDE_FOX) ? (7 - rowOrColumn) : rowOrColumn;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Geometry comes from the smaller side. Example: width 480 and density 1.5 give boardScale
		// 480 - 90 = 390, pieceScale 48.75, oneThirdScale 16.25, boardOffset 32 and turnRectScale
		// (int)16.25 / 2 = 8 by integer division.
		int width = this.getMeasuredWidth();
		if(this.getMeasuredHeight() < width)
			width = this.getMeasuredHeight();
		
		int bannerSize = (int)(SIZE_LORSATEC_BANNER * scale);
		
		boardScale = width - (SIZE_TOMOVE_SPACE * scale);
		pieceScale = boardScale / 8;
		halfScale = pieceScale / 2;
		oneThirdScale = pieceScale / 3;
		twoThirdScale = oneThirdScale * 2;
		boardOffset = (int)twoThirdScale;
		turnRectScale = (int)oneThirdScale / 2;
		
		Paint paint = new Paint();
		
		try
		{
			paint.setStyle(Paint.Style.FILL);
			
			//Draw board
			if(Settings.instance.getTheme() == Settings.THEME_SNOWMEN)
				paint.setColor(Color.rgb(195, 0, 0));
			else
				paint.setColor(Color.rgb(195, 195, 195));
			// The whole board is filled with the dark colour, and the loop below paints the light
			// squares over it.
			canvas.drawRect(boardOffset, boardOffset, boardOffset + boardScale, boardOffset + boardScale, paint);
			if(Settings.instance.getTheme() == Settings.THEME_SNOWMEN)
				paint.setColor(Color.rgb(0, 195, 0));
			else
				paint.setColor(Color.WHITE);
			// Each pass paints square (i, ii) and its diagonal neighbour (i+1, ii+1), so all 32
			// squares whose row plus column is even become light.
			for(int i = 0; i < 7; i += 2)
			{
				for(int ii = 0; ii < 7; ii += 2)
				{
					canvas.drawRect(boardOffset + (i * pieceScale), boardOffset + (ii * pieceScale), boardOffset + (i * pieceScale) + pieceScale, boardOffset + (ii * pieceScale) + pieceScale, paint);
					canvas.drawRect(boardOffset + ((i + 1) * pieceScale), boardOffset + ((ii + 1) * pieceScale), boardOffset + ((i + 1) * pieceScale) + pieceScale, boardOffset + ((ii + 1) * pieceScale) + pieceScale, paint);
				}
			}
			
			// In a layout preview only the empty board is drawn, since the pieces need a running
			// Game and Settings.
			if(isInEditMode())
				return;
			
			// Held hounds are skipped here and drawn later under the finger.
			for(int i = 0; i < 4; i++)
			{
				if(!houndHeld[i])
				{
					int x = (int)(boardOffset + (turnBoard(game.getColumnHound(i)) * pieceScale));
					int y = (int)(boardOffset + (turnBoard(game.getRowHound(i)) * pieceScale));
					Rect hound = new Rect(x, y, (int)(x + pieceScale), (int)(y + pieceScale));
					canvas.drawBitmap(grabImage(themeResource(Board.THEME_RESOURCE_HOUND)), null, hound, paint);
				}
			}
			int x = (int)(boardOffset + (turnBoard(game.getColumnFox()) * pieceScale));
			int y = (int)(boardOffset + (turnBoard(game.getRowFox()) * pieceScale));
			Rect fox = new Rect(x, y, (int)(x + pieceScale), (int)(y + pieceScale));
			if(!foxHeld)
				canvas.drawBitmap(grabImage(themeResource(Board.THEME_RESOURCE_FOX)), null, fox, paint);
			
			//Draw selectors
			if(game.getTurn() == Game.TURN_FOX)
				paint.setStyle(Paint.Style.FILL);
			else
				paint.setStyle(Paint.Style.STROKE);
			// Turn indicators sit left of the board, the red one beside the fox's home row and the
			// other beside the hounds' home row; the one filled in marks the side to move.
			paint.setColor(Color.RED);
			canvas.drawCircle(boardOffset - oneThirdScale, boardOffset + (turnBoard(7) * pieceScale) + halfScale, turnRectScale, paint);
			
			if(game.getTurn() == Game.TURN_HOUNDS) 
				paint.setStyle(Paint.Style.FILL);
			else
				paint.setStyle(Paint.Style.STROKE);
			if(Settings.instance.getTheme() == Settings.THEME_SNOWMEN)
				paint.setColor(Color.GREEN);
			else
				paint.setColor(Color.YELLOW);
			canvas.drawCircle(boardOffset - oneThirdScale, boardOffset + (turnBoard(0) * pieceScale) + halfScale, turnRectScale, paint);
			paint.setStyle(Paint.Style.STROKE);
			
			// The arc goes around the indicator of the engine's side: row 0 (the hounds) when the
			// player has the fox, row 7 (the fox) when the player has the hounds. It starts at the
			// top and sweeps clockwise, 4 px outside the circle.
			if(lorsatecProgress > 0)
			{
				if(Settings.instance.getOpponent() == Settings.OPPONENT_LORSATEC)
				{
					int row = 0;
					if(Settings.instance.getSide() == Settings.SIDE_HOUNDS)
						row = 7;
					
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					paint.setStrokeWidth(2);
					float centerX = boardOffset + (0 * pieceScale) - oneThirdScale;
					float centerY = boardOffset + (turnBoard(row) * pieceScale) + halfScale;
					RectF oval = new RectF(centerX - turnRectScale - 4, centerY - turnRectScale - 4, turnRectScale + centerX + 4, turnRectScale + centerY + 4);
					canvas.drawArc(oval, -90, lorsatecProgress * 45, false, paint);
				}
			}
			
			// A held piece is drawn at twice square size, centred horizontally on the finger and
			// SIZE_LORSATEC_BANNER lower than it; legal targets are drawn first so the piece
			// covers them.
			if(foxHeld)
			{
				showFoxLegal(canvas);
				x = (int)(holdPoint.x - pieceScale);
				y = (int)(holdPoint.y + bannerSize - pieceScale);
				Rect r = new Rect(x, y, (int)(x + (pieceScale * 2)), (int)(y + (pieceScale * 2)));
				canvas.drawBitmap(grabImage(themeResource(Board.THEME_RESOURCE_FOX)), null, r, paint);
			}
			else
			{
				for(int i = 0; i < 4; i++)
				{
					if(houndHeld[i])
					{
						showHoundLegal(canvas, i);
						int endX = (int)(holdPoint.x - pieceScale);
						int endY = (int)(holdPoint.y + bannerSize - pieceScale);
						Rect r = new Rect(endX, endY, (int)(endX + (pieceScale * 2)), (int)(endY + (pieceScale * 2)));
						canvas.drawBitmap(grabImage(themeResource(Board.THEME_RESOURCE_HOUND)), null, r, paint);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a missing image, ends the frame at that point and is only
			// logged.
			Log.e("Fox&Hounds", e.getMessage());
		}
	}
	
	/**
	 * Draws each square returned by getLegalFox as a faint fox (alpha 80 of 255); draws nothing
	 * unless show-legal is on and it is the fox's turn.
	 */
	public void showFoxLegal(Canvas canvas) throws Exception {
		if(!Settings.instance.isShowLegal() || game.getTurn() == Game.TURN_HOUNDS)
			return;
		
		int[] legal = game.getLegalFox();
		if(legal.length == 0)
			return;
		
		Bitmap bitmap = grabImage(themeResource(Board.THEME_RESOURCE_FOX));
		Paint paint = new Paint();
		paint.setAlpha(80);
		
		for(int i = 0; i < legal.length; i++)
		{
			int col = turnBoard(Game.getColumn(legal[i]));
			int row = turnBoard(Game.getRow(legal[i]));
			int x = (int)(boardOffset + (col * pieceScale));
			int y = (int)(boardOffset + (row * pieceScale));
			Rect r = new Rect(x, y, (int)(x + pieceScale), (int)(y + pieceScale));
			canvas.drawBitmap(bitmap, null, r, paint);
		}
	}
	
	/**
	 * Hound version of showFoxLegal for one hound index; draws nothing unless show-legal is on and
	 * it is the hounds' turn.
	 */
	public void showHoundLegal(Canvas canvas, int houndIndex) throws Exception {
		if(!Settings.instance.isShowLegal() || game.getTurn() == Game.TURN_FOX)
			return;
		
		int[] legal = game.getLegalHound(houndIndex);
		if(legal.length == 0)
			return;
		
		Bitmap bitmap = grabImage(themeResource(Board.THEME_RESOURCE_HOUND));
		Paint paint = new Paint(); 
		paint.setAlpha(80);
		
		for(int i = 0; i < legal.length; i++)
		{
			int col = turnBoard(Game.getColumn(legal[i]));
			int row = turnBoard(Game.getRow(legal[i]));
			int x = (int)(boardOffset + (col * pieceScale));
			int y = (int)(boardOffset + (row * pieceScale));
			Rect r = new Rect(x, y, (int)(x + (pieceScale)), (int)(y + (pieceScale)));
			canvas.drawBitmap(bitmap, null, r, paint);
		}
	}
	
	/**
	 * Decodes the drawable anew on each call; a null decode becomes an exception, which onDraw
	 * catches.
	 */
	private Bitmap grabImage(int image) throws Exception {
	    Resources resources = getResources();
	    Bitmap bitmap = BitmapFactory.decodeResource(resources, image);
	    
	    if(bitmap == null)
	    	throw new Exception("Missing image");
	     
	    return bitmap;
	}
	
	/******************************************** ENGINE *******************************************/
	
	public void restart()
	{
		game.restart();
		houndHeld[0] = false;
		houndHeld[1] = false;
		houndHeld[2] = false;
		houndHeld[3] = false;
		
		proceed();
	}
	
	/**
	 * Shared tail of restart and undo. The engine is asked to ponder only when it is the opponent
	 * and the player's side differs from the side to move.
	 */
	public void proceed()
	{
		foxHeld = false;
		invalidate();
		
		if(Settings.instance.getOpponent() == Settings.OPPONENT_LORSATEC && Settings.instance.getSide() != game.getTurn())
		{
			if(listener != null)
				listener.ponder(game);
		}
	}
	
	/**
	 * Called after the engine has moved. The side it moved is inferred from the player's side, and
	 * a win by that side is the player's defeat.
	 */
	public void lorsatecPlayed()
	{
		invalidate();
		
		// The player has the hounds, so the engine just moved the fox.
		if(Settings.instance.getSide() == Settings.SIDE_HOUNDS)
		{
			playSound(SOUND_FOX_MOVE);
			if(game.getWinner() == Game.WINNER_FOX)
			{
				playSound(SOUND_DEFEAT);
				if(listener != null)
					listener.showGameOverDialog(themeString(THEME_STRING_FOX_BRINGS_DEFEAT), themeResource(THEME_RESOURCE_FOX_VICTORY));
			}
		}
		else
		{
			playSound(SOUND_HOUND_MOVE);
			if(game.getWinner() == Game.WINNER_HOUNDS)
			{
				playSound(SOUND_DEFEAT);
				if(listener != null)
					listener.showGameOverDialog(themeString(THEME_STRING_HOUND_BRINGS_DEFEAT), themeResource(THEME_RESOURCE_HOUND_VICTORY));
			}
		}
	}
	
	/**
	 * Stores the engine's progress for the arc drawn by onDraw and requests a redraw.
	 */
	public void displayLorsatecThinking(int value)
	{
	    lorsatecProgress = value;
	    invalidate();
	}
	
	/******************************************** Touch Logic *******************************************/
	
	private boolean onFox(Point p)
	{
		// Hit box is the fox's square grown by a third of a square on each side; with pieceScale
		// 48.75 it is about 81 px wide.
		return getFoxRect().contains(p.x, p.y);
	}
	
	private Rect getFoxRect()
	{
		int rowFox = turnBoard(game.getRowFox());
		int colFox = turnBoard(game.getColumnFox());
		
		return new Rect((int) (boardOffset + (colFox * pieceScale) - oneThirdScale), 
						(int) (boardOffset + (rowFox * pieceScale) - oneThirdScale),
						(int) (boardOffset + (colFox * pieceScale) + pieceScale + oneThirdScale),
						(int) (boardOffset + (rowFox * pieceScale) + pieceScale + oneThirdScale));
	}
	
	/**
	 * Returns the first hound index whose grown hit box holds the point, or -1. Boxes of
	 * diagonally adjacent hounds overlap, and then the lower index wins.
	 */
	private int onHound(Point p)
	{
		for(int i = 0; i < 4; i++)
		{
			if(getHoundRect(i).contains(p.x, p.y))
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns Game.TURN_FOX, Game.TURN_HOUNDS or 0 for neither; the hit box reaches half a square
	 * past the circle, and the fox indicator is tested first.
	 */
	private int onTurnIndicator(Point p)
	{
		int result = 0;
		
		float centerX = boardOffset - oneThirdScale;
		float centerFoxY = boardOffset + (turnBoard(7) * pieceScale) + halfScale;
		float centerHoundsY = boardOffset + (turnBoard(0) * pieceScale) + halfScale;
		
		Rect turnFox = new Rect((int)(centerX - turnRectScale - halfScale), (int)(centerFoxY - turnRectScale - halfScale), (int)(turnRectScale + centerX + halfScale), (int)(turnRectScale + centerFoxY + halfScale));
		if(turnFox.contains(p.x, p.y))
			result = Game.TURN_FOX;
		else
		{
			Rect turnHounds = new Rect((int)(centerX - turnRectScale - halfScale), (int)(centerHoundsY - turnRectScale - halfScale), (int)(turnRectScale + centerX + halfScale), (int)(turnRectScale + centerHoundsY + halfScale));
			if(turnHounds.contains(p.x, p.y))
				result = Game.TURN_HOUNDS;
		}
		return result;
	}
	
	private Rect getHoundRect(int houndIndex)
	{
		int rowHound = turnBoard(game.getRowHound(houndIndex));
		int colHound = turnBoard(game.getColumnHound(houndIndex));
		
		return new Rect((int) (boardOffset + (colHound * pieceScale) - oneThirdScale),
						(int) (boardOffset + (rowHound * pieceScale) - oneThirdScale),
						(int) (boardOffset + (colHound * pieceScale) + pieceScale + oneThirdScale), 
						(int) (boardOffset + (rowHound * pieceScale) + pieceScale + oneThirdScale));
	}
	
	/**
	 * Does nothing when sound is off; unknown keys are ignored.
	 */
	private void playSound(int sound)
	{
		if(Settings.instance.isSound())
		{
			switch (sound) {
			case SOUND_VICTORY:
				soundPool.play(soundID_victory, 1, 1, 1, 0, 1.0f);
				break;
			case SOUND_DEFEAT:
				soundPool.play(soundID_defeat, 1, 1, 1, 0, 1.0f);
				break;
			case SOUND_FOX_MOVE:
			case SOUND_HOUND_MOVE:	
				soundPool.play(soundID_plop, 1, 1, 1, 0, 1.0f);
				break;
			case SOUND_BAD_MOVE:
				soundPool.play(soundID_pick, 1, 1, 1, 0, 1.0f);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Used when there is no opponent: the piece is played to the square under the finger, not
	 * moved by direction.
	 */
	private boolean setFox(Point p)
	{
		int col = (int)(p.x / pieceScale);
		int row = (int)(p.y / pieceScale);	
		// The square is row*8 + column after mirroring. For example, scalePoint (100, 200) with
		// pieceScale 48.75 gives column 2 and row 4, so square 34 when the player has the fox
		// and 29 otherwise. The int cast truncates toward zero, so a touch less than one square
		// left of or above the board still maps to index 0.
		int playTo = (turnBoard(row) * 8) + turnBoard(col);
		
		return game.playFox(playTo, Settings.instance.getOpponent() == Settings.OPPONENT_NONE);
	}
	
	/**
	 * Hound version of setFox(Point), with the same square arithmetic.
	 */
	private boolean setHound(int houndIndex, Point p)
	{
		int col = (int)(p.x / pieceScale);
		int row = (int)(p.y / pieceScale);	
		int playTo = (turnBoard(row) * 8) + turnBoard(col);
		
		return game.playHound(houndIndex, playTo, Settings.instance.getOpponent() == Settings.OPPONENT_NONE);
	}
	
	/**
	 * Screen y grows downward. When the player has the fox, a drag down-right gives SE; when the
	 * player has the hounds, the board is mirrored and the same drag gives NW. Drags shorter than
	 * two thirds of a square give DIRECTION_NONE, and an exactly horizontal drag counts as a
	 * northward one on screen.
	 */
	private int getDirection(Point start, Point end)
	{
		boolean foxDirection = (Settings.instance.getSide() != Settings.SIDE_FOX);
		int result = DIRECTION_NONE;
		
		double distance = Math.sqrt(Math.pow((start.x - end.x), 2) + Math.pow((start.y - end.y), 2));
		
		if(distance < twoThirdScale)
			return result;
		
		if(start.y < end.y)
			if(start.x < end.x)
				if(foxDirection)
					result = DIRECTION_NW;
				else
					result = DIRECTION_SE;
			else
				if(foxDirection)
					result = DIRECTION_NE;
				else
					result = DIRECTION_SW;
		else
			if(start.x < end.x)
				if(foxDirection)
					result = DIRECTION_SW;
				else
					result = DIRECTION_NE;
			else
				if(foxDirection)
					result = DIRECTION_SE;
				else
					result = DIRECTION_NW;
		
		return result;
	}
	
	/**
	 * Steps on square indices: SE +9, SW +7, NE -7, NW -9; the row and column checks stop a step
	 * from wrapping to the other edge. Example: fox on 34 (row 4, column 2) moving SE targets 43.
	 */
	private int setFox(int direction)
	{
		int result = PLAY_RESULT_NONE;
		int row = game.getRowFox();
		int col = game.getColumnFox();
		int playTo = -1;
		
		switch(direction)
		{
		case DIRECTION_NONE:
			return result;
		case DIRECTION_SE:
			if(row < 7 && col < 7)
				playTo = game.whereFox + 9;
			break;
		case DIRECTION_SW:
			if(row < 7 && col > 0)
				playTo = game.whereFox + 7;
			break;
		case DIRECTION_NE:
			if(row > 0 && col < 7)
				playTo = game.whereFox - 7;
			break;
		case DIRECTION_NW:
			if(row > 0 && col > 0)
				playTo = game.whereFox - 9;
			break;
		}
		if(playTo != -1)
			result = game.playFox(playTo, false) ? PLAY_RESULT_OK : PLAY_RESULT_BAD;
		return result;
	}
	
	/**
	 * Same step arithmetic as setFox(int), applied to one hound's square.
	 */
	private int setHound(int houndIndex, int direction)
	{
		int result = PLAY_RESULT_NONE;
		int row = game.getRowHound(houndIndex);
		int col = game.getColumnHound(houndIndex);
		int playTo = -1;
		
		switch(direction)
		{
		case DIRECTION_NONE:
			return result;
		case DIRECTION_SE:
			if(row < 7 && col < 7)
				playTo = game.whereHound[houndIndex] + 9;
			break;
		case DIRECTION_SW:
			if(row < 7 && col > 0)
				playTo = game.whereHound[houndIndex] + 7;
			break;
		case DIRECTION_NE:
			if(row > 0 && col < 7)
				playTo = game.whereHound[houndIndex] - 7;
			break;
		case DIRECTION_NW:
			if(row > 0 && col > 0)
				playTo = game.whereHound[houndIndex] - 9;
			break;
		}
		if(playTo != -1)
			result = game.playHound(houndIndex, playTo, false) ? PLAY_RESULT_OK : PLAY_RESULT_BAD;
		return result;
	}
	
	/**
	 * Restores the last saved position and lowers the move count by one. Engine replies are never
	 * saved here, so one undo also discards any reply made since the player's move; proceed may
	 * then start the engine again.
	 */
	public boolean undo()
	{
		if(undoList.size() > 0)
		{
			game.setPosition(undoList.removeLast());
			game.count--;
			proceed();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a listener the touch is not consumed.
		if(listener == null)
			return false;
		
		// No opponent means moves are made by dropping on a square; otherwise they are made by
		// drag direction.
		boolean twoPointUsed = (Settings.instance.getOpponent() == Settings.OPPONENT_NONE);
		
		holdPoint = new Point((int)event.getX(), (int)event.getY());
		// Every event, including ACTION_MOVE, updates both points, so the invalidate at the end
		// makes a held piece follow the finger.
		scalePoint = new Point((int)(event.getX() - boardOffset), (int)(event.getY() - boardOffset));
			
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startPoint = new Point(scalePoint);
			
			if(onFox(holdPoint))
			{
				// && binds tighter than ||. With no opponent the fox can be picked up at any time.
				// Otherwise it can only be picked up on the fox's turn, and only when the opponent
				// is human or the player's side is the fox.
				if(Settings.instance.getOpponent() == Settings.OPPONENT_NONE || game.getTurn() == Game.TURN_FOX && (Settings.instance.getOpponent() == Settings.OPPONENT_HUMAN || Settings.instance.getSide() == Settings.SIDE_FOX))
					foxHeld = true;
				else
					playSound(SOUND_BAD_MOVE);
			}
			else
			{
				int hound = onHound(holdPoint);
				if(hound > -1)
				{
					if(Settings.instance.getOpponent() == Settings.OPPONENT_NONE || game.getTurn() == Game.TURN_HOUNDS && (Settings.instance.getOpponent() == Settings.OPPONENT_HUMAN || Settings.instance.getSide() == Settings.SIDE_HOUNDS))
						houndHeld[hound] = true;
					else
						playSound(SOUND_BAD_MOVE);
				}
				else if(Settings.instance.getOpponent() == Settings.OPPONENT_NONE) {
					int onIndicator = onTurnIndicator(holdPoint);
					if(onIndicator != 0) {
						playSound(SOUND_BAD_MOVE);
						// With no opponent, tapping a turn indicator sets the side to move
						// directly, with the bad-move sound.
						game.turn = onIndicator;
					}
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// The start and end squares are computed only for the logging line below.
			int startRow, startCol, startPlayTo, endRow, endCol, endPlayTo, result = PLAY_RESULT_NONE;
			startCol = (int)(startPoint.x / pieceScale);
			startRow = (int)(startPoint.y / pieceScale);	
			startPlayTo = (turnBoard(startRow) * 8) + turnBoard(startCol);
			endCol = (int)(scalePoint.x / pieceScale);
			endRow = (int)(scalePoint.y / pieceScale);	
			endPlayTo = (turnBoard(endRow) * 8) + turnBoard(endCol);
			// Taken before the move so undo can return to it.
			String startPosition = game.getPosition();
			
			// A long press in dev mode logs the move as an opening book entry
			if(Settings.dev && event.getEventTime() - event.getDownTime() > 2500)
				Log.i("Fox&Hounds", "ADD BOOK: " + startPosition + (char)(startPlayTo + '0') + (char)(endPlayTo + '0') + '0');
			
			if(foxHeld)
			{
				foxHeld = false;
				
				// In drop mode result stays NONE, so a refused drop is silent; in direction mode a
				// refusal gives BAD and the bad-move sound.
				if(twoPointUsed ? setFox(scalePoint) : ((result = setFox(getDirection(startPoint, scalePoint))) == PLAY_RESULT_OK))
				{
					undoList.add(startPosition);
					// Keeps the list at UNDO_SIZE by dropping the oldest entry.
					if(undoList.size() > UNDO_SIZE)
						undoList.removeFirst();
					
					playSound(SOUND_FOX_MOVE);
					if(game.getWinner() == Game.WINNER_FOX)
					{
						playSound(SOUND_VICTORY);
						if(listener != null)
							listener.showGameOverDialog(themeString(THEME_STRING_FOX_BRINGS_VICTORY), themeResource(THEME_RESOURCE_FOX_VICTORY));
					}
					else
					{
						if(Settings.instance.getOpponent() == Settings.OPPONENT_LORSATEC && listener != null) {
							listener.ponder(game);
						}
					}
				}
				else if(result == PLAY_RESULT_BAD)
				{
					playSound(SOUND_BAD_MOVE);
				}
			}
			else
			{
				// Only the first held hound is handled, and the break stops the loop after it.
				for(int i = 0; i < 4; i++)
				{
					if(houndHeld[i])
					{
						houndHeld[i] = false;
						
						if(twoPointUsed ? setHound(i, scalePoint) : ((result = setHound(i, getDirection(startPoint, scalePoint))) == PLAY_RESULT_OK))
						{
							undoList.add(startPosition);
							if(undoList.size() > UNDO_SIZE)
								undoList.remove();
							
							playSound(SOUND_HOUND_MOVE);
							if(game.getWinner() == Game.WINNER_HOUNDS)
							{
								playSound(SOUND_VICTORY);
								if(listener != null)
									listener.showGameOverDialog(themeString(THEME_STRING_HOUND_BRINGS_VICTORY), themeResource(THEME_RESOURCE_HOUND_VICTORY));
							}
							else
							{
								if(Settings.instance.getOpponent() == Settings.OPPONENT_LORSATEC && listener != null)
									listener.ponder(game);
							}
						}
						else if(result == PLAY_RESULT_BAD)
						{
							playSound(SOUND_BAD_MOVE);
						}
						break;
					}
				}
			}
			break;
		}
		
		// Redraws after every event so held pieces, legal hints and indicators stay current.
		invalidate();
		return true;
	}
	
	/**
	 * Releases the sound samples and drops the pool; call it only when the view will no longer
	 * play sounds.
	 */
	public void destroy()
	{
		soundPool.release();
		soundPool = null;
	}
	
	/**
	 * Starts from the plain fox drawable; the snowmen theme swaps in its own images, the hound
	 * victory image is the plain hound outside that theme, and an unknown key gives 0.
	 */
	public int themeResource(int resId)
	{
		int resource = R.drawable.fox;
		int theme = Settings.instance.getTheme();
		
		switch(resId)
		{
		case THEME_RESOURCE_FOX:
			if(theme == Settings.THEME_SNOWMEN)
				resource = R.drawable.hat;
			break;
			
		case THEME_RESOURCE_HOUND:
			resource = (theme == Settings.THEME_SNOWMEN) ? R.drawable.snowman : R.drawable.hound;
			break;
			
		case THEME_RESOURCE_FOX_VICTORY:
			if(theme == Settings.THEME_SNOWMEN)
				resource = R.drawable.hat_victory;
			break;
			
		case THEME_RESOURCE_HOUND_VICTORY:
			resource = (theme == Settings.THEME_SNOWMEN) ? R.drawable.snowman_victory : R.drawable.hound;
			break;
			
		default:
			resource = 0;
			break;
		}
		
		return resource;
	}
	
	/**
	 * Picks the snowmen or standard message for each outcome key; an unknown key gives an empty
	 * string.
	 */
	public String themeString(int resId)
	{
		int theme = Settings.instance.getTheme();
		Resources res = getResources();
		String text;
		
		switch(resId)
		{
		case THEME_STRING_FOX_BRINGS_VICTORY:
			text = (theme == Settings.THEME_SNOWMEN) ? res.getString(R.string.victory_hat) : res.getString(R.string.victory_fox);
			break;
			
		case THEME_STRING_HOUND_BRINGS_VICTORY:
			text = (theme == Settings.THEME_SNOWMEN) ? res.getString(R.string.victory_snowmen) : res.getString(R.string.victory_hounds);
			break;
			
		case THEME_STRING_FOX_BRINGS_DEFEAT:
			text = (theme == Settings.THEME_SNOWMEN) ? res.getString(R.string.defeat_hat) : res.getString(R.string.defeat_fox);
			break;
			
		case THEME_STRING_HOUND_BRINGS_DEFEAT:
			text = (theme == Settings.THEME_SNOWMEN) ? res.getString(R.string.defeat_snowmen) : res.getString(R.string.defeat_hounds);
			break;
			
		default:
			text = "";
			break;
		}
		
		return text;
	}
}
