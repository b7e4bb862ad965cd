/*
 * Parses an XML stream into a W3C DOM Document with an XPP3DOMReader, and any read or parse
 * exception reaches the caller.
 */
package com.lanrobex.mail.word.util;

import java.io.InputStream;

import org.dom4j.io.XPP3DOMReader;
import org.w3c.dom.Document;

public class DOMParser {
	public static Document parse(InputStream inputStream) throws Exception{
		XPP3DOMReader reader = new XPP3DOMReader();
		return reader.parseDocument(inputStream);
	}
}
