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
 * Removes the text between two cursor positions from the shared document. A position is
 * "paragraph,run,text": the index of a w:p or w:tbl under w:body, the index of a w:r in that
 * paragraph, and the index of the last character before the cursor in that run's first w:t. A text
 * index of -1 means the cursor is before the first character.
 */
public class DeleteSelectionCommand implements Command {

	private String para1;
	private String para2;
	private Document doc;

	// para1,para2 e.g. "0,1,-1"
	public DeleteSelectionCommand(String pa1, String pa2) {
		para1 = pa1;
		para2 = pa2;
		doc = Dom.getInstance().getDoc();
	}

	public boolean canUndo() {
		return false;
	}

	/**
	 * Returns the cursor position after the deletion. Any exception is swallowed and "0,0,-1" is
	 * returned, even if the tree was already partly changed.
	 */
	public String execute() {
		Element body = (Element) doc.getElementsByTagName("w:body").item(0);
		String s = "0,0,-1";
		try {
			delete(body, para1, para2);
			s = position(body, para1);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * With a single block left that holds no runs, the cursor goes to "0,-1,-1". If the block at
	 * index wp is a table, the result is "0,0,-1". If it is a paragraph and the text index is not
	 * -1, pa is returned unchanged.
	 */
	private String position(Node node, String pa) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = pa.split(",");
		String s = "0,0,-1";
		if (childs.size() == 1 && CommandUtil.findChildByName(childs.get(0), "w:r").size() == 0) {
			s = "0,-1,-1";
		} else {
			int wp = Integer.parseInt(value[0]);
			int wt = Integer.parseInt(value[2]);
			Element wpElement = (Element) childs.get(wp);
			if (wpElement.getNodeName().equals("w:p")) {
				if (wt == -1) {
					List<Node> wrList = CommandUtil.findChildByName(wpElement,
							"w:r");
					if (wrList.size() == 0) {
						// A run index of -1 marks a paragraph that has no runs.
						s = (new StringBuilder(String.valueOf(wp)))
								.append(",-1,-1").toString();
					} else {
						s = (new StringBuilder(String.valueOf(wp)))
								.append(",0,-1").toString();
					}
				} else {
					s = pa;
				}
			} else {
				s = "0,0,-1";
			}
		}
		return s;
	}

	private void delete(Node node, String pa1, String pa2) {

		// get the childrens of the node
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		// split the parameters
		String[] value1 = pa1.split(",");
		String[] value2 = pa2.split(",");
		// get the paragraph position
		int wp1 = Integer.parseInt(value1[0]);
		int wp2 = Integer.parseInt(value2[0]);
		if (pa1.equals(pa2)) {
			// empty selection, nothing to delete
		} else {
			// Whole-document selection. The first paragraph is kept but stripped of all its
			// children, including its properties. Every other paragraph and every table is
			// removed.
			if (wp1 == Integer.MIN_VALUE && wp2 == Integer.MAX_VALUE) {
				boolean first = true;
				for (int i = 0; i < childs.size(); i++) {
					Element wpElement = (Element) childs.get(i);
					if (wpElement.getNodeName().equals("w:p") && first) {
						NodeList wrList = wpElement.getChildNodes();
						// the child list is live, so remove from the end
						for (int j = wrList.getLength() - 1; j >= 0; j--) {
							Element wrElement = (Element) wrList.item(j);
							wpElement.removeChild(wrElement);
						}
						first = false;
					} else {
						node.removeChild(wpElement);
					}
				}

			} else if (wp1 == wp2) {
				Element wpElement = (Element) childs.get(wp1);
				if (wpElement.getNodeName().equals("w:p")) {
					// get the run position
					int wr1 = Integer.parseInt(value1[1]);
					int wr2 = Integer.parseInt(value2[1]);
					// get the text position
					int wt1 = Integer.parseInt(value1[2]);
					int wt2 = Integer.parseInt(value2[2]);
					List<Node> wrList = CommandUtil.findChildByName(wpElement,
							"w:r");
					if (wr1 == wr2) { // in the same text element
						Element wrElement = (Element) wrList.get(wr1);
						Element wtElement = (Element) wrElement
								.getElementsByTagName("w:t").item(0);
						Text txText = (Text) wtElement.getFirstChild();
						String txStr = txText.getData();
						// Removes characters wt1+1 through wt2. For example, "hello" with wt1 = 1
						// and wt2 = 3 leaves "he" + "o" = "heo".
						if (wt1 == -1 && wt2 == txStr.length() - 1) {
							// delete the whole element
							wpElement.removeChild(wrElement);
						} else if (wt1 == -1 && wt2 < txStr.length() - 1) {
							// the text before cursor is deleted
							txText.setData(txStr.substring(wt2 + 1));
						} else if (wt1 >= 0 && wt2 == txStr.length() - 1) {
							// the text behind cursor is deleted
							txText.setData(txStr.substring(0, wt1 + 1));
						} else {
							// the text between wt1 and wt2 is deleted
							txText.setData(txStr.substring(0, wt1 + 1)
									+ txStr.substring(wt2 + 1));
						}
					} else { // not the same element
						// split the element that contains wt2 and get the run
						// before the wt2
						Element wrElement = (Element) wrList.get(wr2);
						// The later run is split first. Its new piece goes after wr2, so index wr1
						// still names the same run.
						if (!isTextElement(wrElement) && wt2 == 0) {
							// if the wr2 contains no text, and wt2 ==0, then it
							// will not be deleted
						} else {
							split((Element) (wrList.get(wr2)), wt2);
						}
						// split the element that contains wt1 and get the run
						// before the wt1
						wrList = CommandUtil.findChildByName(wpElement, "w:r");
						wrElement = (Element) wrList.get(wr1);
						if (!isTextElement(wrElement) && wt1 == 0) {
							// if the wr1 contains no text, and wt1 ==0, then it
							// will not be deleted, so just increment wr1
							wr1++;
						} else if (split((Element) (wrList.get(wr1)), wt1)) {
							// A successful split keeps the head at wr1 and inserts the tail at
							// wr1+1, which also shifts wr2 by one.
							wr1++;
							wr2++;
						} else {
							// If run wr1 was not split, it is kept whole, unless the start is the
							// very beginning of the paragraph (0,-1).
							if (wr1 == 0 && wt1 == -1) {

							} else {
								wr1++;
							}
						}
						// delete all the elements between wr1 and wr2
						wrList = CommandUtil.findChildByName(wpElement, "w:r");
						// Deletes runs wr1 through wr2 inclusive. Indexes refer to the list
						// fetched after both splits.
						for (int i = wr1; i <= wr2; i++) {
							Element wrElement1 = (Element) wrList.get(i);
							wpElement.removeChild(wrElement1);
						}
					}

				}
			} else {
				Element wp1Element = (Element) childs.get(wp1);
				Element wp2Element = (Element) childs.get(wp2);
				if (wp1Element.getNodeName().equals("w:p")) {
					int wr1 = Integer.parseInt(value1[1]);
					int wt1 = Integer.parseInt(value1[2]);
					// The pair (-1,-1) marks a paragraph with no runs, so nothing is trimmed from
					// it.
					if (wr1 != -1 || wt1 != -1) {
						List<Node> wrList = CommandUtil.findChildByName(
								wp1Element, "w:r");
						Element wrElement = (Element) wrList.get(wr1);
						if (!isTextElement(wrElement) && wt1 == 0) {
							// no text in this run, keep it
							wr1++;
						} else {
							// split
							Element wtElement;
							wtElement = (Element) wrElement.getElementsByTagName("w:t").item(0);
							Text txText = (Text) wtElement.getFirstChild();
							// If the cursor is on or past the run's last character, the whole run
							// is kept. Otherwise the head stays and the tail, now at wr1+1, is
							// removed. With wt1 = -1 the split does nothing, so the whole run
							// goes.
							if(wt1 + 1 < txText.getLength()){
								if(split(wrElement,wt1)){
									wr1++;
								}
							}else{
								wr1++;
							}
						}
						// remove the element behind wr1
						wrList = CommandUtil.findChildByName(wp1Element, "w:r");
						for (int i = wr1; i < wrList.size(); i++) {
							Element wrElement1 = (Element) wrList.get(i);
							wp1Element.removeChild(wrElement1);
						}
					}
				}
				// These indexes come from the list taken before any removal, so they still name
				// the original blocks between the two ends.
				for (int i = wp1 + 1; i < wp2; i++) {
					Element wpElement = (Element) childs.get(i);
					node.removeChild(wpElement);
				}

				if (wp2Element.getNodeName().equals("w:p")) {
					int wr2 = Integer.parseInt(value2[1]);
					int wt2 = Integer.parseInt(value2[2]);
					// A text index of -1 puts the cursor before the paragraph's first character,
					// so no runs are removed from it.
					if (wr2 != -1 && wt2 != -1) {
						List<Node> wrList = CommandUtil.findChildByName(
								wp2Element, "w:r");
						Element wrElement = (Element) wrList.get(wr2);
						if (!isTextElement(wrElement) && wt2 == 0) {
							// delete all element from the start to wt2
							wrList = CommandUtil.findChildByName(wp2Element,
									"w:r");
							for (int i = 0; i <= wr2; i++) {
								Element wrElement1 = (Element) wrList.get(i);
								wp2Element.removeChild(wrElement1);
							}
						} else if (wt2 != -1) {
							Log.e("Location:", "---"+para2+"---");
							// split
							wrList = CommandUtil.findChildByName(wp2Element,
									"w:r");
							Log.e("before:",new StringBuilder(String.valueOf(wrList.size())).toString());
							boolean result = split((Element) wrList.get(wr2),
									wt2);
							Log.e("split result", "" + result);
							// delete all the element that before the wt2

							wrList = CommandUtil.findChildByName(wp2Element,
									"w:r");
							Log.e("after:",new StringBuilder(String.valueOf(wrList.size())).toString());
							// After splitting at wt2, run wr2 holds the text up to the cursor and
							// the rest sits at wr2+1. Runs 0 to wr2 are deleted. If the cursor was
							// at the end of the run, no split happens and the whole run goes.
							for (int i = 0; i <= wr2; i++) {Log.e("i:","i:"+i);
								Element wrElement1 = (Element) wrList.get(i);
								wp2Element.removeChild(wrElement1);
							}
						}
					}
				}
				// Joins the two end paragraphs. The last paragraph's remaining runs are
				// deep-copied into the first, which keeps its own properties, and then the last
				// paragraph is dropped. If either end is a table, the blocks stay apart.
				if (wp1Element.getNodeName().equals("w:p")
						&& wp2Element.getNodeName().equals("w:p")) {
					// append the runs of wp2Element to wp1Element
					List<Node> wrList = CommandUtil.findChildByName(wp2Element,
							"w:r");
					for (int i = 0; i < wrList.size(); i++) {
						Element wrElement = (Element) wrList.get(i);
						Node cNode = wrElement.cloneNode(true);
						Element wrElement1 = (Element) cNode;
						wp1Element.appendChild(wrElement1);
					}
					node.removeChild(wp2Element);
				}
			}
		}
	}

	// split a element from the position by wt
	private boolean split(Element wrElement, int wt) {
		// Splits the run after character wt. For example, "hello" with wt = 1 leaves "he" in this
		// run and "llo" in a deep copy inserted right after it. Returns false and changes nothing
		// when wt is -1 or lower, or when wt is on or past the last character. Only the first
		// child of the first w:t is read.
		boolean flag;
		Element wpElement = (Element) wrElement.getParentNode();
		Element wtElement = (Element) wrElement.getElementsByTagName("w:t")
				.item(0);
		Text txText = (Text) wtElement.getFirstChild();
		if (wt + 1 >= txText.getLength() || wt + 1 <= 0) {
			flag = false;
		} else {
			// add a new Element and split the nodes
			// clone the run
			Node rNode = wrElement.cloneNode(true);
			Element wrElement2 = (Element) rNode;
			if (wpElement.getLastChild().equals(wrElement)) {
				wpElement.appendChild(wrElement2);
			} else {
				wpElement.insertBefore(wrElement2, wrElement.getNextSibling());
			}

			Element wt1 = (Element) (wrElement.getElementsByTagName("w:t")
					.item(0));
			Element wt2 = (Element) (wrElement2.getElementsByTagName("w:t")
					.item(0));
			Text tx1 = (Text) wt1.getFirstChild();
			Text tx2 = (Text) wt2.getFirstChild();
			String wrText = tx1.getData();
			String wrText1 = wrText.substring(0, wt + 1);
			String wrText2 = wrText.substring(wt + 1);
			tx1.setData(wrText1);
			tx2.setData(wrText2);
			flag = true;
		}
		return flag;
	}

	public void unexecute() {
	}

	/**
	 * True when any w:t appears anywhere below the run.
	 */
	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		boolean flag;
		if (wdList == null || wdList.getLength() == 0)
			flag = false;
		else
			flag = true;
		return flag;
	}

}
