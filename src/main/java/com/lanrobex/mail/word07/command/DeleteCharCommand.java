/*
 * Deletes one character, or a whole run, from the shared document and returns where the cursor
 * should go. Locations are strings "p,r,i". p indexes the body's paragraph and table children
 * together, and r indexes the paragraph's direct runs. i is the character just before the cursor
 * in the run's first text element, with -1 meaning before its first character. The document comes
 * from the Dom singleton at construction, and execute swallows any exception and returns "0,0,-1".
 */
package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class DeleteCharCommand implements Command {

	private String para;
	private Document doc;

	public DeleteCharCommand(String pa) {
		para = pa;
		this.doc = Dom.getInstance().getDoc();
	}

	public boolean canUndo() {
		return false;
	}

	public String execute() {
		String s = "0,0,-1";
		try {

			Element body = (Element) doc.getElementsByTagName("w:body").item(0);
			s = delete(body, para);
		} catch (Exception ex) {
		}

		return s;
	}

	private String delete(Node node, String para) {
		String s = "0,0,-1";
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		// Anything other than three fields is returned unchanged, with no edit.
		String[] value = para.split(",");
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]);
			Element wpElement = (Element) childs.get(wp);
			List<Node> wrList = CommandUtil.findChildByName(wpElement, "w:r");
			if (wrList != null && wrList.size() != 0) {
				Element wrElement = (Element) wrList.get(wr);
				NodeList wdList = wrElement.getElementsByTagName("w:t");
				if (wdList != null && wdList.getLength() != 0) {
					Element wtElement = (Element) wdList.item(0);
					Text textNode = (Text) wtElement.getFirstChild();
					// Deleting a run's only character removes the whole run. The cursor then goes
					// to the start of the paragraph if r was 0, otherwise to the end of the
					// previous run. Example: runs "ab" and "c" at "0,1,0" removes "c" and returns
					// "0,0,1".
					if (textNode.getLength() == 1 && index == 0) {
						wpElement.removeChild(wrElement);
						wrList = CommandUtil.findChildByName(wpElement, "w:r");
						if (wr == 0) {
							if (wrList != null && wrList.size() != 0) {
								s = wp + "," + 0 + "," + (-1);
							} else {
								s = wp + "," + (-1) + "," + (-1);
							}

						} else {
							Element wrPre = (Element) wrList.get(wr - 1);
							// A previous run without a w:t element gets offset 0.
							if (!isTextElement(wrPre)) {
								s = wp + "," + (wr - 1) + "," + 0;
							} else {
								Element wtPre = (Element) wrPre.getElementsByTagName("w:t").item(0);
								Text textPre = (Text) wtPre.getFirstChild();
								s = wp + "," + (wr - 1) + "," + (textPre.getLength() - 1);
							}
						}
					} else {
						// Otherwise the character at i is removed: from "abc" at "0,0,2" the 'c'
						// goes and "0,0,1" is returned. Removing index 0 moves the cursor by the
						// same rules as removing a run.
						textNode.deleteData(index, 1);
						if (index == 0) {
							wrList = CommandUtil.findChildByName(wpElement, "w:r");
							if (wr == 0) {
								if (wrList != null && wrList.size() != 0) {
									s = wp + "," + 0 + "," + (-1);
								} else {
									s = wp + "," + (-1) + "," + (-1);
								}
							} else {
								Element wrPre = (Element) wrList.get(wr - 1);
								if (!isTextElement(wrPre)) {
									s = wp + "," + (wr - 1) + "," + 0;
								} else {
									Element wtPre = (Element) wrPre.getElementsByTagName("w:t").item(0);
									Text textPre = (Text) wtPre.getFirstChild();
									s = wp + "," + (wr - 1) + "," + (textPre.getLength() - 1);
								}
							}
						} else {
							s = wp + "," + wr + "," + (index - 1);
						}
					}
				} else {
					// A run with no w:t is removed outright, and the cursor follows the same
					// rules.
					wpElement.removeChild(wrElement);
					wrList = CommandUtil.findChildByName(wpElement, "w:r");
					if (wr == 0) {
						if (wrList != null && wrList.size() != 0) {
							s = wp + "," + 0 + "," + (-1);
						} else {
							s = wp + "," + (-1) + "," + (-1);
						}
					} else {
						Element wrPre = (Element) wrList.get(wr - 1);
						if (!isTextElement(wrPre)) {
							s = wp + "," + (wr - 1) + "," + 0;
						} else {
							Element wtPre = (Element) wrPre.getElementsByTagName("w:t").item(0);
							Text textPre = (Text) wtPre.getFirstChild();
							s = wp + "," + (wr - 1) + "," + (textPre.getLength() - 1);
						}
					}
				}
			} else {
				// A body child with no direct runs is left unchanged.
				s = wp + "," + (-1) + "," + (-1);
			}
		} else {
			s = para;
		}
		return s;
	}

	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		if (wdList != null && wdList.getLength() != 0) {
			return true;
		}
		return false;
	}

	public void unexecute() {
	}

}
