package org.dom4j.io;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Stand-in for the XPP3-based DOM reader that word/util/DOMParser uses; no published package
 * holds it. It hands the parsing on to the platform's javax.xml parser, without namespace
 * processing, so element and attribute names keep their prefixes ("w:p", "w:val").
 */
public class XPP3DOMReader {
	public Document parseDocument(InputStream inputStream) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
	}
}
