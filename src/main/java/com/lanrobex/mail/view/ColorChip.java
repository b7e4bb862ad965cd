package com.lanrobex.mail.view;

import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * A simple color chip.
 */
public class ColorChip {
	/**
	 * Shared by every chip: a 10 by 10 outline, square on the left and curved at the right
	 * corners.
	 */
	private static final Path CHIP_PATH = new Path();
	static {
		CHIP_PATH.lineTo(6, 0);
		CHIP_PATH.cubicTo(8, 0, 10, 0, 10, 2);
		CHIP_PATH.lineTo(10, 8);
		CHIP_PATH.cubicTo(10, 9, 10, 10, 6, 10);
		CHIP_PATH.lineTo(0, 10);
		CHIP_PATH.close();
	}

	/**
	 * PathShape scales this 10 by 10 box to whatever bounds the drawable is given.
	 */
	private ShapeDrawable mDrawable = new ShapeDrawable(new PathShape(CHIP_PATH, 10, 10));

	/**
	 * Create a new color chip.
	 * @param color This color chip will appear in the specified color.
	 */
	public ColorChip(int color) {
		mDrawable.getPaint().setColor(color);
	}

	/**
	 * Returns the {@link ShapeDrawable} object belonging to this color chip.
	 * @return The drawable object.
	 */
	public ShapeDrawable drawable() {
		return mDrawable;
	}
}
