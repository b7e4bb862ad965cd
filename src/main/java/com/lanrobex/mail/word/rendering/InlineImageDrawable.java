/*
 * Draws an ImageRun's bitmap scaled into the border rectangle that the run computes from the x
 * position, the baseline and the measured width, then records bounds. The image counts as one
 * character (startIndex 0, endIndex 1), so the caret can sit on either side of it. getWidths and
 * locateCaretPositionX read bounds and need draw to have run first.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanrobex.mail.word.rendering.entity.ImageRun;
import com.lanrobex.mail.word.rendering.entity.Run;

class InlineImageDrawable extends InlineDrawable {
	private ImageRun imageRun;
	private Paint paint;

	public InlineImageDrawable(ImageRun imageRun, float offsetX, float measuredWidth, Paint paint) {
		super();
		this.imageRun = imageRun;
		this.offsetX = offsetX;
		this.measuredWidth = measuredWidth;
		this.paint = paint;
		this.startIndex = 0;
		this.endIndex = 1;
	}

	@Override
	public void draw(Canvas canvas, float x, float baseline, float lineHeightAboveBaseline) {
		
        Rect borderRect = imageRun.getBorderRect((int) (x + offsetX), (int) baseline, (int) measuredWidth);
        // A null source rectangle draws the whole bitmap scaled into borderRect.
        canvas.drawBitmap(imageRun.getImage(), null, borderRect,
                        paint);
        
        updateBounds(x, baseline, lineHeightAboveBaseline);
	}

	@Override
	protected float[] getWidths() {
		return new float[] { bounds.width() };
	}


	public Run getRun() {
		return imageRun;
	}

	@Override
	protected int locateCaretPositionX(float x, int[] runOffsetResult) {
		int left;
		int middle = bounds.centerX();
		// Right of the centre gives offset 0 and the right edge; at the centre or left of it gives
		// -1 and the left edge. Example: bounds 100 to 140 give centre 120, so x 125 returns 140.
		if (x > middle) {
			left = bounds.right;
			runOffsetResult[0] = 0;
		} else {
			left = bounds.left;
			runOffsetResult[0] = -1;
		}
		return left;
	}
}
