/*
 * Drives the File menu that the editor starts from its options menu, and checks each outcome on
 * disk, in Dom and on the editor. fileMenu clicks the editor's first options item and captures the
 * intent started for a result. It then builds MenuFile with that intent and picks an item of its
 * dialog. answer hands the menu's result code back to the editor, the way the system does when the
 * menu finishes. openFile writes a two-paragraph document with an extra custom part, so a save can
 * be checked for keeping parts the editor does not show.
 */
package com.lanrobex.mail.word07.menu;

import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.idle;
import static com.lanrobex.mail.TestDocs.open;
import static com.lanrobex.mail.TestDocs.p;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanrobex.mail.Start;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word07.command.CommandManager;
import com.lanrobex.mail.word07.util.Dom;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The editor, the intent it last started for a result, and the opened file, shared by the
	 * helpers.
	 */
	private WordView07 editor;
	private Intent request;
	private File file;

	private void openFile() throws Exception {
		file = docx(tmp.newFile("a.docx"), p("hello") + p("second line"), "", "word/custom.xml", "<custom/>");
		editor = open(file).get();
	}

	/** Chooses File in the editor's options menu, then item in the menu it starts. */
	private MenuFile fileMenu(int item) {
		// Item 0 of the options menu is File.
		shadowOf(editor).clickMenuItem(0);
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		MenuFile menu = Robolectric.buildActivity(MenuFile.class, request).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return menu;
	}

	/** Hands the menu's answer back to the editor, as the system does when the menu finishes. */
	private int answer(MenuFile menu) {
		int result = shadowOf(menu).getResultCode();
		shadowOf(editor).receiveResult(request, result, null);
		return result;
	}

	private static String documentXml(File file) throws Exception {
		try (ZipFile zip = new ZipFile(file)) {
			// Reads the entry fully while the zip is open and decodes it as UTF-8.
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void saveWritesTheEditsAndKeepsTheOtherParts() throws Exception {
		openFile();
		// Appends ! after the last character of hello before saving with item 2.
		CommandManager.insert("0,0,4", '!');
		answer(fileMenu(2));
		try (ZipFile zip = new ZipFile(file)) {
			// The custom part comes back byte for byte after the save.
			assertArrayEquals("<custom/>".getBytes(), zip.getInputStream(zip.getEntry("word/custom.xml")).readAllBytes());
		}
		// Reopening reads the saved file, so the edit must have reached disk.
		open(file);
		assertEquals("hello!\nsecond line\n", Start.text(WordView07.oliveView.getDocument()));
	}

	@Test
	public void saveAsWritesASecondFileAndGoesOnEditingIt() throws Exception {
		openFile();
		CommandManager.insert("0,0,4", '?');
		MenuFile menu = fileMenu(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText path = (EditText) shadowOf(dialog).getView();
		// The save-as dialog starts with the current path.
		assertEquals(file.getPath(), path.getText().toString());
		File copy = new File(tmp.getRoot(), "b.docx");
		path.setText(copy.getPath());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Save as reports RESULT_FIRST_USER + 3; the copy has the edit, the first file does not,
		// and the copy becomes the file being edited.
		assertEquals(Activity.RESULT_FIRST_USER + 3, answer(menu));
		assertTrue(documentXml(copy).contains("hello?"));
		assertFalse(documentXml(file).contains("hello?"));
		assertEquals(copy.getPath(), Dom.getInstance().getFilename());

		menu = fileMenu(3);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(" ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_CANCELED, answer(menu));
		assertEquals(copy.getPath(), Dom.getInstance().getFilename());
	}

	@Test
	public void createShowsABlankDocumentToTypeInCloseEndsTheEditorAndCancelDoesNothing() throws Exception {
		openFile();
		// The caret is put at the end of "second line", a location the blank document lacks, yet
		// the keys below still land in the new document.
		WordView07.oliveView.resetCaretLocation("1,0,10");
		// Create reports RESULT_FIRST_USER + 2 and replaces the document with a single empty
		// paragraph.
		assertEquals(Activity.RESULT_FIRST_USER + 2, answer(fileMenu(0)));
		assertEquals("\n", Start.text(WordView07.oliveView.getDocument()));
		for (int code : new int[] { KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_O })
			WordView07.oliveView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		assertEquals("memo\n", Start.text(WordView07.oliveView.getDocument()));
		// The new document's file sits in the app's files directory.
		assertEquals(editor.getFilesDir(), new File(Dom.getInstance().getFilename()).getParentFile());

		shadowOf(editor).clickMenuItem(0);
		MenuFile menu = Robolectric.buildActivity(MenuFile.class, shadowOf(editor).getNextStartedActivityForResult().intent)
				.setup().get();
		// The dialog's negative button finishes the menu without ending the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(menu.isFinishing());
		assertFalse(editor.isFinishing());

		// Close, item 1, reports RESULT_FIRST_USER + 1 and finishes the editor.
		assertEquals(Activity.RESULT_FIRST_USER + 1, answer(fileMenu(1)));
		assertTrue(editor.isFinishing());
	}
}
