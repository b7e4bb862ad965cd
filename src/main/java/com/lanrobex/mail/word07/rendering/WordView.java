/*
 * Adds editing to the shared document view: zoom steps, a soft-keyboard input connection, touch
 * handling that places the caret or scrolls tables sideways, and key handling that moves the
 * caret, extends the selection, deletes and inserts. Edits go through CommandManager with
 * positions written as "block,run,offset" strings. resetCaretLocation parses the location string
 * each command returns, moves the caret there and lays the page out again. A single character
 * typed into a TextRun whose text has no '\r' is also written straight into that run by
 * quicklyInsertChar. The host context is cast to WordView07 throughout, so the view only works
 * inside that context.
 */
package com.lanrobex.mail.word07.rendering;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.AbstractWordView;
import com.lanrobex.mail.word.rendering.LineDrawable;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.TextRun;
import com.lanrobex.mail.word07.command.CommandManager;
import com.lanrobex.mail.word07.util.DomInput07;

public class WordView extends AbstractWordView {

	public WordView(Context context) {
		super(context);
	}

	/**
	 * The zoom index stays within 0..6; each step updates the zoom controls, pauses the caret
	 * blink and lays the page out again with updatePage(true).
	 */
	public void zoomIn() {
		if (mZoomIndex < 6) {
			mZoomIndex++;
			((WordView07) getContext()).zoomControlsUpdate(mZoomIndex);
			mCaret.pauseBlink();
			updatePage(true);
		}
	}

	public void zoomOut() {
		if (mZoomIndex > 0) {
			mZoomIndex--;
			((WordView07) getContext()).zoomControlsUpdate(mZoomIndex);
			mCaret.pauseBlink();
			updatePage(true);
		}
	}

