/*
 * Inserts a string at the cursor wp,wr,index of the body and returns a cursor on the last inserted
 * character. The stored index names the character before the cursor, -1 meaning the run's start,
 * and is raised by one to get the DOM offset. Depending on the run under the cursor, the string is
 * spliced into its w:t, put in a new run beside an image run, or put in a new run after a run that
 * has no text. New runs carry w:rFonts with hint eastAsia, and any exception yields 0,0,-1.
 */
package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/*
 * This class is used to insert a string to the paragraph from the position that specified by para.	
 */
public class InsertStringCommand implements Command {
	private String str;
	private String para;
	private Document doc;

	/**
	 * paragraph is the cursor position in the pattern of wp,wr,index
	 * text is the inserted string. 
	 * */
	public InsertStringCommand(String paragraph, String text) {
		str = text;
		para = paragraph;
		doc = Dom.getInstance().getDoc();
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public String execute() {
		String s = "0,0,-1";
		try {
			Element body = (Element) doc.getElementsByTagName("w:body").item(0);
			s = insert(body, para, str);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * node is the root node, the w:body element for example.
	 * para is the pattern of wp,wr,index,
	 * str is the inserted text string.
	 * */
	private String insert(Node node, String para, String str) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		String s = null;
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]) + 1;
			// wp -2 selects the last block of the body.
			if (wp == -2) {
				wp = childs.size() - 1;
			}
			Element wpElement = (Element) childs.get(wp);
			System.out.println("insert char at:" + wp + "," + wr + "," + index);

			List<Node> wrList = CommandUtil.findChildByName(wpElement, "w:r");

			if (wr == -1) { // -1 indicates that the paragraph is empty
				List<Node> wrPrList = CommandUtil.findChildByName(wpElement, "w:pPr");
				// Paragraph properties are added only when the paragraph has no w:pPr child, so an
				// existing one is left untouched.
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
				Text mText = doc.createTextNode(str);
				wtElement.appendChild(mText);
				// For "abc" the result is wp,0,2, the stored index of the last inserted character.
				s = wp + "," + 0 + "," + (str.length() - 1);
			} else if (index != 1) { // insert into the current run.
				Element wrElement = (Element) wrList.get(wr);
				// An image run cannot hold the text, so the string goes into a new run placed
				// before the image.
				if(isImageElement(wrElement)){
					Element rElement = doc.createElement("w:r");
					Element wrPrElement = doc.createElement("w:rPr");
					rElement.appendChild(wrPrElement);
					Element wrFontsElement = doc.createElement("w:rFonts");
					wrFontsElement.setAttribute("w:hint", "eastAsia");
					wrPrElement.appendChild(wrFontsElement);
					Element wtElement = doc.createElement("w:t");
					rElement.appendChild(wtElement);
					Text mText = doc.createTextNode(str);
					wtElement.appendChild(mText);

					wpElement.insertBefore(rElement, wrElement);
				}
				else{
						Element wtElement = (Element) wrElement.getElementsByTagName("w:t").item(0);
						Text textNode = (Text) wtElement.getFirstChild();
						textNode.insertData(index, str);
				}
				// Text run "hello", stored index 1, string "XY": index 2 gives "heXYllo" and the
				// new stored index 2+2-1 = 3, pointing at "Y".
				s = wp + "," + wr + "," + (str.length() + index - 1);
			} else { // now, index == 1.
				// index 1 comes from stored index 0: after the first character of a text run, or
				// after a run that has no text.
				if (isImageElement((Element) wrList.get(wr))) {
					Element wrElement = doc.createElement("w:r");
					Element wrPrElement = doc.createElement("w:rPr");
					wrElement.appendChild(wrPrElement);
					Element wrFontsElement = doc.createElement("w:rFonts");
					wrFontsElement.setAttribute("w:hint", "eastAsia");
					wrPrElement.appendChild(wrFontsElement);
					Element wtElement = doc.createElement("w:t");
					wrElement.appendChild(wtElement);
					Text mText = doc.createTextNode(str);
					wtElement.appendChild(mText);

					// The new run follows the image, so the cursor moves to run wr+1.
					wpElement.insertBefore(wrElement, ((Element) wrList.get(wr)).getNextSibling());
					s = wp + "," + (wr + 1) + "," + (str.length() - 1);
				} else if (((Element) wrList.get(wr)).getElementsByTagName("w:t").getLength() == 0) {
					Element curWrElement = (Element) wrList.get(wr); // get the current run element.
					// The shallow clone keeps the run's attributes and the deep-cloned w:rPr keeps
					// its formatting for the inserted text.
					Element wrElement = (Element) curWrElement.cloneNode(false); // create a run element.
					Element wrPrElement = (Element) ((Element) curWrElement.getElementsByTagName("w:rPr").item(0)).cloneNode(true); // create the wrPr element.
					if (wpElement.getLastChild() == curWrElement) { // when the current run is the last element, append child.
						wpElement.appendChild(wrElement);
					} else {// insert right after the current run element.
						wpElement.insertBefore(wrElement, ((Element) wrList.get(wr)).getNextSibling());
					}
					wrElement.appendChild(wrPrElement);
					Element wtElement = doc.createElement("w:t");
					wrElement.appendChild(wtElement);
					Text mText = doc.createTextNode(String.valueOf(str));
					wtElement.appendChild(mText);
					s = wp + "," + (wr + 1) + "," + (str.length() - 1);
				} else { // the current run is a text run.
					Element wrElement = (Element) wrList.get(wr);
					Element wtElement = (Element) wrElement.getElementsByTagName("w:t").item(0);
					Text textNode = (Text) wtElement.getFirstChild();
					textNode.insertData(index, str);
					// Same splice as above with index 1: "hello" plus "XY" gives "hXYello" and
					// stored index 2.
					s = wp + "," + wr + "," + (str.length() + index - 1);
				}
			}
		} else {
			s = para;
		}
		return s;
	}

	@Override
	public void unexecute() {
	}

	/**
	 * A run counts as an image when it has any w:blip descendant.
	 */
	private boolean isImageElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:blip");
		if (wdList != null && wdList.getLength() != 0)
			return true;
		else
			return false;
	}
}
