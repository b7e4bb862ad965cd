/*
 * Checks how pictures in a document are loaded, drawn, exported to HTML and inserted at the caret.
 * Each test writes a .docx that holds a solid green PNG as a media part and opens it. It then
 * finds the picture's pixels by counting GREEN inside the bounds of its drawable in a rendered
 * view. picture builds a minimal drawing run that names its image by a relationship id, while
 * wordPicture gives the markup as Word writes it.
 */
package com.lanrobex.mail.word.rendering;

import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.open;
import static com.lanrobex.mail.TestDocs.p;
import static com.lanrobex.mail.TestDocs.solidPicture;
import static com.lanrobex.mail.TestDocs.table;
import static com.lanrobex.mail.TestDocs.wordPicture;
import static com.lanrobex.mail.word.rendering.EditorTest.count;
import static com.lanrobex.mail.word.rendering.EditorTest.draw;
import static com.lanrobex.mail.word.rendering.EditorTest.keys;
import static com.lanrobex.mail.word.rendering.EditorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.lanrobex.mail.Start;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.entity.ImageRun;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word07.command.CommandManager;
import com.lanrobex.mail.word07.rendering.WordView;
import com.lanrobex.mail.word07.util.DocxGenerate;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One green both fills the test PNG and is looked for in the drawn pixels.
	 */
	static final int GREEN = Color.rgb(0, 170, 0);

	static String picture(String embed) {
		return "<w:r><w:drawing><w:blip r:embed=\"" + embed + "\"/></w:drawing></w:r>";
	}

	@Test
	public void anEmbeddedPictureShowsAndMissingOnesAreLeftOut() throws Exception {
		String rels = "<Relationship Id=\"rId5\" Target=\"media/image1.png\"/><Relationship Id=\"rId6\" Target=\"media/gone.png\"/>";
		// Only rId5 resolves to a stored image: rId6 points at a media entry the archive lacks and
		// the last id has no relationship, so those two pictures are dropped.
		String body = "<w:p><w:r><w:t>a</w:t><w:br/></w:r>" + picture("rId5") + picture("rId6") + picture("/no/such.png") + "</w:p>";
		open(docx(tmp.newFile(), body, rels, "word/media/image1.png", solidPicture(Bitmap.CompressFormat.PNG, GREEN)));
		WordView view = WordView07.oliveView;

		Paragraph paragraph = (Paragraph) view.getDocument().blockAt(0);
		// The two runs are the text run holding a and the break, then the one picture.
		assertEquals(2, paragraph.getRunCount());
		ImageRun image = (ImageRun) paragraph.runAt(1);
		assertEquals(20, image.getWidth());
		assertEquals(10, image.getHeight());
		// The break puts the picture on the second line, where it is that line's first drawable.
		assertTrue(count(draw(view), view.mTopLevelPage.getLineDrawables().get(1).mDrawables.get(0).getBounds(), GREEN) > 0);
		// The HTML export refers to the image by its file name as a cid link.
		assertTrue(DocxGenerate.generateHTML(view.getDocument()).contains("<img src =\"cid:image1.png\">"));
	}

	@Test
	public void aPictureAsWordWritesItShowsAndTextTypedAfterItIsKept() throws Exception {
		String body = "<w:p><w:r><w:t>left</w:t></w:r>" + wordPicture("rId5") + "<w:r><w:t>right</w:t></w:r></w:p>";
		open(docx(tmp.newFile(), body, "<Relationship Id=\"rId5\" Target=\"media/image5.png\"/>", "word/media/image5.png", solidPicture(Bitmap.CompressFormat.PNG, GREEN)));
		WordView view = WordView07.oliveView;

		assertEquals("left[picture]right\n", Start.text(view.getDocument()));
		assertEquals(20, ((ImageRun) ((Paragraph) view.getDocument().blockAt(0)).runAt(1)).getWidth());
		// Run 1 is the picture and index 0 is just after it, so the typed x goes between the
		// picture and "right".
		view.resetCaretLocation("0,1,0");
		keys(view, KeyEvent.KEYCODE_X);
		assertEquals("left[picture]xright\n", text(view));
	}

	@Test
	public void insertImagePutsThePictureAtTheCaret() throws Exception {
		File png = tmp.newFile("pic.png");
		Files.write(png.toPath(), solidPicture(Bitmap.CompressFormat.PNG, GREEN));
		open(docx(tmp.newFile(), p("intro") + table(p("cell")) + p("abcd") + p("efgh"), ""));
		WordView view = WordView07.oliveView;

		// A location with only block and run leaves the text unchanged.
		view.resetCaretLocation(CommandManager.insertImage("2,1", png.getPath()));
		assertEquals("intro\n| cell |\nabcd\nefgh\n", Start.text(view.getDocument()));
		// After b in abcd the run splits around the picture, and the returned caret sits on the
		// picture's run, index 1.
		view.resetCaretLocation(CommandManager.insertImage("2,0,1", png.getPath()));
		assertEquals("intro\n| cell |\nab[picture]cd\nefgh\n", Start.text(view.getDocument()));
		assertEquals(1, view.getCaret().getRunIndex());
		// Inserting at the start of the picture's run puts xy in a new run before it, with the
		// caret after y.
		assertEquals("2,1,1", CommandManager.insert("2,1,-1", "xy"));
		// At the start of efgh the picture becomes run 0 and the caret is placed just after it.
		assertEquals("3,0,0", CommandManager.insertImage("3,0,-1", png.getPath()));
		// These two edits went through CommandManager directly, so the page is rebuilt before its
		// drawables are read.
		view.updatePage(true);
		assertEquals("intro\n| cell |\nabxy[picture]cd\n[picture]efgh\n", Start.text(view.getDocument()));
		LineDrawable line = view.mTopLevelPage.getLineDrawables().get(1);
		assertTrue(line.mDrawables.get(2) instanceof InlineImageDrawable);
		assertTrue(count(draw(view), line.mDrawables.get(2).getBounds(), GREEN) > 0);
	}
}
