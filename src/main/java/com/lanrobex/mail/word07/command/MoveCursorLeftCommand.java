/*
 * Computes the cursor position one step left of wp,wr,index without changing the document. Inside
 * a run the stored index just drops by one; at index 0 the cursor moves to the end of the previous
 * run, and at -1 to the end of the previous paragraph. Unlike the insert commands, an exception is
 * logged and the input cursor is returned unchanged, while a string without three fields gives
 * 0,0,-1.
 */
package com.lanrobex.mail.word07.command;

import android.util.Log;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class is used to move the cursor from a position to its previous 
 * position. 
 */
public class MoveCursorLeftCommand implements Command {
	private String para;
	private Document doc;

	public MoveCursorLeftCommand(String para) {
		this.para = para;
		doc = Dom.getInstance().getDoc();
	}

	@Override
	public String execute() {
		String result;
		try {
			Element body = (Element) doc.getElementsByTagName("w:body").item(0);
			result = move(body, para);
		} catch (Exception e) {
			Log.e("", "", e);
			result = para;
		}
		return result;
	}

	private String move(Node node, String para) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		String s = null;
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]);
			// Index -1 moves to the tail of the previous block only when that block is a w:p; a
			// table leaves the cursor where it is, and block 0 gives the document start.
			if (index == -1) {
				if (wp > 0) {
					Element prePElement = (Element) childs.get(wp - 1);
					if (prePElement.getNodeName().equals("w:p"))
						s = moveToParagraphTail(wp - 1, prePElement);
					else {
						s = para;
					}
				} else {
					s = "0,0,-1";
				}
			} else if (index == 0) {
				Element wpElement = (Element) childs.get(wp);
				// At index 0 of run 0 the cursor moves before the run's first character. Otherwise
				// "2,1,0" with run 0 holding "abc" becomes "2,0,2", after the last character of
				// run 0.
				if (wr == 0) {
					s = wp + "," + 0 + "," + -1;
				} else {
					// This list holds w:r elements at any depth below the paragraph, not only
					// direct children.
					NodeList wrList = wpElement.getElementsByTagName("w:r");
					Element preRElement = (Element) wrList.item(wr - 1);
					if (!isTextElement(preRElement)) {//if preRElement is a image or a format element, new index equals 0.
						s = wp + "," + (wr - 1) + ",0";
					} else {
						Element wtPre = (Element) preRElement.getElementsByTagName("w:t").item(0);
						Text textPre = (Text) wtPre.getFirstChild();
						s = wp + "," + (wr - 1) + "," + (textPre.getLength() - 1);
					}
				}
			} else {
				// Example: "2,1,3" becomes "2,1,2".
				s = wp + "," + wr + "," + (index - 1);
			}
		} else {
			s = "0,0,-1";
		}
		return s;
	}

	/**
	 * Cursor at the end of paragraph wp: after the last character of the last run when it has
	 * text, index 0 after a run without text, or wp,0,-1 when there are no runs.
	 */
	private String moveToParagraphTail(int wp, Element wpElement) {
		NodeList wrList = wpElement.getElementsByTagName("w:r");
		String s;
		if ((wrList == null) || (wrList.getLength() == 0)) {
			s = wp + "," + 0 + "," + -1;
		} else {
			int lastWr = wrList.getLength() - 1;
			Element lastWrElement = (Element) wrList.item(lastWr);
			if (!isTextElement(lastWrElement)) {
				s = wp + "," + lastWr + "," + 0;
			} else {
				Element wtElement = (Element) lastWrElement.getElementsByTagName("w:t").item(0);
				Text wt = (Text) wtElement.getFirstChild();
				s = wp + "," + lastWr + "," + (wt.getLength() - 1);
			}
		}
		return s;
	}

	@Override
	public void unexecute() {
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		if (wdList != null && wdList.getLength() != 0)
			return true;
		else
			return false;
	}

}
