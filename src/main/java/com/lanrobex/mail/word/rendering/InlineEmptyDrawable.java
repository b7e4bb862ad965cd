/*
 * Zero-width placeholder for a run position with nothing to draw: draw only records bounds, and
 * caret lookup always returns the left edge with offset -1.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanrobex.mail.word.rendering.entity.Run;

class InlineEmptyDrawable extends InlineDrawable {
	private Run run;

	public InlineEmptyDrawable(Run run, int startIndex, int endIndex,
			float offsetX, float measuredWidth, Paint paint) {
		super();

		this.run = run;
		this.offsetX = offsetX;

		this.measuredWidth = measuredWidth;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	@Override
	public void draw(Canvas canvas, float x, float baseline, float lineHeightAboveBaseline) {

		// bounds is set only here, so locateCaretPositionX needs draw to have run first.
		updateBounds(x, baseline, lineHeightAboveBaseline);
	}

	@Override
	protected float[] getWidths() {
		return new float[] { 0 };
	}


	public Run getRun() {
		return run;
	}


	@Override
	protected int locateCaretPositionX(float x, int[] runOffsetResult) {
		int lineStart = bounds.left;
		// -1 is the caret's special in-run offset, as used by moveToLeft.
		runOffsetResult[0] = -1;
		return lineStart;
	}
}
