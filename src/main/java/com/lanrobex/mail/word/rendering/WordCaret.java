/*
 * Holds a caret position as block, run and in-run offset, turns it into a 2-pixel-wide rectangle
 * on the view's top-level page, and blinks it. A Timer task flips mVisible every 500 ms and
 * redraws only that rectangle. draw paints the rectangle in XOR mode, with a white or black
 * operand chosen by the flag. A dirty caret rebuilds its rectangle on the next unpaused draw. When
 * the location cannot be resolved, the caret falls back to the page's first run.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.Log;

import com.lanrobex.mail.word.rendering.entity.Run;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 光标类 {@link WordCaret}
 * 
 */
public class WordCaret {
	private static final int CARET_BLINK_PERIOD = 500;

	private Timer mTimer = new Timer();

	private AbstractWordView mView;

	private Rect mBounds = new Rect();

	// 是否是可见模式
	private boolean mVisible;
	// 画刷
	private Paint mCaretPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 闪烁线程
	private TimerTask mBlinkTask;

	private final Xfermode mWhitePixelXorXfermode = new PixelXorXfermode(Color.WHITE);
	private final Xfermode mBlackPixelXorXfermode = new PixelXorXfermode(Color.BLACK);
	// Location = block + run +inRun
	private int mBlockIndex = -1;
	private int mRunIndex = -1;
	private int mInRunOffset = -1;

	// 字符在行内
	private int mInLineOffset = 0;
	// 是否肮脏
	private boolean mDirty = false;
	// 是否拖动暂停
	private boolean mPaused = false;

	public WordCaret(AbstractWordView view) {
		super();
		mView = view;
		mTimer = new Timer();
	}

	public WordCaret() {
		super();
	}

	public void draw(Canvas canvas) {
		// 如果暂停则直接返回
		if (mPaused)
			return;
		// 设置画板
		if (mVisible) {
			mCaretPaint.setXfermode(mWhitePixelXorXfermode);
		} else {
			mCaretPaint.setXfermode(mBlackPixelXorXfermode);
		}
		// 如果肮脏则重新绘制
		if (mDirty) {
			try {
				constructBoundsByLocation();
			} catch (Exception e) {
				Log.e("", "block[" + mBlockIndex + "],run[" + mRunIndex + "],inRun[" + mInRunOffset + "]");
				Log.e("", "", e);
				putAtInitialPosition();
			}
		}

		canvas.drawRect(mBounds, mCaretPaint);
	}

	public int getBlockIndex() {
		return mBlockIndex;
	}

	public int getRunIndex() {
		return mRunIndex;
	}

	public int getInRunOffset() {
		return mInRunOffset;
	}

	public void setNull() {
		mBlockIndex = -1;
	}

	public boolean isNull() {
		return mBlockIndex == -1;
	}

	public boolean isDirty() {
		return mDirty;
	}

