package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Inserts one character at the cursor position "wp,wr,index" and returns the new position in the
 * same form. wp counts the w:p and w:tbl children of w:body, wr counts the w:r children of that
 * paragraph, and index is the character the cursor sits after (-1 means before the first).
 */
public class InsertCharCommand implements Command {
	private char ch;
	private String para;
	private Document doc;

	public InsertCharCommand(String paragraph, char character) {
		ch = character;
		para = paragraph;
		doc = Dom.getInstance().getDoc();
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public String execute() {
		// Any failure, such as a malformed position or an offset out of range, is swallowed and
		// this position is returned instead.
		String s = "0,0,-1";
		try {
			Element body = (Element) doc.getElementsByTagName("w:body").item(0);
			s = insert(body, para, ch);
		} catch (Exception e) {
		}
		return s;
	}

	private String insert(Node node, String para, char ch) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		String s = null;
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			// The stored index is the character the cursor follows, so the insert offset is one
			// more. For example "2,1,3" inserts at offset 4 and returns "2,1,4", which puts the
			// cursor on the new character.
			int index = Integer.parseInt(value[2]) + 1;
			System.out.println("insert char at:" + wp + "," + wr + "," + index);
			Element wpElement = (Element) childs.get(wp);

			List<Node> wrList = CommandUtil.findChildByName(wpElement, "w:r");

			// wr -1 marks a paragraph with no runs. A run with an eastAsia font hint is appended,
			// after first adding a matching w:pPr if the paragraph has none.
			if (wr == -1) {
				List<Node> wrPrList = CommandUtil.findChildByName(wpElement, "w:pPr");
				if (wrPrList == null || wrPrList.size() == 0) {
					Element wpPrElement = doc.createElement("w:pPr");
					wpElement.appendChild(wpPrElement);
					Element wrPrElement = doc.createElement("w:rPr");
					wpPrElement.appendChild(wrPrElement);
					Element wrFontsElement = doc.createElement("w:rFonts");
					wrFontsElement.setAttribute("w:hint", "eastAsia");
					wrPrElement.appendChild(wrFontsElement);
				}
				Element wrElement = doc.createElement("w:r");
				wpElement.appendChild(wrElement);
				Element wrPrElement = doc.createElement("w:rPr");
				wrElement.appendChild(wrPrElement);
				Element wrFontsElement = doc.createElement("w:rFonts");
				wrFontsElement.setAttribute("w:hint", "eastAsia");
				wrPrElement.appendChild(wrFontsElement);
				Element wtElement = doc.createElement("w:t");
				wrElement.appendChild(wtElement);
				Text mText = doc.createTextNode(String.valueOf(ch));
				wtElement.appendChild(mText);
				// The new run is run 0 because the paragraph had no runs before it.
				s = wp + "," + 0 + "," + 0;
			} else if (((Element) wrList.get(wr)).getElementsByTagName("w:t").getLength() != 0) {
				// insert the character into the text of the current run.
				Element wrElement = (Element) wrList.get(wr);
				Element wtElement = (Element) wrElement.getElementsByTagName("w:t").item(0);
				Text textNode = (Text) wtElement.getFirstChild();
				textNode.insertData(index, String.valueOf(ch));
				s = wp + "," + wr + "," + index;
			} else { // the current run has no text.
				// Stored index 0 on a run without w:t means the cursor is after that run, and -1
				// before it. The character goes into a new run right after it (or before it),
				// taking the run's attributes from the shallow clone and its formatting from the
				// deep-cloned w:rPr.
				Element curWrElement = (Element) wrList.get(wr); // get the
																	// current
																	// run
																	// element.
				Element wrElement = (Element) curWrElement.cloneNode(false); // create
																				// a
																				// run
																				// element.
				Element wrPrElement = (Element) ((Element) curWrElement.getElementsByTagName(
						"w:rPr").item(0)).cloneNode(true); // create the wrPr
															// element.
				if (index == 0) { // before the current run
					wpElement.insertBefore(wrElement, curWrElement);
				} else if (wpElement.getLastChild() == curWrElement) { // when the
																// current run
																// is the last
																// element,
																// append child.
					wpElement.appendChild(wrElement);
				} else {
					// insert right after the current run element.
					wpElement.insertBefore(wrElement, ((Element) wrList.get(wr)).getNextSibling());
				}
				wrElement.appendChild(wrPrElement);
				Element wtElement = doc.createElement("w:t");
				wrElement.appendChild(wtElement);
				Text mText = doc.createTextNode(String.valueOf(ch));
				wtElement.appendChild(mText);
				s = wp + "," + (index == 0 ? wr : wr + 1) + "," + "0";
			}
		} else {
			s = para;
		}
		return s;
	}

	@Override
	public void unexecute() {
	}

}
