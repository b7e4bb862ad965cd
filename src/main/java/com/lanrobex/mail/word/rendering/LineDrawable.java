/*
 * Holds one laid-out line of a paragraph as a list of inline drawables, draws it onto a WordCanvas
 * and turns an x position into a caret location. Layout fills it through addInlineDrawable and
 * updateHeight. draw then places the line by alignment, list indent and marker, records mBounds
 * and registers the line with its page. locateCaret needs mBounds from draw, and the parent page
 * from setParentPage to reach the previous line.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.TextRun;

import java.util.ArrayList;

public class LineDrawable {
	public LineDrawable(Paragraph paragraph) {
		mParagraph = paragraph;
	}

	public void setListLine() {
		mListLine = true;
	}

	public boolean isListLine() {
		return mListLine;
	}

	public int getBlockIndex() {
		return mParagraph.getIndex();
	}

	public void locateCaret(float x, WordCaret caret) {
		int top = mBounds.top;
		int bottom = mBounds.bottom;
		int left = mBounds.left;

		int blockIndex = -1;
		int runIndex = -1;
		int inRunOffset = -1;

		boolean judgeToLeft = false;
		boolean judgeToRight = false;

		// Inside the line, find the drawable under x and let it pick the nearest character edge.
		if (x >= mBounds.left && x <= mBounds.right) {
			InlineDrawable drawable = null;
			int offsetIndex = -1;
			for (int i = 0; i < mDrawables.size(); i++) {
				drawable = mDrawables.get(i);
				if (x >= drawable.bounds.left && x <= drawable.bounds.right) {
					offsetIndex = i;
					break;
				}
			}

			int[] inInlineDrawableOffsetResult = new int[1];
			left = drawable.locateCaretPositionX(x, inInlineDrawableOffsetResult);

			// Offset -1 means x is nearest the drawable's left edge, so the caret goes after the
			// last character of the previous drawable when there is one.
			if (inInlineDrawableOffsetResult[0] == -1 && offsetIndex - 1 >= 0) {
				InlineDrawable previousDrawable = mDrawables.get(offsetIndex - 1);
				Run run = previousDrawable.getRun();
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = previousDrawable.endIndex - 1;
			} else {
				Run run = drawable.getRun();
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = drawable.startIndex + inInlineDrawableOffsetResult[0];
			}

			if (left == mBounds.left) {
				judgeToLeft = true;
			} else if (left == mBounds.right) {
				judgeToRight = true;
			}
		}

		if (x > mBounds.right || judgeToRight) {
			int size = mDrawables.size();
			InlineDrawable drawable = mDrawables.get(size - 1);
			// A trailing InlineEmptyDrawable holding a TextRun is skipped. The caret goes after
			// the drawable before it, or to the line start when it is the only drawable.
			if (!((drawable instanceof InlineEmptyDrawable) && ((InlineEmptyDrawable) drawable).getRun() instanceof TextRun)) {
				left = mBounds.right;

				Run run = drawable.getRun();
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = drawable.endIndex - 1;
			} else if (size == 1)
				judgeToLeft = true;
			else {
				drawable = mDrawables.get(size - 2);
				left = drawable.bounds.right;

				Run run = drawable.getRun();
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = drawable.endIndex - 1;
			}
		}

		// At the line start, the caret belongs to the end of the previous line when that line is
		// in the same paragraph. Otherwise it sits before the first character; for example,
		// startIndex 0 gives offset -1.
		if (x < mBounds.left || judgeToLeft) {
			left = mBounds.left;

			InlineDrawable drawable = mDrawables.get(0);
			Run run = drawable.getRun();
			LineDrawable previousLineDrawable = mParent.getPreviousLineDrawable(this);
			// If the previous line is in the same block with current line,
			// update the caret's location using the last drawable of previous
			// line drawable.
			if (previousLineDrawable != null && previousLineDrawable.getBlockIndex() == getBlockIndex()) {
				InlineDrawable previousLayoutDrawable = previousLineDrawable.mDrawables.get(previousLineDrawable.mDrawables.size() - 1);
				run = previousLayoutDrawable.getRun();
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = previousLayoutDrawable.endIndex - 1;
			} else {
				blockIndex = run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = drawable.startIndex - 1;
			}
		}

		// The caret is two pixels wide and spans the full line height.
		int right = left + 2;
		caret.setBounds(new Rect(left, top, right, bottom));

		caret.setLocation(blockIndex, runIndex, inRunOffset);
	}

	public void setParentPage(WordPage page) {
		mParent = page;
	}

	public Rect getBounds() {
		return mBounds;
	}

	public void addInlineDrawable(InlineDrawable layoutDrawable) {
		mDrawables.add(layoutDrawable);
		mX += layoutDrawable.measuredWidth;
	}

	public void updateHeight(float height) {
		mHeight = height > mHeight ? height : mHeight;
	}

	public void draw(WordCanvas wordCanvas, WordPage page) {
		// left and right hold the line's top and bottom y, while top and bottom hold its left and
		// right x.
		int left = wordCanvas.getCurrentY();
		// A gap between lines
		wordCanvas.addCurrentY(WordConstants.ROW_SPACE / 2);
		// After the half gap and the line height, currentY is the baseline that every drawable is
		// drawn on.
		wordCanvas.addCurrentY(mHeight);

		float startX = wordCanvas.getCurrentX();
		float startY = wordCanvas.getCurrentY();

		// Adjusting current line's startX according the alignment mode.
		if (mParagraph.getAlignment() != Paragraph.Alignment.LEFT) {
			float width = 0;
			for (InlineDrawable drawable : mDrawables) {
				width += drawable.measuredWidth;
			}
			// The list indent counts in the width being aligned; for example, paintable width 400
			// and width 100 shift a centred line by 150.
			width += mParagraph.getListLevel() * WordConstants.LIST_LEVEL_INDENT;
			if (mParagraph.getAlignment() == Paragraph.Alignment.CENTER) {
				startX += (page.getPaintableWidth() - width) / 2.0f;
			} else if (mParagraph.getAlignment() == Paragraph.Alignment.RIGHT) {
				startX += (page.getPaintableWidth() - width);
			}
		}

		// Every alignment then gets the indent, which leaves room for the list marker drawn to its
		// left.
		startX += mParagraph.getListLevel() * WordConstants.LIST_LEVEL_INDENT;

		if (mListLine) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);

			if (mParagraph.isOrdered()) {
				paint.setTextSize(mHeight * 0.75f);
				// The ordered marker is the number and a dot at three quarters of the line height,
				// starting one indent left of the text.
				wordCanvas.getCanvas().drawText(mParagraph.getListNumber() + ".", startX - WordConstants.LIST_LEVEL_INDENT, startY, paint);
			} else {
				float r = 3.0f;

				Path circlePath = new Path();
				// The bullet is a filled circle of radius 3, two thirds of an indent left of the
				// text and half a line above the baseline.
				circlePath.addCircle(startX - WordConstants.LIST_LEVEL_INDENT * 2 / 3, startY - mHeight / 2, r, Path.Direction.CW);

				wordCanvas.getCanvas().drawPath(circlePath, paint);
			}
		}

		int top = (int) startX;
		int bottom = top;

		for (InlineDrawable drawable : mDrawables) {
			drawable.draw(wordCanvas.getCanvas(), startX, startY, mHeight);
			// bottom tracks the furthest right edge reached by any drawable.
			float right = startX + drawable.offsetX + drawable.measuredWidth;
			if (right > bottom)
				bottom = (int) right;
			if (wordCanvas.inTopLevelTableMode() == false) {
				wordCanvas.drawDebuggingBorder(drawable.getBounds());
			}
		}
		wordCanvas.addCurrentY(WordConstants.ROW_SPACE / 2);

		int right = wordCanvas.getCurrentY();
		// mBounds stays null until draw runs.
		mBounds = new Rect(top, left, bottom, right);

		// Lines drawn in top-level table mode are not registered with the page.
		if (!wordCanvas.inTopLevelTableMode()) {
			page.addLineDrawable(this);
		}
	}

	private WordPage mParent;
	Rect mBounds;
	float mX = 0;
	float mHeight = 0;
	private boolean mListLine = false;
	ArrayList<InlineDrawable> mDrawables = new ArrayList<InlineDrawable>();
	private Paragraph mParagraph;
}
