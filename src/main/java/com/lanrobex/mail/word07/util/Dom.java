/*
 * Opens a .docx zip file and keeps the parsed DOM trees for its main document, its relationships
 * and, if present, its numbering, plus a style map built by DomInput07.extractStyles. One static
 * instance is shared. createDocument builds a new one, makes it current, and only then closes the
 * previous instance's zip file. canOpen is a separate size check that reads only the zip
 * directory.
 */
package com.lanrobex.mail.word07.util;

import android.util.Log;

import com.lanrobex.mail.word.util.DOMParser;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;

public class Dom {
	private String filename;
	private Document doc;
	private Document doc_rel;
	/**
	 * Kept open after construction for later reads through getDocZipFile; it is closed when a
	 * later createDocument replaces this instance.
	 */
	private ZipFile doc_zipFile;
	private Document doc_num;
	/**
	 * Stays null when the file has no word/styles.xml.
	 */
	private HashMap<String, Style> styleMap;

	public HashMap<String, Style> getStyleMap() {
		return styleMap;
	}

	private static Dom instance;

	/**
	 * The main document and its relationships are required: if either entry is missing,
	 * getInputStream receives null and throws. Numbering and styles are optional.
	 */
	private Dom(String filename) throws Exception {
		File file = new File(filename);
		ZipFile zipFile = new ZipFile(file);
		ZipEntry zeRels = zipFile.getEntry("word/_rels/document.xml.rels");
		ZipEntry zeNum = zipFile.getEntry("word/numbering.xml");// 获取列表内容
		ZipEntry wd = zipFile.getEntry("word/document.xml");
		ZipEntry zeStyle = zipFile.getEntry("word/styles.xml");
		InputStream wdInputStream = zipFile.getInputStream(wd);
		InputStream relsInputStream = zipFile.getInputStream(zeRels);
		Document doc = DOMParser.parse(wdInputStream);
		Document doc_rels = DOMParser.parse(relsInputStream);
		Document doc_num = null;
		if (zeNum != null) {
			doc_num = DOMParser.parse(zipFile.getInputStream(zeNum));
		}
		if (zeStyle != null) {
			Document doc_style = DOMParser.parse(zipFile.getInputStream(zeStyle));
			styleMap = DomInput07.extractStyles(doc_style);
		}
		// normalize merges adjacent text nodes, so each run of text is read as a single node.
		doc.normalize();
		doc_rels.normalize();

		this.filename = filename;
		this.doc = doc;
		this.doc_rel = doc_rels;
		this.doc_zipFile = zipFile;
		this.doc_num = doc_num;
	}

	public String getFilename() {
		return filename;
	}

	public Document getDoc() {
		return doc;
	}

	public Document getDocRel() {
		return doc_rel;
	}

	public Document getDocNum() {
		return doc_num;
	}

	public ZipFile getDocZipFile() {
		return doc_zipFile;
	}

	/**
	 * Adds up the uncompressed sizes of the four XML parts and of every entry under word/media,
	 * and refuses anything above 1,400,000 bytes. For example, 900,000 bytes of XML plus 600,000
	 * of media gives 1,500,000, so it returns false. A file that cannot be read as a zip also
	 * returns false.
	 */
	public static boolean canOpen(String filename) {
		File file = new File(filename);
		try {
			long totalsize = 0;
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> en = zipFile.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();

				if (ze.getName().equals("word/_rels/document.xml.rels"))
					totalsize += ze.getSize();
				if (ze.getName().equals("word/numbering.xml"))
					totalsize += ze.getSize();
				if (ze.getName().equals("word/document.xml"))
					totalsize += ze.getSize();
				if (ze.getName().equals("word/styles.xml"))
					totalsize += ze.getSize();
				if (ze.getName().startsWith("word/media")) {
					Log.e("Dom file size", "" + totalsize);
					totalsize += ze.getSize();
				}
			}
			zipFile.close();

			// 这个值可以修改
			Log.e("Dom file size", "" + totalsize);
			if (totalsize > 1400000)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean createDocument(String filename) {
		try {
			// If this constructor fails, the previous instance stays current.
			Dom instanceDocument = new Dom(filename);
			Dom previous = instance;
			instance = instanceDocument;
			if (previous != null)
				previous.doc_zipFile.close();
			return true;
		} catch (Exception e) {
			Log.e("Dom", "createDocument", e);
			return false;
		} catch (OutOfMemoryError e) {
			Log.e("Dom", "createDocument", e);
			return false;
		}
	}

	/**
	 * Null until createDocument has succeeded at least once.
	 */
	public static Dom getInstance() {
		return instance;
	}

}
