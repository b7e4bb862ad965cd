/*
 * Runs the app as a script rather than as a check: copies a sample document to a fixed path,
 * starts the launcher activity, builds the editor from the intent the launcher started, waits for
 * loading, prints the document's text and saves a PNG of the screen. The system properties docx
 * and png override the sample and output paths.
 */
package com.lanrobex.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.demo.MailEditActivity;
import com.lanrobex.mail.word.rendering.entity.Block;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.Table;
import com.lanrobex.mail.word.rendering.entity.TableCell;
import com.lanrobex.mail.word.rendering.entity.TableRow;
import com.lanrobex.mail.word.rendering.entity.TextRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as the system would: the launcher, then the editor on the
 * intent it sends. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		File docx = new File(System.getProperty("docx", "samples/example.docx"));
		File target = new File("/sdcard/example.docx");
		// mkdirs creates the parent folder on a fresh file system, and REPLACE_EXISTING lets
		// repeated runs overwrite the copy.
		target.getParentFile().mkdirs();
		Files.copy(docx.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

		Robolectric.buildActivity(MailEditActivity.class).setup();
		// Robolectric records the intent the launcher sends but does not start that activity, so
		// the intent is taken back and used to build the editor.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(WordView07.class, intent).setup().get();
		TestDocs.waitUntilLoaded(editor);
		View content = editor.findViewById(android.R.id.content);
		System.out.println(text(WordView07.oliveView.getDocument()));

		// The bitmap matches the content view's laid-out size; the quality value 100 has no effect
		// on lossless PNG.
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Flattens a document to text with one line per paragraph: list paragraphs get 'N. ' or '* ',
	 * picture runs show as [picture], and each table row becomes '| cell | cell |', with each
	 * cell's own document flattened recursively and trimmed of its newlines.
	 */
	public static String text(Document document) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<Block> blocks = document.blockIterator(); blocks.hasNext();) {
			Block block = blocks.next();
			if (block instanceof Paragraph) {
				Paragraph p = (Paragraph) block;
				if (p.getListLevel() > 0)
					sb.append(p.isOrdered() ? p.getListNumber() + ". " : "* ");
				for (Run run : p.getAllRuns())
					sb.append(run instanceof TextRun ? ((TextRun) run).getText() : "[picture]");
				sb.append('\n');
			} else {
				for (Iterator<TableRow> rows = ((Table) block).rowIterator(); rows.hasNext();) {
					for (Iterator<TableCell> cells = rows.next().cellIterator(); cells.hasNext();)
						sb.append("| ").append(text(cells.next().getDocument()).trim()).append(' ');
					sb.append("|\n");
				}
			}
		}
		return sb.toString();
	}
}
