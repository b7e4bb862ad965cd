/*
 * Splits the paragraph at the cursor wp,wr,index into two, where wp counts the body's w:p and
 * w:tbl blocks and the stored index is raised by one before use as a text offset. A deep copy of
 * the paragraph goes right after it, then both are trimmed around run wr. The result puts the
 * cursor at the start of the new paragraph, and any exception yields 0,0,-1.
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

public class InsertEnterCommand implements Command {
	String para;
	Document doc;

	public InsertEnterCommand(String paragraph) {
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
			s = insert(body, para);
		} catch (Exception e) {
		}
		return s;
	}

	private String insert(Node node, String para) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		String s = null;
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]) + 1;
			Log.e("", "" + wp + "//" + wr + "//" + index);
			// wp -2 selects the last block of the body.
			if (wp == -2) {
				wp = childs.size() - 1;
			}
			Element paragraph1 = (Element) childs.get(wp);
			Element paragraph2 = (Element) paragraph1.cloneNode(true);
			// The copy must sit directly after the original, so it is appended when the original
			// is the body's last child.
			if (node.getLastChild().equals(paragraph1)) {
				node.appendChild(paragraph2);
			} else {
				node.insertBefore(paragraph2, paragraph1.getNextSibling());
			}
			// A negative wr skips all trimming, so the new paragraph is a full copy of the
			// original.
			if (wr >= 0) {
				List<Node> nodeList1 = CommandUtil.findChildByName(paragraph1, "w:r");
				List<Node> nodeList2 = CommandUtil.findChildByName(paragraph2, "w:r");

				Element wr1 = (Element) nodeList1.get(wr);
				Element wr2 = (Element) nodeList2.get(wr);

				// Both run lists were taken before any removal, so their indices still name the
				// same runs while these loops delete them.
				int i = wr + 1;
				while (i < nodeList1.size()) {
					paragraph1.removeChild(nodeList1.get(i));
					i++;
				}
				i = wr - 1;
				while (i >= 0) {
					paragraph2.removeChild(nodeList2.get(i));
					i--;
				}

				// For run text "hello" with stored index 1, index is 2, so "he" stays in the first
				// paragraph and "llo" goes to the second; a half with empty text loses its run.
				if (isTextElement(wr1)) {

					Element wt1 = (Element) wr1.getElementsByTagName("w:t").item(0);
					Element wt2 = (Element) wr2.getElementsByTagName("w:t").item(0);
					Text tx1 = (Text) wt1.getFirstChild();
					Text tx2 = (Text) wt2.getFirstChild();
					String wrText = tx1.getData();
					String wrText1 = wrText.substring(0, index);
					String wrText2 = wrText.substring(index);

					if (wrText1.equals("")) {
						paragraph1.removeChild(wr1);
					} else {
						tx1.setData(wrText1);
					}

					if (wrText2.equals("")) {
						paragraph2.removeChild(wr2);
					} else {
						tx2.setData(wrText2);
					}

				} else {
					// A run without w:t stays only in the first paragraph when index is 1 (cursor
					// after it), otherwise it moves wholly to the second.
					if (index == 1) { // delete wr2
						paragraph2.removeChild(wr2);
					} else {
						paragraph1.removeChild(wr1);
					}
				}
			}

			List<Node> nodeList2 = CommandUtil.findChildByName(paragraph2, "w:r");
			// Run field -1 marks a new paragraph without runs; otherwise the cursor goes before
			// the first character of run 0.
			if (nodeList2 != null && nodeList2.size() != 0) {
				s = (wp + 1) + "," + 0 + "," + -1;
			} else {
				s = (wp + 1) + "," + -1 + "," + -1;
			}
		} else {
			s = para;
		}
		return s;
	}

	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		if (wdList != null && wdList.getLength() != 0)
			return true;
		else
			return false;
	}

	@Override
	public void unexecute() {

	}

}
