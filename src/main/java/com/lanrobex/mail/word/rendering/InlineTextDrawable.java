/*
 * Draws characters startIndex up to endIndex of one text run on a canvas and maps an x position to
 * the nearest character edge. Both draw and locateCaretPositionX work from the per-character
 * widths that getWidths slices out of the run. Caret lookup uses the bounds refreshed during draw.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.text.TextPaint;

import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.TextRun;

class InlineTextDrawable extends InlineDrawable {
	public InlineTextDrawable(TextRun textRun, int startIndex, int endIndex,
			float offsetX, TextPaint textPaint, float measuredWidth) {
		this.textRun = textRun;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.offsetX = offsetX;
		this.textPaint = textPaint;
		this.measuredWidth = measuredWidth;
	}

	@Override
	public void draw(Canvas canvas, float startX, float startY, float height) {
		int len = endIndex - startIndex;
		float actualStartX = startX + offsetX;
		float sum = 0;
		float[] widths = getWidths();
		// Interleaved x,y pairs, one per character: each x is the start plus the summed widths of
		// the earlier characters, and every y is baseline startY.
		float[] pos = new float[len * 2];
		for (int i = 0; i < len; i++) {
			pos[i * 2] = actualStartX + sum;
			pos[i * 2 + 1] = startY;
			sum += widths[i];
		}

		String textPart = textRun.getText().substring(startIndex, endIndex);
		canvas.drawPosText(textPart, pos, textPaint);
		if (textRun.isUnderlined()) {
			// The underline sits at the paint's descent below the baseline and spans the measured
			// width plus one pixel.
			canvas.drawLine(actualStartX, startY + textPaint.descent(),
					actualStartX + 1 + measuredWidth, startY
							+ textPaint.descent(), textPaint);
		}

		updateBounds(startX, startY, height);

		int bgColor = textRun.getBgColor();
		// A colour of -1 means the run has no background.
		if (-1 != bgColor) {
			mBgPaint.setColor(bgColor);
			// The fill is drawn after the text and after the bounds update; DARKEN keeps the
			// darker of the fill and each pixel, so dark text stays readable on the colour.
			mBgPaint.setXfermode(mXfermode);
			canvas.drawRect(bounds.left, bounds.top, bounds.right + 1,
					bounds.bottom, mBgPaint);
		}
	}

	@Override
	public Run getRun() {
		return textRun;
	}

	/**
	 * Shared by every instance, so its colour and xfermode are set again on each fill.
	 */
	static TextPaint mBgPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	static Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

	private TextRun textRun;
	private TextPaint textPaint;

	@Override
	protected float[] getWidths() {
		float[] textRunWidths = textRun.getWidths();
		int len = endIndex - startIndex;
		float[] widths = new float[len];

		for (int i = 0; i < len; i++) {
			// Copies the slice of the run's widths; for example, startIndex 3 and endIndex 6 give
			// the widths of characters 3, 4 and 5.
			widths[i] = textRunWidths[startIndex + i];
		}

		return widths;
	}

	@Override
	protected int locateCaretPositionX(float x, int[] inInlineDrawableOffsetResult) {
		float[] widths = getWidths();

		int retX = bounds.left;
		float sum = bounds.left;
		int offset = -1;

		for (int i = 0; i < widths.length; i++) {
			sum += widths[i];
			// Keeps the character right edge nearest x, and offset stays -1 when bounds.left is
			// nearest. With left 10, widths {5,5} and x 16, edge 15 wins at distance 1 and edge 20
			// does not, so 15 and offset 0 come back.
			if (Math.abs(sum - x) < Math.abs(retX - x)) {
				retX = (int) sum;
				offset = i;
			}
		}
		inInlineDrawableOffsetResult[0] = offset;

		return retX;
	}
}
