package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Applies bold, italic, underline, colour and size to the runs between two "paragraph,run,text"
 * cursor positions; a text index of -1 means before the first character. For bold, italic and
 * underline, a flag of 1 sets the attribute, 0 clears it, and -1 leaves it alone. For size and
 * colour, -1 leaves the attribute alone, 1 replaces it with sizeString or colorString, and any
 * other value only removes it.
 */
public class FormatCommand implements Command {

	String para1;
	String para2;
	int bold;
	int italic;
	int underline;
	int size;
	int color;
	String sizeString;
	String colorString;
	Document doc;

	// para1,para2 e.g. "0,1,-1"
	public FormatCommand(String pa1, String pa2, int b, int i, int u, int s,
			int c, String si, String co) {
		para1 = pa1;
		para2 = pa2;
		bold = b;
		italic = i;
		underline = u;
		size = s;
		color = c;
		sizeString = si;
		colorString = co;
		doc = Dom.getInstance().getDoc();
	}

	public boolean canUndo() {
		return false;
	}

	/**
	 * Returns para1 as the new cursor. Exceptions are swallowed and "0,0,-1" is returned, and any
	 * splits or formatting already done stay in place.
	 */
	public String execute() {
		Element body = (Element) doc.getElementsByTagName("w:body").item(0);
		String s = "0,0,-1";
		try {
			format(body, para1, para2);
			s = para1;
		} catch (Exception e) {
		}
		return s;
	}

	public void unexecute() {
	}

