/*
 * Opens generated documents in the WordView07 editor and checks what the loader builds and draws:
 * paragraph styles, justification, run formatting, line breaks, numbered lists and tables. It also
 * covers the launcher's intent and the error dialogs for files that cannot be opened. STYLES and
 * NUMBERING are extra parts written next to document.xml, and cell builds a table cell with a
 * width. The document is read back as text with Start.text, then checked through the view's line
 * and table drawables and a rendered bitmap.
 */
package com.lanrobex.mail.word.rendering;

import static com.lanrobex.mail.TestDocs.NS;
import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.idle;
import static com.lanrobex.mail.TestDocs.item;
import static com.lanrobex.mail.TestDocs.open;
import static com.lanrobex.mail.TestDocs.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanrobex.mail.Start;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.demo.MailEditActivity;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.TextRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenDocumentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A paragraph style whose run properties are bold; the heading takes it through pStyle.
	 */
	static final String STYLES = "<w:styles " + NS + "><w:style w:type=\"paragraph\" w:styleId=\"Strong\">"
			+ "<w:rPr><w:b/></w:rPr></w:style></w:styles>";
	/**
	 * Numbering 1 maps to abstract list 0, whose level 0 counts in decimal.
	 */
	static final String NUMBERING = "<w:numbering " + NS + "><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\">"
			+ "<w:numFmt w:val=\"decimal\"/></w:lvl></w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>";

	static String cell(String text) {
		return "<w:tc><w:tcPr><w:tcW w:w=\"1500\"/></w:tcPr>" + p(text) + "</w:tc>";
	}

	@Test
	public void launcherOpensTheEditorOnTheSdcardDocument() {
		Robolectric.buildActivity(MailEditActivity.class).setup();
		// Setting up the launcher starts the editor at once, passing the file path as the
		// WORDFILENAME extra.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WordView07.class.getName(), intent.getComponent().getClassName());
		assertEquals("/sdcard/example.docx", intent.getStringExtra("WORDFILENAME"));
	}

	@Test
	public void opensAndDrawsParagraphsStylesListsAndTables() throws Exception {
		String body = "<w:p><w:pPr><w:pStyle w:val=\"Strong\"/><w:jc w:val=\"right\"/></w:pPr><w:r><w:t>Heading</w:t></w:r></w:p>"
				+ "<w:p><w:r><w:rPr><w:i/><w:u/><w:sz w:val=\"40\"/><w:color w:val=\"FF0000\"/></w:rPr><w:t>Red</w:t></w:r>"
				+ "<w:r><w:t>one</w:t><w:br/><w:t>two</w:t></w:r></w:p>"
				+ item(1, 0, "first") + item(1, 1, "sub") + item(1, 0, "second")
				+ "<w:tbl><w:tblGrid><w:gridCol w:w=\"1500\"/><w:gridCol w:w=\"1500\"/></w:tblGrid><w:tr>" + cell("c1")
				+ "<w:tc>" + p("c2") + "</w:tc></w:tr></w:tbl>";
		// The trailing name and content pairs add the styles and numbering parts as extra zip
		// entries.
		File file = docx(tmp.newFile("a.docx"), body, "", "word/styles.xml", STYLES, "word/numbering.xml", NUMBERING);
		open(file);
		// A progress dialog is shown while loading and is no longer showing once open returns.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

		AbstractWordView view = WordView07.oliveView;
		Document document = view.getDocument();
		// \r marks the w:br line break inside the second paragraph; the two level 0 items count 1
		// and 2, while the level 1 item starts again at 1; the table prints as one row of cells.
		assertEquals("Heading\nRedone\rtwo\n1. first\n1. sub\n2. second\n| c1 | c2 |\n", Start.text(document));
		assertTrue(((TextRun) ((Paragraph) document.blockAt(0)).runAt(0)).isBold());
		TextRun red = (TextRun) ((Paragraph) document.blockAt(1)).runAt(0);
		assertTrue(!red.isBold() && red.isItalic() && red.isUnderlined());
		assertEquals(Color.RED, red.getColor());
		assertEquals(40, (int) red.getFontSize());

		// On the page: heading, the red run's line, the line after the break, three list lines.
		assertEquals(6, view.mTopLevelPage.getLineDrawables().size());
		// Right justification puts the heading's line in the right half of the view.
		assertTrue(view.mTopLevelPage.getLineDrawables().get(0).getBounds().left > view.getWidth() / 2);
		assertTrue(view.mTopLevelPage.getLineDrawables().get(3).isListLine());
		// The table is drawn apart from the page's lines, as a single table drawable.
		assertEquals(1, view.mTopLevelTableDrawables.size());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertTrue(hasColor(bitmap, Color.RED));
	}

	static boolean hasColor(Bitmap bitmap, int color) {
		// Scans every pixel column by column and stops at the first exact match, so only a pixel
		// equal to color counts.
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	@Test
	public void openErrorsShowTheirCodeAndOkClosesTheEditor() throws Exception {
		// No file exists at this path, which gives error 1000.
		WordView07 editor = open(new File(tmp.getRoot(), "missing.docx")).get();
		assertError("The document could not be opened (error 1000)");
		assertTrue(editor.isFinishing());

		// An unclosed w:p makes document.xml unparsable, which gives error 1002.
		editor = open(docx(tmp.newFile("bad.docx"), "<w:p>", "")).get();
		assertError("The document could not be opened (error 1002)");
		assertTrue(editor.isFinishing());
	}

	private static void assertError(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Pressing OK is what finishes the editor, as checked after each call.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
