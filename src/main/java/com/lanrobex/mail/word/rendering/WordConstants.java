package com.lanrobex.mail.word.rendering;

import android.graphics.Color;

/**
 * Word工具常量类
 * 
 * 
 */
public abstract class WordConstants {

	public static final String EXTRA_WORDFILENAME = "WORDFILENAME";

	/**
	 * Default values
	 */
	public static final String DEFAULT_FONT_NAME = "Serif"; // 缺省字体
	public static final int DEFAULT_COLOR = Color.BLACK; // 缺省字体颜色 黑色
	public static final int DEFAULT_BGCOLOR = Color.WHITE; // 缺省背景颜色 白色

	/**
	 * 菜单
	 */
	public static final int MENU_FILE_CREATE = 100; // 创建文件
	public static final int MENU_FILE_SAVEAS = 101; // 另存为
	
	/**
	 * 另存为返回编号
	 */
	public static final int WORD03_SAVE_AS_RESULT_SUCCESS = 102;
	/**
	 * These result codes follow the menu ids 100 and 101, so none of them collide.
	 */
	public static final int WORD07_SAVE_AS_RESULT_SUCCESS = 103;

	public static final int WORD_VIEW_REQUEST = 1;
	public static final int WORD_VIEW_FINISH = 2;
	public static final int WORD_VIEW_REFRESH = 3;
	public static final int WORD_VIEW_NEWFILE = 4;

	/**
	 * String options
	 */
	public static final String CONFIG_FILE = "config_word.ini";
	public static final String APP_ROOT = "/data/data/com.olive.office/";

	/**
	 * View dimension
	 */
	public static int VIEW_WIDTH = 480;
	/**
	 * These dimensions are mutable, but DEFAULT_ROW_HEIGHT is fixed at class load as 24 + 12 = 36
	 * and ignores later changes.
	 */
	public static int VIEW_HEIGHT = 800;
	/**
	 * Page margin
	 */
	public static int PAGE_MARGIN = 10;
	/**
	 * Table cell margin
	 */
	public static int TABLE_CELL_MARGIN = 6;

	/**
	 * Paragraph row space
	 */
	public static int ROW_SPACE = 12;
	/**
	 * Default first line indent
	 */
	public static int DEFAULT_FIRST_LINE_INDENT = 5;
	/**
	 * Default font size
	 */
	public static int DEFAULT_FONT_SIZE = 24;

	/**
	 * Default row height
	 */
	public static int DEFAULT_ROW_HEIGHT = DEFAULT_FONT_SIZE + ROW_SPACE;

	/**
	 * Underline from text
	 */
	public static int UNDERLINE_BELOW_SPACE = 2;

	/**
	 * Indent for each list level
	 */
	public static int LIST_LEVEL_INDENT = 30;

	/**
	 * The two factors are not reciprocals: zooming in then out leaves 1.3 × 0.8 = 1.04, not 1.0.
	 */
	public final static Double DEFAULT_ZOOM_IN = 1.3;
	public final static Double DEFAULT_ZOOM_OUT = 0.8;

	public final static String[] COLOR_DRAW = new String[] { "FF0000", "FF6600", "FFFF00", "00FF00", "0000FF", "333399", "800080" };
	/**
	 * Six entries against seven in COLOR_DRAW, so an index valid there may not be valid here.
	 */
	public final static int[] COLOR = new int[] { 6, 7, 4, 3, 2, 12 };
	public final static int[] SIZE = new int[] { 52, 44, 32, 30, 28, 24, 20, 18, 15, 13 };
}