	/**
	 * Also pauses, so draw paints nothing until resetBlinkTimer clears mPaused, whether it is
	 * called directly or through resumeBlink, setBounds or putAtInitialPosition.
	 */
	public void setDirty() {
		mDirty = true;
		mPaused = true;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setBounds(Rect bounds) {
		mBounds = bounds;
		mDirty = false;
		resetBlinkTimer();
	}

	public Rect getBounds() {
		return new Rect(mBounds);
	}

	/**
	 * Besides stopping the blink, clears the location so isNull reports true afterwards.
	 */
	public void pauseBlink() {
		if (mBlinkTask != null) {
			mBlinkTask.cancel();
		}
		mTimer.purge();
		mPaused = true;
		mBlockIndex = -1;

	}

	public boolean isPaused() {
		return mPaused;
	}

	public void resumeBlink() {
		resetBlinkTimer();
	}

	/**
	 * Cancelling the old task first keeps a single task toggling mVisible, and purge drops the
	 * cancelled one from the timer queue. Ticks start after 100 ms on the Timer's own thread,
	 * hence postInvalidate. mVisible starts false, so the first tick shows the caret.
	 */
	public void resetBlinkTimer() {
		// 如果闪动暂停,取消线程
		if (mBlinkTask != null) {
			mBlinkTask.cancel();
		}

		mTimer.purge();

		mBlinkTask = new TimerTask() {
			@Override
			public void run() {
				// 改变 visible
				mVisible = !mVisible;
				if (mView != null && mBounds != null) {
					mView.postInvalidate(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
				}
			}
		};
		mTimer.scheduleAtFixedRate(mBlinkTask, 100, CARET_BLINK_PERIOD);

		mVisible = false;
		mPaused = false;
	}

	/**
	 * 设置位置
	 * 
	 * @param blockIndex
	 * @param runIndex
	 * @param inRunOffset
	 */
	public void setLocation(int blockIndex, int runIndex, int inRunOffset) {
		mBlockIndex = blockIndex;
		mRunIndex = runIndex;
		mInRunOffset = inRunOffset;
	}

	public void setInlineOffset(int offset) {
		mInLineOffset = offset;
	}

	public int getInlineOffset() {
		return mInLineOffset;
	}

	/**
	 * 设置位置
	 * 
	 * @param location
	 */
	public void setLocation(String location) {
		// Parses the "block,run,inRun" text built by WordSelection's location getters; "3,1,4"
		// gives block 3, run 1 and offset 4.
		String[] paras = location.split(",");
		mBlockIndex = Integer.parseInt(paras[0]);
		mRunIndex = Integer.parseInt(paras[1]);
		mInRunOffset = Integer.parseInt(paras[2]);
	}

	/**
	 * 根据位置构造光标区域，失败时放回初始位置
	 * 
	 * @return boolean
	 */
	public boolean constructBounds() {
		boolean value = true;
		try {
			constructBoundsByLocation();
		} catch (Exception e) {
			value = false;
			Log.e("", "block[" + mBlockIndex + "],run[" + mRunIndex + "],inRun[" + mInRunOffset + "]");
			Log.e("", "", e);
			putAtInitialPosition();
		}
		return value;
	}

	/**
	 * Uses the run behind the first drawable of the page's first line, with offset -1 (paragraph
	 * start), or clears the location when the page has no lines; marking dirty forces a rebuild on
	 * the next draw.
	 */
	public void putAtInitialPosition() {
		WordPage topLevelPage = mView.mTopLevelPage;
		ArrayList<LineDrawable> lineDrawables = topLevelPage.getLineDrawables();
		if (lineDrawables.size() > 0) {
			LineDrawable lineDrawable = lineDrawables.get(0);
			InlineDrawable drawable = lineDrawable.mDrawables.get(0);
			Run run = drawable.getRun();
			mBlockIndex = run.getParentParagraph().getIndex();
			mRunIndex = run.getIndex();
			mInRunOffset = -1;
		} else {
			mBlockIndex = -1;
			mRunIndex = -1;
			mInRunOffset = -1;
		}
		mInLineOffset = 0;
		mDirty = true;
		resetBlinkTimer();
	}

	/**
	 * 通过位置重新绘制
	 */
	private void constructBoundsByLocation() {
		// 如果不为空
		if (mBlockIndex != -1) {
			ArrayList<LineDrawable> possibleLineDrawables = new ArrayList<LineDrawable>();
			// 得到当前页
			WordPage topLevelPage = mView.mTopLevelPage;
			// 得到当前页所有行
			ArrayList<LineDrawable> lineDrawables = topLevelPage.getLineDrawables();
			// 遍历行，查看是否存在
			for (int i = 0; i < lineDrawables.size(); i++) {
				LineDrawable lineDrawable = lineDrawables.get(i);
				if (lineDrawable.getBlockIndex() == mBlockIndex) {
					possibleLineDrawables.add(lineDrawable);
				}
			}

			LineDrawable lineDrawable = null;
			InlineDrawable inLinedrawable = null;
			// 如果 mInRunOffset = -1 说明光标在段首
			int left, top, bottom, right;
			if (mInRunOffset == -1) {
				// Paragraph start: the caret hugs the left edge of the block's first line; with no
				// such line, get(0) throws into the caller's catch.
				lineDrawable = possibleLineDrawables.get(0);
				left = lineDrawable.mBounds.left;
				right = left + 2;
				top = lineDrawable.mBounds.top;
				bottom = lineDrawable.mBounds.bottom;
				mBounds = new Rect(left, top, right, bottom);
			} else { // 如果有run则遍历所有的run
				// 遍历所有可能存在的行
				for (int i = 0; i < possibleLineDrawables.size(); i++) {
					// 得到可能的行
					lineDrawable = possibleLineDrawables.get(i);
					ArrayList<InlineDrawable> inLineDrawables = lineDrawable.mDrawables;
					// 遍历所有行中的可能的的InlineDrawable
					for (int j = 0; j < inLineDrawables.size(); j++) {
						inLinedrawable = inLineDrawables.get(j);
						if (inLinedrawable.getRunIndex() == mRunIndex) {
							if (mInRunOffset >= inLinedrawable.startIndex && mInRunOffset < inLinedrawable.endIndex) {
								break;
							} else {
								inLinedrawable = null;
							}
						} else {
							inLinedrawable = null;
						}
					}
					// 如果当前的行可能存在则退出
					if (inLinedrawable != null) {
						break;
					} else {
						lineDrawable = null; // 最后为空
					}
				}
				// The caret sits after the character at the offset, so widths are summed through
				// that character: startIndex 2, offset 4 and widths {10, 12, 8} give 30 pixels.
				// With no match, inLinedrawable is null and the exception reaches the caller's
				// catch.
				float[] widths = inLinedrawable.getWidths();
				float inDrawableOffsetX = 0;
				for (int i = 0; i <= mInRunOffset - inLinedrawable.startIndex; i++) {
					inDrawableOffsetX += widths[i];
				}

				left = lineDrawable.mBounds.left + (int) inLinedrawable.offsetX + (int) inDrawableOffsetX;
				top = lineDrawable.mBounds.top;
				bottom = lineDrawable.mBounds.bottom;
				right = left + 2;
				mBounds = new Rect(left, top, right, bottom);
			}
		} else {
			mBounds = new Rect();
		}
		mDirty = false;
	}

	public int getCaretHeight() {
		return mBounds.bottom;
	}
}
