/*
 * Inserts an image run, a w:r holding w:drawing with a w:blip whose r:embed is the given id, at
 * the cursor wp,wr,index of the body. When the cursor is in a run, that run is deep-copied, the
 * image is put between original and copy, and text before the cursor stays in the original while
 * the rest moves to the copy. With wr -1 the image run is appended to the paragraph. Any exception
 * yields 0,0,-1.
 */
package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class InsertImageCommand implements Command {
	private String imageId;
	private String para;
	private Document doc;

	public InsertImageCommand(String paragraph, String id) {
		imageId = id;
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
			s = insertImage(body, para, imageId);
		} catch (Exception e) {
		}
		return s;
	}

	private String insertImage(Node node, String para, String id) {
		// As in the other commands, wp indexes the w:p and w:tbl blocks of the body.
		List<Node> childs = CommandUtil.findChildByName(node, "w:p", "w:tbl");
		String[] value = para.split(",");
		String s = null;
		if (value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wr = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]) + 1;
			Element wpElement = (Element) childs.get(wp);
			System.out.println("insert image at:" + wp + "," + wr + "," + index);

			List<Node> wrList = CommandUtil.findChildByName(wpElement, "w:r");
				if (wr >= 0) {
					Element wr1 = (Element) wrList.get(wr);
					// The deep copy keeps the run's formatting for the text that follows the
					// image.
					Element wr2 = (Element) wr1.cloneNode(true);
					// When wr is the last run, the copy goes to the end of the paragraph.
					if (wrList.size() - 1 == wr) {
						wpElement.appendChild(wr2);
					} else {
						wpElement.insertBefore(wr2, wr1.getNextSibling());
					}

					// 生成图片的r
					Element wrElement = doc.createElement("w:r");
					Element wrPrElement = doc.createElement("w:rPr");
					wrElement.appendChild(wrPrElement);
					Element wrProofElement = doc.createElement("w:noProof");
					wrPrElement.appendChild(wrProofElement);
					Element wdElement = doc.createElement("w:drawing");
					wrElement.appendChild(wdElement);
					Element wblipElement = doc.createElement("w:blip");
					wblipElement.setAttribute("r:embed", id);
					wdElement.appendChild(wblipElement);
					// Placed right after wr1, so when the copy was inserted directly after wr1 the
					// image lands between the two runs.
					wpElement.insertBefore(wrElement, wr1.getNextSibling());
					
					// For text "abcd" with stored index 1, index is 2: wr1 keeps "ab" and wr2 gets
					// "cd". A half with empty text is removed, so stored index -1 leaves only the
					// image followed by wr2.
					if (isTextElement(wr1)) { //文本
						Element wt1 = (Element) wr1.getElementsByTagName("w:t").item(0);
						Element wt2 = (Element) wr2.getElementsByTagName("w:t").item(0);
						Text tx1 = (Text) wt1.getFirstChild();
						Text tx2 = (Text) wt2.getFirstChild();
						String wrText = tx1.getData();
						String wrText1 = wrText.substring(0, index);
						String wrText2 = wrText.substring(index);
						if (wrText1.equals("")) {
							wpElement.removeChild(wr1);
						} else {
							tx1.setData(wrText1);
						}

						if (wrText2.equals("")) {
							wpElement.removeChild(wr2);
						} else {
							tx2.setData(wrText2);
						}
					} else {

						// Run without text: with index 1 (cursor after it) the copy is dropped and
						// the image follows the run; otherwise the original is dropped and the
						// image comes before the copy.
						if (index == 1) { // delete wr2
							wpElement.removeChild(wr2);
						} else {

							wpElement.removeChild(wr1);
						}
					}

				}
			if (wr == -1) { // -1 indicates that the paragraph is empty
				Element rElement = doc.createElement("w:r");
				wpElement.appendChild(rElement);
				Element rPrElement = doc.createElement("w:rPr");
				rElement.appendChild(rPrElement);
				Element rProofElement = doc.createElement("w:noProof");
				rPrElement.appendChild(rProofElement);
				Element dElement = doc.createElement("w:drawing");
				rElement.appendChild(dElement);
				Element blipElement = doc.createElement("w:blip");
				blipElement.setAttribute("r:embed", id);
				dElement.appendChild(blipElement);
			}
			// The cursor goes onto the image run with index 0, meaning just after the image. With
			// wr -1 this is run 0; with the cursor before run wr, that run gave way and the image
			// is run wr.
			s = wp + "," + (wr >= 0 && index == 0 ? wr : wr + 1) + "," + "0";
		} else {
			s = para;
		}
		return s;
	}

	@Override
	public void unexecute() {
	}

	private boolean isTextElement(Element wrElement) {
		NodeList wdList = wrElement.getElementsByTagName("w:t");
		if (wdList != null && wdList.getLength() != 0)
			return true;
		else
			return false;
	}
}
