/*
 * Drives the editor's menu activities under Robolectric against small documents and checks what
 * each choice does to the open WordView. Each test first calls openView, which keeps the view in a
 * field for the helpers. choose then builds a menu activity and clicks one item of its dialog, and
 * select sets a selection between two caret locations. Results are read back through the
 * clipboard, the soft keyboard state, the document's runs and the activities the code starts.
 * Caret locations are "block,run,index" strings: index is the character just before the caret, and
 * -1 is the start of a run.
 */
package com.lanrobex.mail.word.rendering;

import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.idle;
import static com.lanrobex.mail.TestDocs.open;
import static com.lanrobex.mail.TestDocs.p;
import static com.lanrobex.mail.word.rendering.EditorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lanrobex.mail.R;
import com.lanrobex.mail.activity.MessageCompose;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.TextRun;
import com.lanrobex.mail.word07.menu.MenuEdit;
import com.lanrobex.mail.word07.menu.MenuFontEditor;
import com.lanrobex.mail.word07.menu.MenuFormat;
import com.lanrobex.mail.word07.menu.MenuLClickSelect;
import com.lanrobex.mail.word07.menu.MenuLClickUnselect;
import com.lanrobex.mail.word07.rendering.WordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by openView and read by every helper that touches the document, so openView must run
	 * first in each test.
	 */
	private WordView view;

	/**
	 * Writes body into a fresh .docx and opens it, then keeps the editor's static view; the view's
	 * context is the WordView07 activity, which is returned for tests that call it directly.
	 */
	private WordView07 openView(String body) throws Exception {
		view = open(docx(tmp.newFile(), body, "")).get().oliveView;
		return (WordView07) view.getContext();
	}

	/** Opens a menu activity and picks an item of its dialog. */
	private static void choose(Class<? extends Activity> menu, int item) {
		Robolectric.buildActivity(menu).setup();
		// The menu activity shows its choices as an AlertDialog when set up, so the latest dialog
		// is taken to be the one just built.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	/**
	 * The anchor is fixed at from when selecting starts; the caret then moves to to and the
	 * selection follows it, so from may lie after to, as in editMenuItems.
	 */
	private void select(String from, String to) {
		view.getCaret().setLocation(from);
		view.select(true);
		view.getCaret().setLocation(to);
		view.getSelection().updateSelection(view.getCaret());
	}

	private static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private static boolean keyboardShown() {
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean shown = shadowOf(imm).isSoftInputVisible();
		// Hiding the keyboard after reading its state resets it, so the next call reports only a
		// later show.
		imm.hideSoftInputFromWindow(null, 0);
		return shown;
	}

	/**
	 * The casts expect block to be a Paragraph and the run at index to be a text run; a picture
	 * run there throws ClassCastException.
	 */
	private TextRun run(int block, int index) {
		return (TextRun) ((Paragraph) view.getDocument().blockAt(block)).runAt(index);
	}

	private static String started() {
		// getNextStartedActivity removes the intent it returns, so each call reports the next
		// started activity and null once none are left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void longPressOpensTheMenuForTheSelectionState() throws Exception {
		openView(p("press"));
		// With no selection a long press starts the unselected menu; once selecting, it starts the
		// selected one.
		view.performLongClick();
		assertEquals(MenuLClickUnselect.class.getName(), started());
		view.select(true);
		view.performLongClick();
		assertEquals(MenuLClickSelect.class.getName(), started());
	}

	@Test
	public void editMenuItems() throws Exception {
		openView(p("hello world") + p("end"));
		choose(MenuEdit.class, 0);
		// Item 0 shows the soft keyboard, item 1 starts selecting and item 2 stops it.
		assertTrue(keyboardShown());
		choose(MenuEdit.class, 1);
		assertTrue(view.getSelection().isSelecting());
		choose(MenuEdit.class, 2);
		assertFalse(view.getSelection().isSelecting());

		// From after index 10 back to after index 5 covers "world", characters 6 to 10; item 3
		// cuts it and item 5 pastes it back at the caret.
		select("0,0,10", "0,0,5");
		choose(MenuEdit.class, 3);
		assertEquals("world", clipboard().getText().toString());
		assertEquals("hello \nend\n", text(view));
		choose(MenuEdit.class, 5);
		assertEquals("hello world\nend\n", text(view));

		// Index -1 is before the first character, so this selects "end"; item 4 copies it, ends
		// the selection and leaves the text alone.
		select("1,0,-1", "1,0,2");
		choose(MenuEdit.class, 4);
		assertEquals("end", clipboard().getText().toString());
		assertFalse(view.getSelection().isSelecting());
		assertEquals("hello world\nend\n", text(view));

		// With an empty clipboard, paste changes nothing.
		clipboard().setText("");
		choose(MenuEdit.class, 5);
		assertEquals("hello world\nend\n", text(view));
	}

	@Test
	public void longClickMenuItems() throws Exception {
		openView(p("hello world") + p("end"));
		// In the unselected long-click menu, 0 shows the keyboard, 1 starts selecting and 2 pastes
		// at the caret.
		choose(MenuLClickUnselect.class, 0);
		assertTrue(keyboardShown());
		choose(MenuLClickUnselect.class, 1);
		assertTrue(view.getSelection().isSelecting());
		view.select(false);
		clipboard().setText("X");
		// After the last character of "end", so the paste appends X to that paragraph.
		view.getCaret().setLocation("1,0,2");
		choose(MenuLClickUnselect.class, 2);
		assertEquals("hello world\nendX\n", text(view));

		// In the selected long-click menu, 0 shows the keyboard, 1 ends the selection, 2 cuts, 3
		// copies and 4 pastes over the selection.
		choose(MenuLClickSelect.class, 0);
		assertTrue(keyboardShown());
		select("0,0,-1", "0,0,4");
		choose(MenuLClickSelect.class, 1);
		assertFalse(view.getSelection().isSelecting());
		select("0,0,-1", "0,0,4");
		choose(MenuLClickSelect.class, 3);
		assertEquals("hello", clipboard().getText().toString());
		assertFalse(view.getSelection().isSelecting());
		// Index 3 is after the X pasted above, so the whole of "endX" is replaced by the copied
		// "hello".
		select("1,0,-1", "1,0,3");
		choose(MenuLClickSelect.class, 4);
		assertEquals("hello world\nhello\n", text(view));
		// Characters 5 to 10 are " world", which item 2 cuts to the clipboard and removes.
		select("0,0,4", "0,0,10");
		choose(MenuLClickSelect.class, 2);
		assertEquals(" world", clipboard().getText().toString());
		assertEquals("hello\nhello\n", text(view));
	}

	@Test
	public void formatMenuStylesOnlyTheSelection() throws Exception {
		openView("<w:p><w:r><w:rPr><w:sz w:val=\"40\"/><w:color w:val=\"0000FF\"/></w:rPr>"
				+ "<w:t>abcdef</w:t></w:r></w:p>" + p("x"));
		// Without a selection, bolding leaves the single run unsplit.
		choose(MenuFormat.class, 0);
		assertEquals(1, ((Paragraph) view.getDocument().blockAt(0)).getRunCount());

		// Bolding "cd" splits the run into ab, cd and ef, with only the middle one bold.
		select("0,0,1", "0,0,3");
		choose(MenuFormat.class, 0);
		assertEquals("abcdef\nx\n", text(view));
		assertTrue(!run(0, 0).isBold() && run(0, 1).isBold() && !run(0, 2).isBold());
		assertEquals("cd", run(0, 1).getText());
		// Index 1 of run 0 is the end of "ab" and index 1 of run 1 is the end of "cd", so this
		// covers just the middle run.
		select("0,0,1", "0,1,1");
		choose(MenuFormat.class, 1);
		select("0,0,1", "0,1,1");
		choose(MenuFormat.class, 2);
		assertTrue(run(0, 1).isItalic() && run(0, 1).isUnderlined() && !run(0, 2).isItalic());

		// Clearing resets the middle run to black, size 24 and no bold, italic or underline, while
		// run 0 keeps the size 40 it had in the document.
		select("0,0,1", "0,1,1");
		choose(MenuFormat.class, 3);
		TextRun cleared = run(0, 1);
		assertFalse(cleared.isBold() || cleared.isItalic() || cleared.isUnderlined());
		assertEquals(Color.BLACK, cleared.getColor());
		assertEquals(24, (int) cleared.getFontSize());
		assertEquals(40, (int) run(0, 0).getFontSize());

		select("0,0,1", "0,1,1");
		// Item 4 hands the selection to the font editor activity instead of styling it.
		choose(MenuFormat.class, 4);
		assertEquals(MenuFontEditor.class.getName(), started());
	}

	@Test
	public void fontEditorSavesBoxesSizeAndColourAndCancelChangesNothing() throws Exception {
		openView(p("abcdef") + p("x"));
		select("0,0,1", "0,0,3");
		// The editor is built while "cd" is selected, and its saved choices apply to that
		// selection.
		MenuFontEditor fontEditor = Robolectric.buildActivity(MenuFontEditor.class).setup().get();
		((CheckBox) fontEditor.findViewById(R.id.CheckBox_bold)).setChecked(true);
		((Spinner) fontEditor.findViewById(R.id.Spinner_font_size)).setSelection(3);
		((Spinner) fontEditor.findViewById(R.id.Spinner_font_color)).setSelection(1);
		// Size spinner position 3 saves 16 and colour position 1 saves red, as checked below.
		fontEditor.findViewById(R.id.font_edit_save).performClick();
		assertTrue(fontEditor.isFinishing());
		TextRun cd = run(0, 1);
		assertEquals("cd", cd.getText());
		assertTrue(cd.isBold() && !cd.isItalic());
		assertEquals(16, (int) cd.getFontSize());
		assertEquals(Color.RED, cd.getColor());

		// Selects "a", the first character; cancel must leave it not italic and keep the three
		// runs.
		select("0,0,-1", "0,0,0");
		fontEditor = Robolectric.buildActivity(MenuFontEditor.class).setup().get();
		((CheckBox) fontEditor.findViewById(R.id.CheckBox_italic)).setChecked(true);
		fontEditor.findViewById(R.id.font_edit_cancel).performClick();
		assertTrue(fontEditor.isFinishing());
		assertFalse(run(0, 0).isItalic());
		assertEquals(3, ((Paragraph) view.getDocument().blockAt(0)).getRunCount());
	}

	@Test
	public void inPutShowsTheKeyboardAndInFormatOpensTheFontEditor() throws Exception {
		WordView07 editor = openView(p("calls"));
		editor.inPut();
		assertTrue(keyboardShown());
		// A compose activity is set up before inFormat; the final null shows that inFormat started
		// only the font editor.
		Robolectric.buildActivity(MessageCompose.class).setup();
		editor.inFormat();
		assertEquals(MenuFontEditor.class.getName(), started());
		assertNull(started());
	}
}
