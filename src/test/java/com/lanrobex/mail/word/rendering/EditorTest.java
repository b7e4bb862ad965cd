/*
 * Opens small generated documents in the WordView07 editor and drives its WordView as a user
 * would: key events, taps and drags, IME text, two-finger pinches, the zoom controls and the
 * options menu. Each test opens a fresh editor through TestDocs.open, which resets the static
 * view, the zoom index to 3 and the draft flag. Caret positions read as block, run and in-run
 * offset, where the offset is the index of the character before the caret and -1 stands for the
 * start of a paragraph. Drawing tests read pixels from a bitmap the view is drawn into.
 */
package com.lanrobex.mail.word.rendering;

import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.idle;
import static com.lanrobex.mail.TestDocs.open;
import static com.lanrobex.mail.TestDocs.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ZoomControls;

import com.lanrobex.mail.Start;
import com.lanrobex.mail.activity.MessageCompose;
import com.lanrobex.mail.word.Word07ScrollView;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word07.menu.MenuEdit;
import com.lanrobex.mail.word07.menu.MenuFile;
import com.lanrobex.mail.word07.menu.MenuFormat;
import com.lanrobex.mail.word07.rendering.WordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes body into a package with no extra relationships and returns the WordView the editor
	 * left in its static field.
	 */
	private WordView openView(String body) throws Exception {
		open(docx(tmp.newFile(), body, ""));
		return WordView07.oliveView;
	}

	static void keys(WordView view, int... codes) {
		for (int code : codes)
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static MotionEvent motion(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	static Rect line(WordView view, int index) {
		return view.mTopLevelPage.getLineDrawables().get(index).getBounds();
	}

	/** Taps past the right end of a line, which puts the caret after its last character. */
	static void tapEndOf(WordView view, int line) {
		view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 10000, line(view, line).centerY()));
	}

	static String caret(WordView view) {
		WordCaret caret = view.getCaret();
		return caret.getBlockIndex() + "," + caret.getRunIndex() + "," + caret.getInRunOffset();
	}

	/** The text shown, checked against the text that the edited XML gives once laid out again. */
	static String text(WordView view) {
		String shown = Start.text(view.getDocument());
		view.updatePage(true);
		assertEquals(shown, Start.text(view.getDocument()));
		return shown;
	}

	@Test
	public void typingEnterAndBackspaceEditTheDocument() throws Exception {
		WordView view = openView(p("hello") + p("world"));
		// Tapping past 'hello' puts the caret after index 4, its last character; typing x and
		// space then marks the draft as needing saving.
		tapEndOf(view, 0);
		assertEquals("0,0,4", caret(view));
		keys(view, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_SPACE);
		assertTrue(MessageCompose.mDraftNeedsSaving);
		assertEquals("hellox \nworld\n", text(view));

		// In 'hellox ' the caret sits at index 6; three lefts give 3, after 'hell'. Enter splits
		// there and moves the caret to the start of the new paragraph, offset -1.
		keys(view, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("0,0,3", caret(view));
		keys(view, KeyEvent.KEYCODE_ENTER);
		assertEquals("hell\nox \nworld\n", text(view));
		assertEquals("1,0,-1", caret(view));

		// Backspace at the start of a paragraph joins it to the previous one with the caret back
		// at index 3; a second one deletes the 'l' there, leaving index 2.
		keys(view, KeyEvent.KEYCODE_DEL);
		assertEquals("hellox \nworld\n", text(view));
		assertEquals("0,0,3", caret(view));
		keys(view, KeyEvent.KEYCODE_DEL);
		assertEquals("helox \nworld\n", text(view));
		assertEquals("0,0,2", caret(view));
	}

	@Test
	public void imeTextGoesInAtTheCaretAndTypingReplacesTheSelection() throws Exception {
		WordView view = openView(p("hello") + p("end"));
		tapEndOf(view, 0);
		// commitText inserts at the caret, and 'hello world' ends at index 10.
		view.onCreateInputConnection(new EditorInfo()).commitText(" world", 1);
		assertEquals("hello world\nend\n", text(view));
		assertEquals("0,0,10", caret(view));

		// select(true) anchors a selection and five lefts cover 'world'; a typed key replaces the
		// selection and ends selecting.
		view.select(true);
		keys(view, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("world", view.getSelection().getSelectedText());
		keys(view, KeyEvent.KEYCODE_Y);
		assertEquals("hello y\nend\n", text(view));
		assertFalse(view.getSelection().isSelecting());
	}

	@Test
	public void arrowsMoveAcrossRunsAndLines() throws Exception {
		WordView view = openView(p("ab", "cd") + p("ef", "gh"));
		tapEndOf(view, 0);
		assertEquals("0,1,1", caret(view));
		keys(view, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("1,0,-1", caret(view));
		keys(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("0,1,1", caret(view));
		// Two lefts pass 'd' and 'c'; the gap between the runs reads as the end of run 0, 0,0,1,
		// and a right from there passes 'c' to 0,1,0.
		keys(view, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("0,0,1", caret(view));
		keys(view, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("0,1,0", caret(view));
		// Down keeps run and offset on the next line and stays put on the last line; two ups stop
		// at the first line.
		keys(view, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1,1,0", caret(view));
		keys(view, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1,1,0", caret(view));
		keys(view, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("0,1,0", caret(view));
	}

	@Test
	public void tapPutsTheCaretInTheLineAndDragScrollsAWideTable() throws Exception {
		// Two cells of w:w 6000 make a table wide enough to scroll sideways.
		String cell = "<w:tc><w:tcPr><w:tcW w:w=\"6000\"/></w:tcPr>" + p("wide") + "</w:tc>";
		WordView view = openView(p("one") + p("two") + "<w:tbl><w:tr>" + cell + cell + "</w:tr></w:tbl>");
		view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 5, line(view, 1).centerY()));
		assertEquals("1,0,-1", caret(view));

		Rect table = view.mTopLevelTableBounds[0];
		// Dragging 100 px left inside the table leaves its stored offset at 20, and the table's
		// XML still holds exactly one row.
		view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 200, table.centerY()));
		view.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, 100, table.centerY()));
		assertEquals(20, view.mTopLevelTableOffsets[0]);
		// Splitting on '<tr ' gives one more piece than there are rows.
		assertEquals(1, view.getDocument().blockAt(2).toString().split("<tr ").length - 1);
	}

	@Test
	public void zoomControlsStepAndHideAndAPinchZooms() throws Exception {
		WordView view = openView(p("zoom") + p("in") + p("and") + p("out"));
		Word07ScrollView scroll = (Word07ScrollView) view.getParent();
		// Expected height is the page plus half a VIEW_HEIGHT, never less than VIEW_HEIGHT; each
		// height check follows a draw and an idle of the main looper.
		int height = view.mTopLevelPage.getHeight() + WordConstants.VIEW_HEIGHT / 2;
		draw(view);
		idle();
		assertEquals(Math.max(WordConstants.VIEW_HEIGHT, height), view.getMeasuredHeight());
		// Two pointers 100 px apart, then 130: the 30 px widening is divided by a tenth of
		// VIEW_HEIGHT, so widening by exactly a tenth would double the height. On release the zoom
		// index steps from 3 to 4.
		scroll.onTouchEvent(pinch(100, 200));
		scroll.onTouchEvent(pinch(100, 230));
		draw(view);
		idle();
		float factor = 1f + 30f / (WordConstants.VIEW_HEIGHT / 10);
		assertEquals(Math.max(WordConstants.VIEW_HEIGHT, (int) (factor * height)), view.getMeasuredHeight());
		scroll.onTouchEvent(motion(MotionEvent.ACTION_UP, 0, 0));
		assertEquals(4, WordView.getZoomIndex());

		WordView07 editor = (WordView07) view.getContext();
		ZoomControls zoom = find(editor.getWindow().getDecorView(), ZoomControls.class);
		// Child 0 zooms out and child 1 zooms in; two ins reach 6, where zoom-in is disabled, and
		// one out gives 5 with both buttons enabled.
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		zoomIn.performClick();
		zoomIn.performClick();
		assertEquals(6, WordView.getZoomIndex());
		assertFalse(zoomIn.isEnabled());
		zoomOut.performClick();
		assertEquals(5, WordView.getZoomIndex());
		assertTrue(zoomIn.isEnabled() && zoomOut.isEnabled());

		// After 3.6 s without use the controls are hidden.
		Thread.sleep(3600);
		idle();
		assertEquals(View.INVISIBLE, zoom.getVisibility());

		// A spread of 100 px widening to 200 px and then released ends at 6, the index where
		// zoom-in was disabled.
		scroll.onTouchEvent(pinch(100, 200));
		scroll.onTouchEvent(pinch(100, 300));
		scroll.onTouchEvent(motion(MotionEvent.ACTION_UP, 0, 0));
		assertEquals(6, WordView.getZoomIndex());
	}

	/**
	 * Builds a two-pointer move with pointer ids 0 and 1 at x0 and x1, both at y 0, so only the
	 * horizontal spread changes between calls.
	 */
	static MotionEvent pinch(float x0, float x1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = x0;
		coords[1].x = x1;
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Depth-first search of the view tree for the first view of the given type, or null when there
	 * is none.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void optionsMenuOpensFileEditFormatAndReturnCloses() throws Exception {
		// The menu has four items, File to Return; items 0 to 2 start MenuFile, MenuEdit and
		// MenuFormat, and item 3 finishes the editor.
		WordView07 editor = (WordView07) openView(p("menu")).getContext();
		RoboMenu menu = new RoboMenu(editor);
		editor.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals("File", menu.getItem(0).getTitle());
		assertEquals("Return", menu.getItem(3).getTitle());

		ShadowActivity shadow = shadowOf(editor);
		shadow.clickMenuItem(0);
		assertEquals(MenuFile.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(1);
		assertEquals(MenuEdit.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(2);
		assertEquals(MenuFormat.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(3);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void highlightsAndTheSelectionBandKeepTheTextReadable() throws Exception {
		WordView view = openView("<w:p><w:r><w:rPr><w:highlight w:val=\"yellow\"/></w:rPr><w:t>MMMM</w:t></w:r></w:p>"
				+ p("WWWW"));
		Rect run = view.mTopLevelPage.getLineDrawables().get(0).mDrawables.get(0).getBounds();
		Bitmap page = draw(view);
		assertTrue(count(page, run, Color.YELLOW) > 0);
		assertTrue(count(page, run, Color.BLACK) > 0);

		tapEndOf(view, 1);
		view.select(true);
		keys(view, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		Rect selected = line(view, 1);
		page = draw(view);
		assertTrue(count(page, selected, Color.rgb(168, 205, 241)) > 0);
		assertTrue(count(page, selected, Color.BLACK) > 0);
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts pixels of exactly that colour, skipping 3 px at the left and right edges of the area.
	 */
	static int count(Bitmap bitmap, Rect area, int color) {
		int n = 0;
		for (int x = area.left + 3; x < area.right - 3; x++)
			for (int y = area.top; y < area.bottom; y++)
				if (bitmap.getPixel(x, y) == color)
					n++;
		return n;
	}
}