	/**
	 * The connection is built once and reused on later calls.
	 */
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen text editor, so
		// typing stays on this view.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		if (mInputConnection == null) {
			mInputConnection = new BaseInputConnection(this, false) {

				// Only key-down events reach onKeyDown; key-up events report false.
				public boolean sendKeyEvent(KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						return onKeyDown(event.getKeyCode(), event);
					else
						return false;
				}

				// Committed text, whether one letter or a whole word, is inserted as a single
				// string through paste.
				public boolean commitText(CharSequence text, int newCursorPosition) {
					paste(text.toString());
					return true;
				}
			};
		}

		return mInputConnection;
	}

	public boolean onTouchEvent(MotionEvent event) {
		((WordView07) getContext()).zoomControlsVisibility();

		float x = event.getX();
		float y = event.getY();
		int actionCode = event.getAction();

		if (actionCode == MotionEvent.ACTION_DOWN) {
			// The down point is kept for later moves; it is not updated on ACTION_MOVE.
			mLastMotionX = x;
			mLastMotionY = y;

			int lineIndex = inLines(y);

			// inLines returns -1 when y is on no line, and then the caret stays where it was.
			if (lineIndex != -1) {
				LineDrawable lineDrawable = mTopLevelPage.getLineDrawables().get(lineIndex);
				lineDrawable.locateCaret(x, mCaret);
				if (mSelection.isSelecting())
					mSelection.updateSelection(mCaret);

				invalidate();
			}
		} else if (actionCode == MotionEvent.ACTION_MOVE) {
			// 寻找经过哪个表格
			int tableDrawableIndex = inTopLevelTables(mLastMotionY);
			if (tableDrawableIndex != -1) {
				// The offset is measured from the down point, not from the previous move: a down
				// at x=200 and a move to x=150 gives 50, and a move to x=120 gives 80.
				int deltaX = (int) (mLastMotionX - x);
				updateTopLevelTableOffset(tableDrawableIndex, deltaX);
				invalidate();
			}
		}

		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// 左移和已选择
			// At in-run offset -1 in block 0 the left key does nothing but is still consumed.
			if (mCaret.getInRunOffset() == -1 && mCaret.getBlockIndex() == 0)
				return true;

			// While a selection is being made, the caret first jumps to one end of the selection,
			// then moves left; the selection follows only if constructBounds returns true.
			if (mSelection.isSelecting()) {
				String locationParams;
				if (mSelection.getLastCaret() == null)
					locationParams = mSelection.getFirstLocation();
				else
					locationParams = mSelection.getLastLocation();
				mCaret.setLocation(locationParams);
				moveToLeft(mCaret);
				mCaret.setDirty();
				if (mCaret.constructBounds())
					mSelection.updateSelection(mCaret);
				invalidate();
				return true;
			}

			if (mCaret != null) {
				moveToLeft(mCaret);
				mCaret.setDirty();
				invalidate();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// 有移和已选择
			if (mSelection.isSelecting()) {
				String locationParams;
				if (mSelection.getEndCaret() == null)
					locationParams = mSelection.getFirstLocation();
				else
					locationParams = mSelection.getLastLocation();
				mCaret.setLocation(locationParams);
				moveToRight(mCaret);
				mCaret.setDirty();
				if (mCaret.constructBounds())
					mSelection.updateSelection(mCaret);
				invalidate();
				return true;
			}

			if (mCaret != null) {
				moveToRight(mCaret);
				mCaret.setDirty();
				invalidate();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {// 上移和已选择
			// Errors while moving up or down are logged and the key is still consumed, so they
			// never reach the framework.
			try {
				locateToPreviousline(mCaret);
				mCaret.setDirty();
				if (mSelection.isSelecting() && mCaret.constructBounds()) {
					mSelection.updateSelection(mCaret);
				}
				invalidate();
			} catch (Exception e) {
				Log.e("", "", e);
			}

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {// 下移和已选择
			try {
				locateToNextline(mCaret);
				mCaret.setDirty();
				if (mSelection.isSelecting() && mCaret.constructBounds())
					mSelection.updateSelection(mCaret);
				invalidate();
			} catch (Exception e) {
				Log.e("", "", e);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// isSelected is a finished range; that range is deleted as a whole instead of the
			// single delete at the caret.
			if (mSelection.isSelected()) {
				String para1 = mSelection.getStartLocation();
				String para2 = mSelection.getEndLocation();
				String result = CommandManager.delete(para1, para2);
				resetCaretLocation(result);
				return true;
			}
			if (mCaret != null) {// 退格和已选择
				if (mCaret.getInRunOffset() == -1 && mCaret.getBlockIndex() == 0)
					return true;

				// The location has the form "block,run,offset", for example "3,0,5";
				// CommandManager returns a string of the same shape for resetCaretLocation.
				String locationParams = "" + mCaret.getBlockIndex() + "," + mCaret.getRunIndex() + ","
						+ mCaret.getInRunOffset();

				String result = CommandManager.delete(locationParams);
				resetCaretLocation(result);

				return true;
			}
		}

		boolean isHandled = true;
		// Enter, space and printing keys each insert one character; a selected range is deleted
		// first and the caret moved to where the deletion ended.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || event.isPrintingKey()) {
			if (mSelection.isSelected()) {
				String start = mSelection.getStartLocation();
				String end = mSelection.getEndLocation();
				String result = CommandManager.delete(start, end);
				resetCaretLocation(result);
			}
			char value;
			// Enter is stored as '\r' and never takes the quick path.
			if (keyCode == KeyEvent.KEYCODE_ENTER)
				value = '\r';
			else if (keyCode == KeyEvent.KEYCODE_SPACE)
				value = ' ';
			else
				value = (char) event.getUnicodeChar();

			// The position is read before quicklyInsertChar moves the caret, so the command below
			// uses the position from before the quick insert.
			int blockIndex = mCaret.getBlockIndex();
			int runIndex = mCaret.getRunIndex();
			int inRunOffset = mCaret.getInRunOffset();

			boolean isQuicklyInsertChar = false;
			if (keyCode != KeyEvent.KEYCODE_ENTER && runIndex != -1) {
				isQuicklyInsertChar = quicklyInsertChar(value);
			}

			String locationParams = "" + blockIndex + "," + runIndex + "," + inRunOffset;
			String result = CommandManager.insert(locationParams, value);
			// If the quick path ran, the caret it set is kept and the command's returned location
			// is ignored.
			if (!isQuicklyInsertChar)
				resetCaretLocation(result);

			invalidate();
			return true;
		} else
			isHandled = super.onKeyDown(keyCode, event);
		return isHandled;
	}

	/**
	 * Puts c into the caret's TextRun at inRunOffset + 1 when the block and run indexes are in
	 * range and the run's text holds no '\r'. For example, offset 2 in "abcd" with 'X' gives
	 * "abcXd" and moves the caret to offset 3. In any other case it returns false and changes
	 * nothing. The block at blockIndex must be a Paragraph, or the cast throws.
	 */
	private boolean quicklyInsertChar(char c) {
		int blockIndex = mCaret.getBlockIndex();
		int runIndex = mCaret.getRunIndex();
		int inRunOffset = mCaret.getInRunOffset();
		boolean isQuicklyInsertChar = false;

		int count = mDocument.getBlockCount();
		if (blockIndex >= 0 && blockIndex < count) {

			final Paragraph paragraph = (Paragraph) mDocument.blockAt(blockIndex);
			count = paragraph.getRunCount();
			if (runIndex >= 0 && runIndex < count) {

				final Run run = paragraph.runAt(runIndex);
				if (run instanceof TextRun) {

					TextRun textRun = (TextRun) run;
					String text = textRun.getText();
					int index = text.indexOf('\r');
					if (index == -1) {
						StringBuffer str = new StringBuffer(text);
						str.insert(inRunOffset + 1, c);
						text = str.toString();
						textRun.setText(text);
						updatePage(false);
						isQuicklyInsertChar = true;
						mCaret.setLocation(blockIndex, runIndex, inRunOffset + 1);
						mCaret.setDirty();
					}

				}

			}
		}

		return isQuicklyInsertChar;
	}

	/**
	 * Clears the selection, then parses the trimmed location string: " 2,1,4 " puts the caret at
	 * block 2, run 1, offset 4. A string that does not split into three parts leaves the caret
	 * where it is, but the page is still laid out again. A part that is not a number throws
	 * NumberFormatException.
	 */
	public void resetCaretLocation(String result) {
		mSelection.clearSelection();
		((WordView07) getContext()).setSelectingBtn(false);
		String[] value = result.trim().split(",");
		if (value.length == 3) {
			mCaret.setLocation(Integer.parseInt(value[0]), Integer.parseInt(value[1]), Integer.parseInt(value[2]));
			mCaret.setDirty();
		}
		updatePage(true);

		// 保持输入的焦点依然在输入法那
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			WordView07.setCaretFocus();

		invalidate();
	}

	/**
	 * Toggles selection mode: starts a selection at the caret, or clears the one in progress, and
	 * keeps the host's select button in step.
	 */
	public void select() {
		if (!mSelection.isSelecting()) {
			mSelection.beginSelection(mCaret);
			((WordView07) getContext()).setSelectingBtn(true);
			invalidate();
		} else {
			mSelection.clearSelection();
			((WordView07) getContext()).setSelectingBtn(false);
			invalidate();
		}
	}

	/**
	 * Sets selection mode directly instead of toggling it.
	 */
	public void select(boolean selOrNot) {
		if (selOrNot) {
			mSelection.beginSelection(mCaret);
			((WordView07) getContext()).setSelectingBtn(true);
			invalidate();
		} else {
			mSelection.clearSelection();
			((WordView07) getContext()).setSelectingBtn(false);
			invalidate();
		}
	}

	public void paste(String str) {
		// The caret's location is captured before any deletion; if a selection is deleted, the
		// location returned by the delete replaces it.
		String locationParams = "" + mCaret.getBlockIndex() + "," + mCaret.getRunIndex() + "," + mCaret.getInRunOffset();

		if (mSelection.isSelected()) {
			String start = mSelection.getStartLocation();
			String end = mSelection.getEndLocation();
			String result = CommandManager.delete(start, end);
			locationParams = result;
			select(false);
			resetCaretLocation(locationParams);
		}
		boolean isQuicklyInsertChar = false;
		// Only a one-character string can take the quick path, as with typed keys.
		if (str.length() == 1 && mCaret.getRunIndex() != -1) {
			isQuicklyInsertChar = quicklyInsertChar(str.charAt(0));
		}
		locationParams = CommandManager.insert(locationParams, str);
		if (!isQuicklyInsertChar) {
			resetCaretLocation(locationParams);
			invalidate();
		}
	}

	/**
	 * Deletes the selected range only; nothing is copied here, and with no selection the call does
	 * nothing.
	 */
	public void cut() {
		if (mSelection.isSelected()) {
			String start = mSelection.getStartLocation();
			String end = mSelection.getEndLocation();
			String result = CommandManager.delete(start, end);
			resetCaretLocation(result);
		}
	}

	@Override
	protected Document getDomInputDocument() {
		// Supplies the document model that DomInput07 built from the loaded file.
		return DomInput07.getDocument();
	}

}
