/*
 * Joins the paragraph at p with the preceding body child when that child is a paragraph, and
 * returns the cursor location at the join in the same "p,r,i" form. Runs are deep-cloned and
 * appended to the previous paragraph, then the whole paragraph at p is removed, so its non-run
 * children go with it. When the previous child is a table, the document is untouched and the
 * location comes back as given.
 */
package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DeleteEnterCommand implements Command {

	String para;
	Document doc;

	public DeleteEnterCommand(String pa) {
		para = pa;
		this.doc = Dom.getInstance().getDoc();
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
			s = delete(body, para);
		} catch (Exception e) {
		}
		return s;
	}

	private String delete(Node node, String para) {
		String result = "";

		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]);
			Element wpElement = (Element) childs.get(wp);
			// At p = 0 there is no previous child, so get(-1) throws and execute returns "0,0,-1".
			Element wpPre = (Element) childs.get(wp - 1);
			if(wpPre.getNodeName().equals("w:p")){

			List<Node> preList = CommandUtil.findChildByName(wpPre, "w:r");
			List<Node> wrList = CommandUtil.findChildByName(wpElement, "w:r");
			// The cursor is computed before the runs move. It goes to the end of the previous
			// paragraph's last run; failing that, before the first moved run; failing that, to an
			// empty paragraph. Example: previous "ab" and current "cd" at "3,0,-1" gives "2,0,1",
			// and "cd" then becomes run 1 of paragraph 2.
			if (preList != null && preList.size() != 0) {
				Element wrElement = (Element) preList.get(preList.size() - 1);
				if (!isTextElement(wrElement)) {
					result = (wp - 1) + "," + (preList.size() - 1) + "," + 0;
				} else {
					Element wtElement = (Element) wrElement.getElementsByTagName("w:t").item(0);
					Text textNode = (Text) wtElement.getFirstChild();
					result = (wp - 1) + "," + (preList.size() - 1) + "," + (textNode.getLength() - 1);
				}
			} else if (wrList != null && wrList.size() != 0) {
				result = (wp - 1) + "," + 0 + "," + (-1);

			} else {
				result = (wp - 1) + "," + (-1) + "," + (-1);

			}

			if (wrList != null && wrList.size() != 0) {
				for (int i = 0; i < wrList.size(); i++) {
					Node tempElement = wrList.get(i).cloneNode(true);
					wpPre.appendChild(tempElement);
				}
			}
			node.removeChild(wpElement);
			}else{
				result = wp + "," + wr + "," + index;
			}
		} else {
			result = para;
		}
		return result;
	}

	@Override
	public void unexecute() {
	}

	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		if (wdList != null && wdList.getLength() != 0) {
			return true;
		}
		return false;
	}

}
