/*
 * Keeps the player's preferences in one static instance, alongside fixed constants for sides,
 * opponents, styles, themes and levels. The int setters ignore invalid values and keep the
 * previous one. dev is a static switch that enables debug logging in Lorsatec.
 */
package com.lorsatec.android.foxnhnds;

public class Settings {
	
	/* Static info for developers */
	public static boolean dev           = false;
	
	/* Other static settings */
	public static final int OPPONENT_LORSATEC = 1;
	public static final int OPPONENT_NONE   = 0;
	public static final int OPPONENT_HUMAN  = -1;

	public static final int SIDE_FOX        = 1;
	public static final int SIDE_HOUNDS     = -1;

	public static final int STYLE_STANDARD  = 0;
	public static final int STYLE_SHUFFLE   = 1;

	public static final int THEME_NORMAL	= 1;
	public static final int THEME_SNOWMEN 	= 2;
	
	/**
	 * Level values also serve directly as Lorsatec's starting search depth.
	 */
	public static final int LEVEL_EASY    	= 4;
	public static final int LEVEL_MEDIUM    = 5;
	public static final int LEVEL_HARD     	= 6;
	
	/* Ad providers */
	public static int AD_PROVIDER_ADMOB = 1;
	public static int AD_PROVIDER_INMOBI = 2;
	
	public static int adProvider = AD_PROVIDER_ADMOB;

	/* Default values for settings */
	private int side        = Settings.SIDE_FOX;
	private int opponent    = Settings.OPPONENT_LORSATEC;
	private int style       = Settings.STYLE_STANDARD;
	private boolean sound   = true;
	private boolean showLegal = true;
	private int level       = Settings.LEVEL_MEDIUM;
	private int theme       = Settings.THEME_NORMAL;

	/**
	 * The one shared instance; the private constructor below stops other code from creating more.
	 */
	public static Settings instance = new Settings(); 

	private Settings() {}

	/**
	 * Anything other than SIDE_FOX or SIDE_HOUNDS is ignored, leaving the side unchanged.
	 */
	public void setSide(int side) {
		if (side == Settings.SIDE_FOX || side == Settings.SIDE_HOUNDS) {
			this.side = side;
		}
	}

	public int getSide() {
		return this.side;
	}
	
	public void setOpponent(int opponent) {
		if (opponent == Settings.OPPONENT_LORSATEC || opponent == Settings.OPPONENT_NONE || opponent == Settings.OPPONENT_HUMAN) {
			this.opponent = opponent;
		}
	}

	public int getOpponent() {
		return this.opponent;
	}

	public void setStyle(int style) {
		if (style == Settings.STYLE_STANDARD || style == Settings.STYLE_SHUFFLE) {
			this.style = style;
		}
	}

	public int getStyle() {
		return this.style;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isSound() {
		return this.sound;
	}

	public void setShowLegal(boolean showLegal) {
		this.showLegal = showLegal;
	}

	public boolean isShowLegal() {
		return this.showLegal;
	}
	
	/**
	 * Accepts any positive value, not only the three LEVEL constants; zero or negative input is
	 * ignored.
	 */
	public void setLevel(int level) {
		if (level > 0) {
			this.level = level;
		}
	}
	
	public int getLevel() {
		return this.level;
	}
	
	/**
	 * Any positive theme is stored, even one beyond THEME_SNOWMEN.
	 */
	public void setTheme(int theme) {
		if (theme > 0) {
			this.theme = theme;
		}
	}
	
	public int getTheme() {
		return this.theme;
	}
	
	/**
	 * Cycles 1, 2, 1; a larger theme stored by setTheme also wraps back to THEME_NORMAL here.
	 */
	public void nextTheme() {
		this.theme++;
		if (this.theme > Settings.THEME_SNOWMEN) {
			this.theme = Settings.THEME_NORMAL;
		}
	}

}
