/*
 * Keeps a text selection as two caret copies: mStart stays fixed where the selection began, and
 * mEnd is replaced on each update. Callers that need document order use getStartCaret/getEndCaret
 * or the location strings, which swap the two whenever before() says the anchor is not earlier.
 * getFirstCaret and getLastCaret return the two unordered. draw paints bracket handles and a
 * highlight across the lines in between, and getSelectedText reads the covered text from the
 * document's paragraphs.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import com.lanrobex.mail.word.rendering.entity.Block;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.TextRun;

public class WordSelection {
	private AbstractWordView mView;

	/**
	 * Copies made with the view-less WordCaret constructor; their rectangles come from setBounds,
	 * not from layout.
	 */
	private WordCaret mStart = null;
	private WordCaret mEnd = null;

	/**
	 * 标志是否处于选择状态
	 */
	private boolean mSelecting = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

	/**
	 * 构造函数
	 * 
	 * @param view
	 */
	public WordSelection(AbstractWordView view) {
		mView = view;
	}

	/**
	 * Return start caret
	 * 
	 * @return
	 */
	public WordCaret getStartCaret() {
		// 如果存在尾部
		if (mEnd != null) {
			// 如果头部不在尾部之前，那么返回尾部
			if (!before(mStart, mEnd)) {
				// Reached when the anchor lies after the end or at the same position.
				return mEnd;
			}
		}
		// 尾部为空则返回 头部
		return mStart;
	}

	/**
	 * Return end caret
	 * 
	 * @return
	 */
	public WordCaret getEndCaret() {
		if (mEnd != null) {
			if (!before(mStart, mEnd)) {
				return mStart;
			}
		}
		return mEnd;
	}

	/**
	 * Return first caret
	 * 
	 * @return
	 */
	public WordCaret getFirstCaret() {
		return mStart;
	}

	/**
	 * Return last caret
	 * 
	 * @return
	 */
	public WordCaret getLastCaret() {
		return mEnd;
	}

	/**
	 * 画有选择区域。
	 * 
	 * @param canvas
	 *            传递画板
	 */
	public void draw(Canvas canvas) {
		// Handles are drawn in plain black first. The xfermode is reset because the previous call
		// left DARKEN set for its highlight.
		mPaint.setColor(Color.BLACK);
		mPaint.setXfermode(null);
		WordCaret startCaret = mStart;
		WordCaret endCaret = mEnd;
		// 如果尾部不为空
		if (endCaret != null) {
			// A local swap, so drawing always runs from the earlier caret to the later one.
			if (!before(startCaret, endCaret)) {
				WordCaret tempCaret = startCaret;
				startCaret = endCaret;
				endCaret = tempCaret;
			}
		}
		// 得到头部光标区域
		final Rect startBounds = startCaret.getBounds();
		// 画头部
		canvas.drawRect(startBounds, mPaint);
		// 画头部标识的右上
		canvas.drawRect(startBounds.right, startBounds.top, startBounds.right + 5, startBounds.top + 2, mPaint);
		// 画头部标识的右下
		canvas.drawRect(startBounds.right, startBounds.bottom - 2, startBounds.right + 5, startBounds.bottom, mPaint);
		// 判断尾部是否存在
		if (endCaret != null) {
			// 得到尾部光标区域
			final Rect endBounds = endCaret.getBounds();
			// The end handle mirrors the start one: its 5x2-pixel tabs point left, so the two
			// handles bracket the selection.
			canvas.drawRect(endBounds, mPaint);
			canvas.drawRect(endBounds.left - 5, endBounds.top, endBounds.left, endBounds.top + 2, mPaint);
			canvas.drawRect(endBounds.left - 5, endBounds.bottom - 2, endBounds.left, endBounds.bottom, mPaint);
			final int startCenterY = startBounds.centerY();
			final int endCenterY = endBounds.centerY();

			mPaint.setColor(Color.rgb(168, 205, 241));

			// DARKEN highlights the selection area without covering the text
			mPaint.setXfermode(mXfermode);

			// Equal vertical centres mean both carets are on one line, so a single rectangle from
			// the start's left edge to the end's right edge covers the selection.
			if (startCenterY == endCenterY) { // 画在同一行上
				final Rect selectedArea = new Rect(startBounds.left, startBounds.top, endBounds.right, endBounds.bottom);
				canvas.drawRect(selectedArea, mPaint);
			} else {
				// 如果停留在不同的行上
				if (startCenterY < endCenterY) {
					// 找到头部是第几行
					final int startLine = mView.inLines(startCenterY);
					// 找到尾部是第几行
					final int endLine = mView.inLines(endCenterY);

					// inLines maps each caret's centre y to an index into mLineDrawableBounds. The
					// first line is covered from the start caret to the line's right edge. Lines
					// strictly between are filled whole, and the last line runs from its left edge
					// to the end caret.
					Rect[] lineBounds = mView.mLineDrawableBounds;

					// 画选择的第一行(是这个对象)
					final Rect selectedArea = new Rect(startBounds.left, startBounds.top, lineBounds[startLine].right, lineBounds[startLine].bottom);
					canvas.drawRect(selectedArea, mPaint);

					// 画选择的而中间行
					for (int i = startLine + 1; i < endLine; i++) {
						canvas.drawRect(lineBounds[i], mPaint);
					}
					// 画选择的第末行
					final Rect selectedArea2 = new Rect(lineBounds[endLine].left, lineBounds[endLine].top, endBounds.right, endBounds.bottom);
					canvas.drawRect(selectedArea2, mPaint);
				}
			}
		}
	}

	public boolean isSelecting() {
		return mSelecting;
	}

	/**
	 * Return whether that there is a selection
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return mSelecting && mStart != null && mEnd != null;
	}

	/**
	 * Copies the location and rectangle into a new caret rather than keeping the live one, so
	 * later caret moves do not shift the anchor; setBounds also starts that copy's blink timer.
	 */
	public void beginSelection(WordCaret caret) {

		mStart = new WordCaret();
		mStart.setLocation(caret.getBlockIndex(), caret.getRunIndex(), caret.getInRunOffset());
		mStart.setBounds(caret.getBounds());
		mSelecting = true;

	}

	/**
	 * Replaces the end copy each time; the anchor stays unchanged.
	 */
	public void updateSelection(WordCaret caret) {

		mEnd = new WordCaret();
		mEnd.setLocation(caret.getBlockIndex(), caret.getRunIndex(), caret.getInRunOffset());
		mEnd.setBounds(caret.getBounds());
	}

	public void clearSelection() {
		mStart = null;
		mEnd = null;
		mSelecting = false;
	}

	/**
	 * 获取选择的开始点
	 */
	public String getStartLocation() {
		// Needs both carets. The result is "block,run,inRun" text that WordCaret.setLocation and
		// getText parse.
		return before(mStart, mEnd) ? getFirstLocation() : getLastLocation();
	}

	/**
	 * 获取选择的结束点
	 */
	public String getEndLocation() {
		return before(mStart, mEnd) ? getLastLocation() : getFirstLocation();
	}

	/**
	 * 获取选择的头部
	 */
	public String getFirstLocation() {
		return new StringBuilder().append(String.valueOf(mStart.getBlockIndex())).append(",").append(mStart.getRunIndex()).append(",").append(mStart.getInRunOffset()).toString();
	}

	/**
	 * 获取选择的尾位置
	 */
	public String getLastLocation() {
		return new StringBuilder().append(String.valueOf(mEnd.getBlockIndex())).append(",").append(mEnd.getRunIndex()).append(",").append(mEnd.getInRunOffset()).toString();
	}

	/**
	 * 获取选择的文本
	 */
	public String getSelectedText() {
		// Returns the empty string unless both carets exist and selecting is on.
		String result = "";
		if (this.isSelected()) {
			Document d = mView.mDocument;
			String start = this.getStartLocation();
			String end = this.getEndLocation();
			result = getText(d, start, end);
		}
		return result;
	}

	/**
	 * 获取指定区间的字符串，区间根据字符数所在位置指定
	 * 
	 * @param d
	 * @param startLocation
	 * @param endLocation
	 * @return
	 */
	private String getText(Document d, String startLocation, String endLocation) {
		// Offsets name the character the caret sits after, so the start character is excluded
		// (substring from co1 + 1) and the end character is included (up to co2 + 1). Within one
		// run of "abcdef", co1 1 and co2 3 yield "cd". A co1 of -1, the paragraph-start offset,
		// takes the run from its first character. Only TextRun content of non-empty paragraphs is
		// collected, and text from different paragraphs is joined with no separator.
		String[] value1 = startLocation.split(",");
		String[] value2 = endLocation.split(",");
		String result = "";
		// 取到正确的位置格式
		if (value1.length == 3 && value2.length == 3) {
			// 取得应当开始的段落索引
			int wp1 = Integer.parseInt(value1[0]);
			// 取得应当结束的段落索引
			int wp2 = Integer.parseInt(value2[0]);
			// 取得应当开始的 Run 索引
			int wr1 = Integer.parseInt(value1[1]);
			// 取得应当结束的 Run 索引
			int wr2 = Integer.parseInt(value2[1]);
			// 取得应当开始的 char 索引
			int co1 = Integer.parseInt(value1[2]);
			// 取得应当结束的 char 索引
			int co2 = Integer.parseInt(value2[2]);
			if (wp1 != wp2) { // 根据段落索引判断开始与结束字符是否在同一段落里面
				// 在不同的段落里面
				// 第一个段落，取指定 Run 指定 char 到段落结束
				Block b = d.blockAt(wp1);
				if (b instanceof Paragraph && !((Paragraph) b).isEmpty()) {
					Run run = ((Paragraph) b).runAt(wr1);
					if (run instanceof TextRun) {
						result += ((TextRun) run).getText().substring(co1 + 1);
					}
					for (int j = wr1 + 1; j < ((Paragraph) b).getRunCount(); j++) {
						run = ((Paragraph) b).runAt(j);
						if (run instanceof TextRun) {
							result += ((TextRun) run).getText();
						}
					}
				}
				// Paragraphs strictly between the two ends contribute all their text runs.
				for (int i = wp1 + 1; i < wp2; i++) {
					// 中间段落全部获取
					b = d.blockAt(i);
					if (b instanceof Paragraph && !((Paragraph) b).isEmpty()) {
						for (int j = 0; j < ((Paragraph) b).getRunCount(); j++) {
							Run run = ((Paragraph) b).runAt(j);
							if (run instanceof TextRun) {
								result += ((TextRun) run).getText();
							}
						}
					}
				}
				// 最后，从段落开始位置到最后 Run 的结束位置
				b = d.blockAt(wp2);
				if (b instanceof Paragraph && !((Paragraph) b).isEmpty()) {
					// Whole runs before the end run come first, then the end run up to and
					// including co2; an end offset of -1 adds nothing from that run.
					for (int j = 0; j < wr2; j++) {
						Run run = ((Paragraph) b).runAt(j);
						if (run instanceof TextRun) {
							result += ((TextRun) run).getText();
						}
					}

					Run run = ((Paragraph) b).runAt(wr2);
					if (run instanceof TextRun) {
						result += ((TextRun) run).getText().substring(0, co2 + 1);
					}
				}
			} else {
				Block b = d.blockAt(wp1);
				if (b instanceof Paragraph && !((Paragraph) b).isEmpty()) {
					if (wr1 == wr2) {
						Run run = ((Paragraph) b).runAt(wr1);
						if (run instanceof TextRun) {
							result += ((TextRun) run).getText().substring(co1 + 1, co2 + 1);
						}
					} else {
						Run run = ((Paragraph) b).runAt(wr1);
						if (run instanceof TextRun) {
							result += ((TextRun) run).getText().substring(co1 + 1);
						}
						for (int i = wr1 + 1; i < wr2; i++) {
							run = ((Paragraph) b).runAt(i);
							if (run instanceof TextRun) {
								result += ((TextRun) run).getText();
							}
						}
						run = ((Paragraph) b).runAt(wr2);
						if (run instanceof TextRun) {
							result += ((TextRun) run).getText().substring(0, co2 + 1);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 判断第一个caret是否在第二个之前。
	 * 
	 * @param first
	 *            第一个光标
	 * @param second
	 *            第二个光标
	 * @return 如果第一个光标在第二个之前 true;否则false
	 */
	private boolean before(WordCaret first, WordCaret second) {
		// Compares block, then run, then offset; equal positions give false. (2,1,5) versus
		// (2,3,0) is true at the run comparison, despite the larger offset.
		if (first.getBlockIndex() < second.getBlockIndex()) {
			return true;
		}
		if (first.getBlockIndex() == second.getBlockIndex()) {
			if (first.getRunIndex() < second.getRunIndex()) {
				return true;
			}
			if (first.getRunIndex() == second.getRunIndex()) {
				if (first.getInRunOffset() < second.getInRunOffset()) {
					return true;
				}
			}
		}
		return false;
	}
}
