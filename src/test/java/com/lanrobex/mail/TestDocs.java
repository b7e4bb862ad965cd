package com.lanrobex.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanrobex.mail.activity.MessageCompose;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word07.rendering.WordView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Writes small .docx packages for the tests and opens them in the editor. */
public final class TestDocs {
	public static final String NS = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\" "
			+ "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

	/** Paragraph with one plain run per text. */
	public static String p(String... texts) {
		StringBuilder sb = new StringBuilder("<w:p>");
		for (String text : texts)
			sb.append("<w:r><w:t xml:space=\"preserve\">").append(text).append("</w:t></w:r>");
		return sb.append("</w:p>").toString();
	}

	/** A list paragraph at level of list numId, with one run. */
	public static String item(int numId, int level, String text) {
		return "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"" + level + "\"/><w:numId w:val=\"" + numId
				+ "\"/></w:numPr></w:pPr><w:r><w:t>" + text + "</w:t></w:r></w:p>";
	}

	/** A table of one cell holding cellBody. */
	public static String table(String cellBody) {
		return "<w:tbl><w:tr><w:tc><w:tcPr><w:tcW w:w=\"1500\"/></w:tcPr>" + cellBody + "</w:tc></w:tr></w:tbl>";
	}

	/** A solid 40 x 20 picture in color, compressed in format. */
	public static byte[] solidPicture(Bitmap.CompressFormat format, int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	/** A run holding a picture as Word writes it: a:blip with more attributes than r:embed. */
	public static String wordPicture(String embed) {
		return "<w:r><w:rPr><w:noProof/></w:rPr><w:drawing><wp:inline xmlns:wp=\"http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing\">"
				+ "<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:graphicData>"
				+ "<pic:pic xmlns:pic=\"http://schemas.openxmlformats.org/drawingml/2006/picture\"><pic:blipFill>"
				+ "<a:blip cstate=\"print\" r:embed=\"" + embed + "\"/></pic:blipFill></pic:pic></a:graphicData></a:graphic></wp:inline></w:drawing></w:r>";
	}

	/**
	 * A package with document.xml holding body, its relationships (extra Relationship elements in
	 * rels) and further parts given as name, content pairs (String or byte[]).
	 */
	public static File docx(File file, String body, String rels, Object... parts) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			put(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>");
			put(zip, "word/_rels/document.xml.rels",
					"<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" + rels + "</Relationships>");
			put(zip, "word/document.xml", "<w:document " + NS + "><w:body>" + body + "</w:body></w:document>");
			for (int i = 0; i < parts.length; i += 2)
				put(zip, (String) parts[i], parts[i + 1]);
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, Object content) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** Starts the editor on file as the launcher's intent does and waits until it has loaded. */
	public static ActivityController<WordView07> open(File file) throws InterruptedException {
		WordView07.oliveView = null;
		WordView.setZoomIndex(3);
		MessageCompose.mDraftNeedsSaving = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordView07.class);
		intent.putExtra("WORDFILENAME", file.getPath());
		ActivityController<WordView07> controller = Robolectric.buildActivity(WordView07.class, intent).setup();
		waitUntilLoaded(controller.get());
		return controller;
	}

	/** Lets the loader thread finish and the editor show the document or its error dialog. */
	public static void waitUntilLoaded(Activity editor) throws InterruptedException {
		ViewGroup content = editor.findViewById(android.R.id.content);
		for (int i = 0; i < 500 && content.getChildCount() == 0
				&& ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TestDocs() {
	}
}