	private void format(Node node, String pa1, String pa2) {
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value1 = pa1.split(",");
		String[] value2 = pa2.split(",");
		int wp1 = Integer.parseInt(value1[0]);
		int wp2 = Integer.parseInt(value2[0]);
		if (wp1 == Integer.MIN_VALUE && wp2 == Integer.MAX_VALUE) {
			// whole document selected
			for (int i = 0; i < childs.size(); i++) {
				Element wpElement = (Element) childs.get(i);
				// Only w:p blocks are formatted. Tables are left untouched here and in the loop
				// over middle blocks below.
				if (wpElement.getNodeName().equals("w:p")) {
					List<Node> wrList = CommandUtil.findChildByName(wpElement,
							"w:r");
					for (int j = 0; j < wrList.size(); j++) {
						Element wrElement = (Element) wrList.get(j);
						formatBold(wrElement);
						formatItalic(wrElement);
						formatUnderline(wrElement);
						formatColor(wrElement);
						formatSize(wrElement);
					}
				}
			}

		} else if (wp1 == wp2) {
			// selection within one paragraph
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
					// After the split at wt1, the selected text starts in the new run at wr2+1, so
					// wt2 is rebased on it. For example, "abcdef" with wt1 = 1 and wt2 = 3 splits
					// into "ab" | "cdef". wt2 becomes 3-1-1 = 1, and the second split leaves "cd"
					// as run wr2 to format.
					int result = split(wrElement, wt1);
					if (result == 2) {
						wr2++;
						wt2 = wt2 - wt1 - 1;
					} else if (result == 1) {
						wr1++;
					}
					wrList = CommandUtil.findChildByName(wpElement, "w:r");
					Element wrElement1 = (Element) wrList.get(wr2);
					split(wrElement1, wt2);
					wrList = CommandUtil.findChildByName(wpElement, "w:r");
					Element wrElement2 = (Element) wrList.get(wr2);
					formatBold(wrElement2);
					formatItalic(wrElement2);
					formatUnderline(wrElement2);
					formatColor(wrElement2);
					formatSize(wrElement2);
				} else { // not the same element
					// split the element that contains wt2 and get the run
					// before the wt2
					split((Element) (wrList.get(wr2)), wt2);
					// At -1 the selection ends before run wr2, so that run is left out.
					if (wt2 == -1)
						wr2--;
					// A result of 2 puts the selected tail at wr1+1 and shifts wr2 by one. A
					// result of 1 means run wr1 ends before the selection. A result of 0 means run
					// wr1 lies wholly inside the selection.
					int result = split((Element) (wrList.get(wr1)), wt1);
					if (result == 2) {
						wr1++;
						wr2++;
					} else if (result == 1) {
						wr1++;
					}
					wrList = CommandUtil.findChildByName(wpElement, "w:r");
					// format all the element between wr1 and wr2
					for (int i = wr1; i <= wr2; i++) {
						Element wrElement1 = (Element) wrList.get(i);
						formatBold(wrElement1);
						formatItalic(wrElement1);
						formatUnderline(wrElement1);
						formatColor(wrElement1);
						formatSize(wrElement1);
					}
				}

			}

		} else {
			Element wp1Element = (Element) childs.get(wp1);
			Element wp2Element = (Element) childs.get(wp2);
			List<Node> wrList;
			if (wp1Element.getNodeName().equals("w:p")) {
				int wr1 = Integer.parseInt(value1[1]);
				int wt1 = Integer.parseInt(value1[2]);
				wrList = CommandUtil.findChildByName(wp1Element, "w:r");
				// A paragraph with no runs is skipped, since its run index would be -1.
				if (wrList != null && wrList.size() != 0) {// the paragraph
															// has runs

					int result = split((Element) wrList.get(wr1), wt1);
					// Whether the run was split or already ended at the cursor, formatting starts
					// at the next run. A result of 0 formats run wr1 whole.
					if (result == 2) {
						wr1++;
					} else if (result == 1) {
						wr1++;
					}

					// Format the element behind wr1
					wrList = CommandUtil.findChildByName(wp1Element, "w:r");
					for (int i = wr1; i < wrList.size(); i++) {
						Element wrElement = (Element) wrList.get(i);
						formatBold(wrElement);
						formatItalic(wrElement);
						formatUnderline(wrElement);
						formatColor(wrElement);
						formatSize(wrElement);
					}
				}
			}

			for (int i = wp1 + 1; i < wp2; i++) {
				Element wpElement = (Element) childs.get(i);
				if (wpElement.getNodeName().equals("w:p")) {
					List<Node> wrList1 = CommandUtil.findChildByName(wpElement,
							"w:r");
					for (int j = 0; j < wrList1.size(); j++) {
						Element wrElement = (Element) wrList1.get(j);
						formatBold(wrElement);
						formatItalic(wrElement);
						formatUnderline(wrElement);
						formatColor(wrElement);
						formatSize(wrElement);
					}
				}
			}

			if (wp2Element.getNodeName().equals("w:p")) {
				// get the run form before the wt2
				int wr2 = Integer.parseInt(value2[1]);
				int wt2 = Integer.parseInt(value2[2]);
				wrList = CommandUtil.findChildByName(wp2Element, "w:r");
				if (wrList != null && wrList.size() != 0) {// the paragraph
															// has runs
					// At -1 the selection ends before run wr2, so only the runs before it are
					// formatted; the split at -1 changes nothing.
					if (wt2 == -1)
						wr2--;
					if (wr2 >= 0) {
						// After the split, run wr2 keeps the text up to wt2. The rest moves to
						// wr2+1, outside the loop.
						split((Element) wrList.get(wr2), wt2);
						// format the element between the start and wt2
						wrList = CommandUtil.findChildByName(wp2Element, "w:r");
						for (int i = 0; i <= wr2; i++) {
							Element wrElement = (Element) wrList.get(i);
							formatBold(wrElement);
							formatItalic(wrElement);
							formatUnderline(wrElement);
							formatColor(wrElement);
							formatSize(wrElement);
						}
					}
				}
			}
		}

	}

	/**
	 * Splits the run after character wt. Returns 1 when the run has no w:t or wt is on or past its
	 * last character, and 0 when wt is -1 or lower. Returns 2 after a split, with the tail in a
	 * deep copy inserted right after the run: "hello" with wt = 1 leaves "he" here and "llo" next.
	 */
	private int split(Element wrElement, int wt) {
		int flag;
		Element wpElement = (Element) wrElement.getParentNode();
		NodeList wtList = wrElement.getElementsByTagName("w:t");
		if (wtList == null || wtList.getLength() == 0) { // no text in the
															// element
			flag = 1;
		} else {
			Element wtElement = (Element) wtList.item(0);
			Text txText = (Text) wtElement.getFirstChild();
			// the wt point to the last text , so the run not need to split
			if (wt + 1 >= txText.getLength()) {
				flag = 1;
			} else if (wt + 1 <= 0) {
				flag = 0;
			} else {
				flag = 2;
				// add a new Element and split the nodes
				// clone the run
				Node rNode = wrElement.cloneNode(true);
				Element wrElement2 = (Element) rNode;
				if (wpElement.getLastChild().equals(wrElement)) {
					wpElement.appendChild(wrElement2);
				} else {
					wpElement.insertBefore(wrElement2,
							wrElement.getNextSibling());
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
			}
		}
		return flag;
	}

	/**
	 * Every format method skips runs holding a w:drawing and creates w:rPr when it is missing.
	 * Each method removes at most the first matching property element. The return value is always
	 * true.
	 */
	private boolean formatBold(Element wrElement) {
		if (bold == -1) { // remain bold unchanged
						  // do nothing
		} else {
			if (isDrawElement(wrElement)) {
				// do nothing
			} else {
				List<Node> wrPrList = CommandUtil.findChildByName(wrElement,
						"w:rPr");
				if (wrPrList.size() == 0) { // if there no w;rPr, then create
											// one
					createWrprElement(wrElement);
				}

				Element wrPr = (Element) (CommandUtil.findChildByName(
						wrElement, "w:rPr").get(0));
				// getElementsByTagName searches all descendants of w:rPr, not only its direct
				// children.
				NodeList wbList = wrPr.getElementsByTagName("w:b");
				// set bold
				if (bold == 1) { // the text will be strong
					if (wbList.getLength() == 0) { // if there is no strong
													// label, then add one
						
						wrPr.appendChild(doc.createElement("w:b"));

					}
				} else if (bold == 0) { // set the word not strong
					if (wbList.getLength() != 0)
						wrPr.removeChild(wbList.item(0));
				}
			}
		}
		return true;
	}

	private boolean formatItalic(Element wrElement) {
		if (italic == -1) { // remain italic unchanged
						  // do nothing
		} else {
			if (isDrawElement(wrElement)) {
				// do nothing
			} else {
				List<Node> wrPrList = CommandUtil.findChildByName(wrElement,
						"w:rPr");
				if (wrPrList.size() == 0) { // if there no w;rPr, then create
											// one
					createWrprElement(wrElement);
				}

				Element wrPr = (Element) (CommandUtil.findChildByName(
						wrElement, "w:rPr").get(0));
				NodeList wiList = wrPr.getElementsByTagName("w:i");
				// set italic
				if (italic == 1) { // the text will be italic
					if (wiList.getLength() == 0) { // if there is no italic
													// label, then add one
						wrPr.appendChild(doc.createElement("w:i"));

					}
				} else if (italic == 0) { // set the word not italic
					if (wiList.getLength() != 0)
						wrPr.removeChild(wiList.item(0));
				}
			}
		}
		return true;
	}

	private boolean formatUnderline(Element wrElement) {
		if (underline == -1) { // remain underline unchanged
										// do nothing
		} else {
			if (isDrawElement(wrElement)) {
				// do nothing
			} else {
				List<Node> wrPrList = CommandUtil.findChildByName(wrElement,
						"w:rPr");
				if (wrPrList.size() == 0) { // if there no w;rPr, then create
											// one
					createWrprElement(wrElement);
				}

				Element wrPr = (Element) (CommandUtil.findChildByName(
						wrElement, "w:rPr").get(0));
				NodeList wuList = wrPr.getElementsByTagName("w:u");
				// set underline
				if (underline == 1) { // the text will be underlined
					// An existing w:u is kept as it is, whatever its style, so "single" is written
					// only when there is no underline element yet.
					Element wuElement = doc.createElement("w:u");
					wuElement.setAttribute("w:val", "single");
					if (wuList.getLength() == 0) { // if there is no underline
													// label, then add one
						wrPr.appendChild(wuElement);

					}
				} else if (underline == 0) { // set the word not underlined
					if (wuList.getLength() != 0)
						wrPr.removeChild(wuList.item(0));
				}
			}
		}
		return true;

	}

	private boolean formatSize(Element wrElement) {
		if (size == -1) {
			// do nothing
		} else {
			if (isDrawElement(wrElement)) {
				// do nothing
			} else {
				List<Node> wrPrList = CommandUtil.findChildByName(wrElement,
						"w:rPr");
				if (wrPrList.size() == 0) {// if there no w;rPr, then create one
					createWrprElement(wrElement);
				}
				Element wrPr = (Element) (CommandUtil.findChildByName(
						wrElement, "w:rPr").get(0));
				// Both w:sz and w:szCs get the same value, which is in half-points: "24" is 12 pt.
				// The old ones are removed first, so each appears at most once.
				NodeList wsList = wrPr.getElementsByTagName("w:sz");
				NodeList wscList = wrPr.getElementsByTagName("w:szCs");
				// first remove the old size
				if (wsList.getLength() != 0)
					wrPr.removeChild(wsList.item(0));
				if (wscList.getLength() != 0)
					wrPr.removeChild(wscList.item(0));

				if (size == 1) { // set the size
					Element wsElement = doc.createElement("w:sz");
					wsElement.setAttribute("w:val", sizeString);
					Element wscElement = doc.createElement("w:szCs");
					wscElement.setAttribute("w:val", sizeString);
					wrPr.appendChild(wsElement);
					wrPr.appendChild(wscElement);
				}
			}
		}
		return true;
	}

	private boolean formatColor(Element wrElement) {
		if (color == -1) {
			// do nothing
		} else {
			if (isDrawElement(wrElement)) {
				// do nothing
			} else {
				List<Node> wrPrList = CommandUtil.findChildByName(wrElement,
						"w:rPr");
				if (wrPrList.size() == 0) {// if there no w;rPr, then create one
					createWrprElement(wrElement);
				}
				Element wrPr = (Element) (CommandUtil.findChildByName(
						wrElement, "w:rPr").get(0));
				NodeList wcList = wrPr.getElementsByTagName("w:color");

				// first remove the old color
				if (wcList.getLength() != 0)
					wrPr.removeChild(wcList.item(0));

				if (color == 1) { // set the color
					Element wcElement = doc.createElement("w:color");
					wcElement.setAttribute("w:val", colorString);
					wrPr.appendChild(wcElement);
				}
			}
		}
		return true;
	}

	/**
	 * w:rPr goes in as the run's first child, the position WordprocessingML requires. It starts
	 * out holding a w:rFonts with an eastAsia hint.
	 */
	private boolean createWrprElement(Element wrElement) {
		Element wrPrElement = doc.createElement("w:rPr");
		wrElement.insertBefore(wrPrElement, wrElement.getFirstChild());
		Element wrFont = doc.createElement("w:rFonts");
		wrFont.setAttribute("w:hint", "eastAsia");
		wrPrElement.appendChild(wrFont);
		return true;

	}

	/**
	 * True if any w:drawing appears anywhere below the run.
	 */
	private boolean isDrawElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:drawing");
		boolean flag;
		if (wdList == null || wdList.getLength() == 0)
			flag = false;
		else
			flag = true;
		return flag;
	}

}
