package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanrobex.mail.word.rendering.entity.Run;

/**
 * A piece of one run on one line, covering characters startIndex up to endIndex and placed offsetX
 * from the line's x.
 */
abstract class InlineDrawable {
	int startIndex, endIndex;
	float measuredWidth;
	float offsetX;
	
	Rect bounds;
	
	public Rect getBounds() {
		return bounds;
	}
	
	
	public abstract Run getRun();
	public int getRunIndex() {
		return getRun().getIndex();
	}
		
	protected abstract float[] getWidths();
	
	/**
     * 
     * @param x the x coordinate to locate the caret at
     * @param runOffsetResult a output indicating the offset (column) inside this drawable, spanning start offset to end offset, totaled (end offset - start offset) columns.
     * @return the x coordinate of the caret position
     */
	protected abstract int locateCaretPositionX(float x, int[] runOffsetResult);
	
	
	public abstract void draw(Canvas canvas, float x, float baseline, float lineHeightAboveBaseline);
	
	
	/**
	 * Right and bottom are inclusive, hence the -1. Bounds extend half a ROW_SPACE above and below
	 * the line, and stay null until the first draw.
	 */
	protected void updateBounds(float x, float baseline, float lineHeightAboveBaseline) {
		float left = x + offsetX;
		float right = left + measuredWidth - 1;

		float top = baseline - lineHeightAboveBaseline - WordConstants.ROW_SPACE / 2;
		float bottom = baseline + WordConstants.ROW_SPACE / 2 - 1;

		bounds = new Rect((int) left, (int) top, (int) right, (int) bottom);
	}
}
