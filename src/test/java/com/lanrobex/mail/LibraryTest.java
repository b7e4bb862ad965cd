/*
 * Builds documents and pictures in memory and checks the library calls the mail app makes:
 * DocxGenerate turning a .docx into HTML, PictureService decoding and unpacking picture data,
 * ColorChip drawing its shape, and FileUtil mapping file names to types, folders and extensions.
 * Each test stands alone, and only docxToHtml writes a file, into a TemporaryFolder that JUnit
 * removes afterwards. Robolectric's native graphics mode lets real bitmaps be compressed, decoded
 * and drawn.
 */
package com.lanrobex.mail;

import static com.lanrobex.mail.TestDocs.NS;
import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.item;
import static com.lanrobex.mail.TestDocs.p;
import static com.lanrobex.mail.TestDocs.solidPicture;
import static com.lanrobex.mail.TestDocs.table;
import static com.lanrobex.mail.TestDocs.wordPicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

import com.lanrobex.mail.picture.GlobalPicture;
import com.lanrobex.mail.picture.PictureService;
import com.lanrobex.mail.view.ColorChip;
import com.lanrobex.mail.word07.util.DocxGenerate;
import com.lanrobex.mail.word07.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The public calls that the mail app makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void docxToHtml() throws Exception {
		// numId 1 points at abstract list 0 (decimal, so ol) and numId 2 at abstract list 1
		// (bullet, so ul); only level 0 is defined for either, yet the expected HTML still nests
		// the level 1 items.
		String numbering = "<w:numbering " + NS + ">"
				+ "<w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\"><w:numFmt w:val=\"decimal\"/></w:lvl></w:abstractNum>"
				+ "<w:abstractNum w:abstractNumId=\"1\"><w:lvl w:ilvl=\"0\"><w:numFmt w:val=\"bullet\"/></w:lvl></w:abstractNum>"
				+ "<w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num><w:num w:numId=\"2\"><w:abstractNumId w:val=\"1\"/></w:num>"
				+ "</w:numbering>";
		// The body mixes a plain paragraph, a Word-style picture, lists that switch type and
		// level, a fully formatted run with escaped text, a table nested in a table, and a list
		// item after the table.
		String body = p("Intro") + "<w:p>" + wordPicture("rId5") + "</w:p>" + item(1, 0, "one") + item(2, 1, "sub") + item(1, 0, "two") + item(2, 0, "dot") + item(2, 1, "deep")
				+ "<w:p><w:r><w:rPr><w:rFonts w:ascii=\"Arial\"/><w:b/><w:i/><w:u/><w:sz w:val=\"30\"/><w:color w:val=\"FF0000\"/></w:rPr>"
				+ "<w:t>a&lt;b&amp;</w:t></w:r></w:p>"
				+ table(table(p("y")) + p("x")) + item(1, 0, "last");
		// The extra parts are the numbering definitions and the PNG that relationship rId5 points
		// at.
		String html = DocxGenerate.generate(docx(tmp.newFile(), body, "<Relationship Id=\"rId5\" Target=\"media/image5.png\"/>",
				"word/numbering.xml", numbering, "word/media/image5.png", solidPicture(Bitmap.CompressFormat.PNG, Color.BLUE)).getPath());
		// Runs with no w:rPr of their own get this default span: 24px Serif.
		String plain = "<span style=\"size:24px;font-family:Serif;\">";
		// Traced: 'sub' at level 1 opens a nested ul and 'two' closes it; switching from numId 1
		// to 2 closes the ol and opens a ul; the table closes any open list, so 'last' starts a
		// new ol. The formatted run turns w:sz 30 into size:30px and wraps its text in b, then i,
		// then u, keeping the escapes; the picture becomes a cid reference to the file name of the
		// relationship's target.
		assertEquals("<p>" + plain + "Intro</span></p><p><img src =\"cid:image5.png\"></p>"
				+ "<ol><li>" + plain + "one</span></li>"
				+ "<ul><li>" + plain + "sub</span></li>"
				+ "</ul><li>" + plain + "two</span></li>"
				+ "</ol><ul><li>" + plain + "dot</span></li>"
				+ "<ul><li>" + plain + "deep</span></li></ul></ul><p><span style=\"size:30px;font-family:Arial;color:#FF0000;\"><u><i><b>a&lt;b&amp;</b></i></u></span></p>"
				+ "<table bordercolor=\"black\" border=\"1\"><tr><td>"
				+ "<table bordercolor=\"black\" border=\"1\"><tr><td><p>" + plain + "y</span></p></td></tr></table>"
				+ "<p>" + plain + "x</span></p></td></tr></table>"
				+ "<ol><li>" + plain + "last</span></li></ol>", html);
	}

	@Test
	public void pictureDataDecodesJpegAndPngAtHalfSizeAndRefusesOthers() {
		// The 40 x 20 picture must come back 20 wide, and 10 high in the PNG case, so both formats
		// are decoded at half size; the suffix chooses how the bytes are read.
		GlobalPicture jpeg = new GlobalPicture();
		jpeg.setImgdata(solidPicture(Bitmap.CompressFormat.JPEG, Color.BLUE));
		jpeg.setSuffix(PictureService.JPG);
		assertEquals(20, PictureService.convertToBitmap(jpeg).getWidth());
		Bitmap png = PictureService.convertToBitmap(solidPicture(Bitmap.CompressFormat.PNG, Color.BLUE), PictureService.PNG);
		assertEquals(10, png.getHeight());
		// The EMF suffix gives null even for valid PNG bytes, and bytes that are no picture give
		// null as well.
		assertNull(PictureService.convertToBitmap(solidPicture(Bitmap.CompressFormat.PNG, Color.BLUE), PictureService.EMF));
		assertNull(PictureService.convertToBitmap("no picture".getBytes(), PictureService.PNG));
	}

	@Test
	public void imageDataIsReadAsItIsOrInflatedFromByte33() throws Exception {
		// Bytes without the prefix must come back unchanged.
		byte[] data = "picture bytes, picture bytes, picture bytes".getBytes();
		assertArrayEquals(data, PictureService.getImgData(new ByteArrayInputStream(data)));
		// Both levels are tried, and zlib writes a different header for each, so the test covers
		// more than one header.
		for (int level : new int[] { Deflater.BEST_COMPRESSION, Deflater.DEFAULT_COMPRESSION }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A 33-byte prefix, 32 zero bytes and one more, puts the compressed stream at offset
			// 33, where getImgData must find it and inflate it back to the original bytes.
			out.write(new byte[32]);
			out.write(0xFE);
			DeflaterOutputStream zlib = new DeflaterOutputStream(out, new Deflater(level));
			zlib.write(data);
			zlib.close();
			assertArrayEquals(data, PictureService.getImgData(new ByteArrayInputStream(out.toByteArray())));
		}
	}

	@Test
	public void colorChipFillsItsShapeWithItsColour() {
		// Centre pixel magenta and bottom-right corner transparent: the shape fills its middle but
		// not the corner of its 20 x 20 bounds.
		ShapeDrawable chip = new ColorChip(Color.MAGENTA).drawable();
		chip.setBounds(0, 0, 20, 20);
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		chip.draw(new Canvas(bitmap));
		assertEquals(Color.MAGENTA, bitmap.getPixel(10, 10));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(19, 19));
	}

	@Test
	public void fileTypesFoldersAndExtensions() {
		// Parallel arrays: index i gives a name, the type getExtension returns for it, and the
		// folder and extension string that type maps back to; a.pdf is unknown and maps to null
		// both ways.
		String[] names = { "a.doc", "a.docx", "a.xls", "a.xlsx", "a.ppt", "a.pptx", "a.chm", "a.pdf" };
		int[] types = { FileUtil.DOC, FileUtil.DOCX, FileUtil.XLS, FileUtil.XLSX, FileUtil.PPT, FileUtil.PPTX, FileUtil.CHM,
				FileUtil.UNKNOW };
		String[] folders = { FileUtil.DOC_PATH, FileUtil.DOCX_PATH, FileUtil.XLS_PATH, FileUtil.XLSX_PATH, "temp/ppt/",
				FileUtil.PPTX_PATH, FileUtil.CHM_PATH, null };
		String[] extensions = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "chm", null };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], types[i], FileUtil.getExtension(names[i]));
			assertEquals(names[i], folders[i], FileUtil.getPathByExtension(types[i]));
			assertEquals(names[i], extensions[i], FileUtil.getExtensionString(types[i]));
		}
	}
}
