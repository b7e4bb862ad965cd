/*
 * Turns the WordprocessingML DOM held by the Dom singleton into a rendering tree: a Document whose
 * blocks are Paragraph and Table objects, and whose paragraphs carry TextRun07 and ImageRun runs.
 * getDocument walks the body, extractTable recurses into cells (each cell gets its own Document),
 * and extractParagraph hands each w:r to extractRun, which may call extractImage. Two static maps
 * are shared across calls: highlightColor, and indexInList for list counters, which getDocument
 * resets so numbering starts over for each document. extractStyles builds a styleId-to-Style map
 * of the kind extractParagraph reads through Dom.getStyleMap.
 */
package com.lanrobex.mail.word07.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.ImageRun;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Table;
import com.lanrobex.mail.word.rendering.entity.TableCell;
import com.lanrobex.mail.word.rendering.entity.TableRow;
import com.lanrobex.mail.word.rendering.entity.TextRun;
import com.lanrobex.mail.word07.rendering.entity.TextRun07;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomInput07 {
	
	
	/**
	 * Maps w:highlight names to ARGB ints; initHighlightColor fills it and extractRun reads it to
	 * set a run's background.
	 */
	private static HashMap<String, Integer> highlightColor ;


	/**
	 * Each call rebuilds both static maps and reads only the direct children of the first w:body,
	 * keeping their order, so a body of p, tbl, p gives three blocks in that order; other children
	 * such as w:sectPr are skipped.
	 */
	public static Document getDocument() {
		Document document;
		initHighlightColor();
		// Must be set here before any extractParagraph call, which reads and writes it for list
		// numbers.
		indexInList = new HashMap<String, Integer>();
		document = new Document(null);
		Dom docDom = Dom.getInstance();
		// item(0) is null when the DOM has no w:body, and getChildNodes then throws a
		// NullPointerException.
		NodeList listBlock = docDom.getDoc().getElementsByTagName("w:body").item(0).getChildNodes();
		for (int index = 0; index < listBlock.getLength(); index++) {
			Node node = listBlock.item(index);
			if (node.getNodeName().equals("w:p")) {
				Paragraph paragraph = extractParagraph(node);
				document.addBlock(paragraph);
			}
			if (node.getNodeName().equals("w:tbl")) {
				Table table = extractTable(node);
				document.addBlock(table);
			}

		}

		return document;

	}

	/**
	 * init all highlight text color
	 */
	private static void initHighlightColor() {
		// An existing map is kept; the puts below overwrite the same 15 keys, so repeated calls
		// leave it unchanged.
		if (highlightColor == null) {
			highlightColor = new HashMap<String, Integer>();
		}
		
		highlightColor.put("black", Color.BLACK);
		highlightColor.put("blue", Color.BLUE);
		highlightColor.put("cyan", Color.CYAN);
		// Names with no Color constant are given as explicit hex values.
		highlightColor.put("darkBlue", Color.parseColor("#000080"));
		highlightColor.put("darkCyan", Color.parseColor("#008080"));// dark cyan
		highlightColor.put("darkGray", Color.DKGRAY);
		highlightColor.put("darkGreen", Color.parseColor("#008000"));
		highlightColor.put("darkRed",Color.parseColor("#800000")); // dark red
		highlightColor.put("darkYellow", Color.parseColor("#808000"));
		highlightColor.put("green", Color.GREEN);
		highlightColor.put("lightGray", Color.parseColor("#C0C0C0"));
		highlightColor.put("magenta", Color.MAGENTA);
		highlightColor.put("red", Color.RED);
		highlightColor.put("white", Color.WHITE);
		highlightColor.put("yellow", Color.YELLOW);

	}

	/**
	 * extract table from table node
	 * 
	 * @param tableNode
	 * @return the table object without justifying cell in the the table grid
	 */
	private static Table extractTable(Node tableNode) {
		// Width is the sum of the w:gridCol widths in twips, divided by 15; e.g. columns of 4680
		// and 4680 give 9360 twips, or 624 px. With no w:tblGrid it stays 0.
		int GlobalTableWidth = 0;
		// getElementsByTagName searches all descendants, so the first w:tblGrid in document order
		// is the one used.
		if (((Element) tableNode).getElementsByTagName("w:tblGrid").getLength() != 0) {
			Node tblGrid = ((Element) tableNode).getElementsByTagName("w:tblGrid").item(0);
			NodeList nodeListInTblGrid = tblGrid.getChildNodes();
			for (int index = 0; index < nodeListInTblGrid.getLength(); index++) {
				if (nodeListInTblGrid.item(index).getNodeName().equals("w:gridCol")) {
					GlobalTableWidth += Integer.parseInt(nodeListInTblGrid.item(index).getAttributes()
							.getNamedItem("w:w").getNodeValue());
				}
			}
			// Integer division truncates, so 9370 twips becomes 624 px.
			GlobalTableWidth /= 15; // Twips to Pixel
		}
		Table table = new Table(GlobalTableWidth);
		// Only direct w:tr children are read, so rows of nested tables are not mixed into this
		// table.
		ArrayList<Node> wTrNodeList = getChildNodesByTagName(tableNode, "w:tr");
		for (Node nodeTr : wTrNodeList) {
			TableRow trRow = new TableRow(table);

			ArrayList<Node> nodeTcs = getChildNodesByTagName(nodeTr, "w:tc");
			for (int index = 0; index < nodeTcs.size(); index++) {
				Element nodeTc = (Element) nodeTcs.get(index);
				// This searches descendants as well, so a cell without its own w:tcW but holding a
				// nested table takes that table's first w:tcW.
				Node nodeTcW = nodeTc.getElementsByTagName("w:tcW").item(0);
				// A cell without a width takes an equal share of the grid's width.
				int CellWidthTwips = nodeTcW == null ? GlobalTableWidth * 15 / nodeTcs.size()
						: Integer.parseInt(nodeTcW.getAttributes().getNamedItem("w:w").getNodeValue());
				// Example of the fallback: a 624 px grid and 3 cells give 624 * 15 / 3 = 3120
				// twips, then 208 px.
				int CellWidth = CellWidthTwips / 15; // Twips to Pixel

				TableCell cell = new TableCell(trRow);
				cell.setWidth(CellWidth);

				// The cell's content Document takes the cell as its parent; nested tables are
				// added before paragraphs, so within a cell all tables come first whatever the
				// source order.
				Document document = new Document(cell);

				ArrayList<Node> nodeListInTc = getChildNodesByTagName(nodeTc, "w:tbl");
				for (Node nodeInTc : nodeListInTc) {
					Table table2 = extractTable(nodeInTc);
					document.addBlock(table2);
				}

				nodeListInTc = getChildNodesByTagName(nodeTc, "w:p");
				for (Node nodeInTc : nodeListInTc) {
					Paragraph paragraph = extractParagraph(nodeInTc);
					document.addBlock(paragraph);
				}

				// if there is no paragraph in a cell, we add an empty paragraph.
				if (document.getBlockCount() == 0) {
					Paragraph paragraph = new Paragraph();
					document.addBlock(paragraph);
				}

				cell.setDocument(document);
				trRow.addTableCell(cell);
			}
			table.addRow(trRow);
		}
		return table;
	}

	/**
	 * get all child node by name from given parent and the tag name
	 * 
	 * @param node
	 * @param nodeName
	 * @return an arraylist of node objects
	 */
	/** A toggle such as w:b is on unless its w:val turns it off. */
	private static boolean isOn(Node toggle) {
		// getAttribute returns an empty string when w:val is absent; that fails the match, so a
		// bare toggle is on. matches needs the whole value, so "0" is off and "1" is on.
		return !((Element) toggle).getAttribute("w:val").matches("0|false|off");
	}

	/**
	 * Only direct children are checked, in document order; the list is empty, never null, when
	 * none match.
	 */
	private static ArrayList<Node> getChildNodesByTagName(Node node, String nodeName) {
		NodeList nodeList = node.getChildNodes();
		ArrayList<Node> arrayNodeList = new ArrayList<Node>();
		for (int index = 0; index < nodeList.getLength(); index++) {
			if (nodeList.item(index).getNodeName().equals(nodeName)) {
				arrayNodeList.add(nodeList.item(index));
			}
		}
		return arrayNodeList;
	}

	/**
	 * The paragraph's w:pPr sets its style, list fields and alignment, and each w:r gets its own
	 * copy of that style; a w:pStyle only affects runs read after the w:pPr.
	 */
	private static Paragraph extractParagraph(Node wpNode) {
		Paragraph p = new Paragraph();
		Style defaultStyle = null;
		NodeList nodeListWr = wpNode.getChildNodes();
		for (int index = 0; index < nodeListWr.getLength(); index++) {
			Node nodewr = nodeListWr.item(index);
			if (nodewr.getNodeName().equals("w:pPr")) {
				NodeList nodesInPPr = nodewr.getChildNodes();
				for (int index2 = 0; index2 < nodesInPPr.getLength(); index2++) {
					Node nodeInPPr = nodesInPPr.item(index2);
					if (nodeInPPr.getNodeName().equals("w:pStyle")) {
						String valId = nodeInPPr.getAttributes().getNamedItem("w:val").getNodeValue();
						// An id not in the map gives null here, and runs then fall back to the
						// built-in default style.
						if (Dom.getInstance().getStyleMap() != null) {
							Style style = Dom.getInstance().getStyleMap().get(valId);
							defaultStyle = style;
						}
					}

					if (nodeInPPr.getNodeName().equals("w:numPr")) {
						/*
						 * get numID
						 */
						ArrayList<Node> numIdNodes = getChildNodesByTagName(nodeInPPr, "w:numId");
						// A w:numPr missing w:numId or w:ilvl leaves the paragraph without list
						// settings, but continue still lets the later w:jc check run.
						if (numIdNodes.size() == 0) {
							continue;
						}
						String numString = numIdNodes.get(0).getAttributes().getNamedItem("w:val").getNodeValue();
						/*
						 * get list indentation level
						 */
						ArrayList<Node> listIndNodes = getChildNodesByTagName(nodeInPPr, "w:ilvl");
						if (listIndNodes.size() == 0) {
							continue;
						}
						String listInd = listIndNodes.get(0).getAttributes().getNamedItem("w:val").getNodeValue();
						/*
						 * get list index, counted per list and level; an item ends the numbering
						 * of the levels below it
						 */
						String numKey = numString + ":" + listInd;
						int listIndex = 1;
						if (indexInList.containsKey(numKey)) {
							listIndex = indexInList.get(numKey);
							listIndex++;
							indexInList.put(numKey, listIndex);
						} else {
							listIndex = 1;
							indexInList.put(numKey, listIndex);
						}
						for (int level = Integer.parseInt(listInd) + 1; level < 9; level++) {
							indexInList.remove(numString + ":" + level);
						}

						Log.e("numId", numString);
						Log.e("listIndex", listIndex + "");

						/*
						 * get ordered or not
						 */
						boolean isOrdered = true;
						// With no numbering part this is null, and the list stays ordered by
						// default.
						org.w3c.dom.Document documentNum = Dom.getInstance().getDocNum();
						if (documentNum != null) {
							NodeList numNodes = documentNum.getElementsByTagName("w:num");
							String abstractNumString = null;
							// If no w:num matches, abstractNumString stays null, no abstract
							// number equals it, and the list stays ordered; if several match, the
							// last one wins.
							for (int i = 0; i < numNodes.getLength(); i++) {
								Node numNode = numNodes.item(i);
								if (numNode.getAttributes().getNamedItem("w:numId").getNodeValue().equals(numString)) {
									abstractNumString = getChildNodesByTagName(numNode, "w:abstractNumId").get(0)
											.getAttributes().getNamedItem("w:val").getNodeValue();
								}
							}
							NodeList abstractNumLists = documentNum.getElementsByTagName("w:abstractNum");
							for (int i = 0; i < abstractNumLists.getLength(); i++) {
								Node abstractNumNode = abstractNumLists.item(i);
								if (abstractNumNode.getAttributes().getNamedItem("w:abstractNumId").getNodeValue()
										.equals(abstractNumString)) {
									// getElementsByTagName returns the first w:numFmt among all
									// levels of the abstract number, so that one format decides
									// bullet or not for every ilvl.
									if (((Element) abstractNumNode).getElementsByTagName("w:numFmt").getLength() == 0) {
										continue;
									}
									Element elementAbstractNum = (Element) abstractNumNode;
									String numFormatString = elementAbstractNum.getElementsByTagName("w:numFmt").item(0)
											.getAttributes().getNamedItem("w:val").getNodeValue();
									if (numFormatString.equals("bullet")) {
										isOrdered = false;
									}

								}
							}
						}
						// The stored level is one-based: w:ilvl 0 becomes level 1.
						p.setListLevel(Integer.parseInt(listInd) + 1);
						p.setListNumber(listIndex);
						p.setOrdered(isOrdered);
					}

					// Values other than center, right and left, such as "both", leave the
					// alignment as it was.
					if (nodeInPPr.getNodeName().equals("w:jc")) {
						String alignment = nodeInPPr.getAttributes().getNamedItem("w:val").getNodeValue();
						Log.e("alignment", alignment);
						if (alignment.equals("center"))
							p.setAlignment(Paragraph.Alignment.CENTER);
						if (alignment.equals("right"))
							p.setAlignment(Paragraph.Alignment.RIGHT);
						if (alignment.equals("left"))
							p.setAlignment(Paragraph.Alignment.LEFT);
					}

				}
			}

			if (nodewr.getNodeName().equals("w:r")) {
				// Built-in default: not bold, italic or underlined, opaque black, no font name or
				// color string.
				if (defaultStyle == null) {
					// set the default style
					defaultStyle = new Style(false, false, false, 0xff000000, null, null);
				}
				// Copying keeps a run's w:rPr changes from reaching the paragraph's style and the
				// runs after it.
				Style runStyle = new Style(defaultStyle);
				extractRun(p, nodewr, runStyle);
			}
		}

		return p;
	}

	/**
	 * A w:r yields at most one text run, added after the loop, plus an ImageRun for each w:drawing
	 * that loads, added as soon as it is met, so images come before the text of the same w:r.
	 */
	private static void extractRun(Paragraph p, Node nodewr, Style runStyle) {
		NodeList nodelistInwr = nodewr.getChildNodes();
		String content = "";
		// Opaque white unless w:highlight or w:shd set it; when both appear, the later one in
		// w:rPr wins.
		int bgColor =0xffffffff; //Color.WHITE
		for (int index2 = 0; index2 < nodelistInwr.getLength(); index2++) {
			Node nodeInwr = nodelistInwr.item(index2);
			if (nodeInwr.getNodeName().equals("w:rPr")) {
				NodeList nodeListInRpr = nodeInwr.getChildNodes();
				for (int index3 = 0; index3 < nodeListInRpr.getLength(); index3++) {
					Node nodeInRpr = nodeListInRpr.item(index3);
					if (nodeInRpr.getNodeName().equals("w:rFonts")) {
						// Takes the first attribute of w:rFonts, whatever its name.
						String fontName = nodeInRpr.getAttributes().item(0).getNodeValue();
						runStyle.setFontName(fontName);
					}
					if (nodeInRpr.getNodeName().equals("w:b")) {
						// <w:b/>
						boolean bold = isOn(nodeInRpr);
						runStyle.setBold(bold);
					}
					if (nodeInRpr.getNodeName().equals("w:u")) {
						// <w:u/>
						boolean underlined = !((Element) nodeInRpr).getAttribute("w:val").equals("none");
						runStyle.setUnderlined(underlined);
					}
					if (nodeInRpr.getNodeName().equals("w:i")) {
						// <w:i/>
						boolean italic = isOn(nodeInRpr);
						runStyle.setItalic(italic);
					}
					if (nodeInRpr.getNodeName().equals("w:sz")) {
						try {
							// w:sz is in half-points and is stored without conversion, e.g. "24"
							// stays 24; a value that fails to parse is logged and the size is left
							// as it was.
							float tempSize = Float.parseFloat(nodeInRpr.getAttributes().item(0).getNodeValue());
							int fontSize = (int) tempSize;
							runStyle.setFontSize(fontSize);
						} catch (Exception e) {
							Log.e("Exception", e.getMessage());
						}
					}
					if (nodeInRpr.getNodeName().equals("w:color")) {
						try {
							String colorString = nodeInRpr.getAttributes().item(0).getNodeValue();
							// Example: "FF8000" gives red 255, green 128, blue 0. A non-hex value
							// such as "auto" throws, which is caught, so the style keeps its color
							// and color string.
							int red = (Integer.parseInt(colorString, 16) & 0x00FF0000) >> 16;
							int green = (Integer.parseInt(colorString, 16) & 0x0000FF00) >> 8;
							int blue = Integer.parseInt(colorString, 16) & 0x000000FF;
							int color = Color.rgb(red, green, blue);
							runStyle.setColor(color);
							runStyle.setColorString(colorString);
						} catch (Exception e) {
						}
					}
					if (nodeInRpr.getNodeName().equals("w:highlight")) {
						String highlight = nodeInRpr.getAttributes().getNamedItem("w:val").getNodeValue();
						Log.e("highlight", highlight);
						// If the map was never built, it is built here first; names not in the map
						// keep the white background.
						if(highlightColor == null){
							initHighlightColor();
							if (highlightColor.containsKey(highlight)) {
								bgColor=highlightColor.get(highlight);
							}
						}else{
							if (highlightColor.containsKey(highlight))
								bgColor = highlightColor.get(highlight);
						}
					}
					if (nodeInRpr.getNodeName().equals("w:shd")) {
						Node nodeFill = nodeInRpr.getAttributes().getNamedItem("w:fill");
						// Only w:fill is read; a value that is not hex, such as "auto", throws
						// inside the try and bgColor is left as it was.
						if (nodeFill != null) {
							try {
								String colorString = nodeFill.getNodeValue();
								Log.e("shdColor", colorString);
								int red = (Integer.parseInt(colorString, 16) & 0x00FF0000) >> 16;
								int green = (Integer.parseInt(colorString, 16) & 0x0000FF00) >> 8;
								int blue = Integer.parseInt(colorString, 16) & 0x000000FF;
								bgColor=Color.rgb(red, green, blue);
							} catch (Exception e) {
							}
						}
					}
				}
			}
			if (nodeInwr.getNodeName().equals("w:t")) {
				// An empty w:t has no child node and adds nothing.
				if (nodeInwr.getFirstChild() != null)
					content += nodeInwr.getFirstChild().getNodeValue();
			}
			if (nodeInwr.getNodeName().equals("w:br")) {
				// w:br and w:cr both become a carriage return in the run text.
				content += "\r";
			}
			if (nodeInwr.getNodeName().equals("w:cr")) {
				content += "\r";
			}

			if (nodeInwr.getNodeName().equals("w:drawing")) {
				ImageRun imageRun = null;
				try {
					imageRun = extractImage(nodeInwr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (imageRun != null) {
					if (imageRun.getImage() != null) {
						p.addRun(imageRun);
					}
				}
			}
		}
		// One text run per w:r, made once all its w:t, w:br and w:cr are read.
		if (!content.equals("")) {
			TextRun textRun = new TextRun07(content);
			textRun.setBold(runStyle.isBold());
			textRun.setFontName(runStyle.getFontName());
			textRun.setFontSize(runStyle.getFontSize());
			textRun.setItalic(runStyle.isItalic());
			textRun.setUnderlined(runStyle.isUnderlined());
			textRun.setColor(runStyle.getColor());
			textRun.setColorString(runStyle.getColorString());
			textRun.setBgColor(bgColor);
			p.addRun(textRun);

		}

	}

	/**
	 * get the image and set the image run.
	 * 
	 * @param nodeInwr
	 * @return the image run, or null if the image could not be loaded
	 * @throws IOException
	 */
	private static ImageRun extractImage(Node nodeInwr) throws IOException {
		// Takes the first w:blip, else a:blip, under the drawing, resolves its r:embed through the
		// relationships and decodes at reduced size; returns null when there is no blip or nothing
		// decodes.
		ImageRun imageRun = null;
		Element element = (Element) nodeInwr;
		Node nodePicture = element.getElementsByTagName("w:blip").item(0);
		if (nodePicture == null)
			nodePicture = element.getElementsByTagName("a:blip").item(0);
		if (nodePicture == null)
			return null;
		String picRelString = ((Element) nodePicture).getAttribute("r:embed");
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves width and height, so the bitmap has a quarter of the pixels.
		opts.inSampleSize = 2;
		
		// A relationship id names a part of the package; any other value is a file path, as
		// InsertImageCommand writes it.
		Bitmap bitmap = null;
		String target = null;
		NodeList relationships = Dom.getInstance().getDocRel().getElementsByTagName("Relationship");
		for (int index = 0; index < relationships.getLength(); index++) {
			Element relationship = (Element) relationships.item(index);
			// If several relationships share the id, the last one's Target is used.
			if (relationship.getAttribute("Id").equals(picRelString)) {
				target = relationship.getAttribute("Target");
			}
		}
		if (target != null) {
			ZipFile zipFile = Dom.getInstance().getDocZipFile();
			// Targets are resolved under "word/", so "media/image1.png" is read from
			// "word/media/image1.png"; a missing entry leaves the bitmap null.
			ZipEntry entry = zipFile.getEntry("word/" + target);
			if (entry != null) {
				InputStream in = zipFile.getInputStream(entry);
				bitmap = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			}
			// The ImageRun is then named by the target path, not the relationship id.
			picRelString = target;
		} else {
			bitmap = BitmapFactory.decodeFile(picRelString, opts);
		}
		if(bitmap!=null){
			imageRun = new ImageRun(bitmap,picRelString);	
		}
		
		return imageRun;
	}

	/**
	 * Only w:style elements with a w:styleId and a w:rPr child get an entry, each starting from
	 * the built-in defaults; styles without w:rPr are absent, so extractParagraph's lookup returns
	 * null for them.
	 */
	protected static HashMap<String, Style> extractStyles(org.w3c.dom.Document docStyle) {
		HashMap<String, Style> styleMap = new HashMap<String, Style>();
		NodeList styleNodeList = docStyle.getElementsByTagName("w:style");

		for (int index = 0; index < styleNodeList.getLength(); index++) {
			Node styleNode = styleNodeList.item(index);
			if (styleNode.getAttributes().getNamedItem("w:styleId") == null) {
				continue;
			}
			String styleId = styleNode.getAttributes().getNamedItem("w:styleId").getNodeValue();
			NodeList nodeListInStyle = styleNode.getChildNodes();

			for (int index2 = 0; index2 < nodeListInStyle.getLength(); index2++) {
				Node nodeInStyle = nodeListInStyle.item(index2);
				if (nodeInStyle.getNodeName().equals("w:rPr")) {

					Style style = new Style(false, false, false, 0xff000000, null, null);
					NodeList nodeListInRpr = nodeInStyle.getChildNodes();
					for (int index3 = 0; index3 < nodeListInRpr.getLength(); index3++) {
						Node nodeInRpr = nodeListInRpr.item(index3);
						if (nodeInRpr.getNodeName().equals("w:rFonts")) {
							String fontName = nodeInRpr.getAttributes().item(0).getNodeValue();
							style.setFontName(fontName);
						}
						if (nodeInRpr.getNodeName().equals("w:b")) {
							// <w:b/>
							boolean bold = isOn(nodeInRpr);
							style.setBold(bold);
						}
						if (nodeInRpr.getNodeName().equals("w:u")) {
							// <w:u/>
							boolean underlined = !((Element) nodeInRpr).getAttribute("w:val").equals("none");
							style.setUnderlined(underlined);
						}
						if (nodeInRpr.getNodeName().equals("w:i")) {
							// <w:i/>
							boolean italic = isOn(nodeInRpr);
							style.setItalic(italic);
						}
						if (nodeInRpr.getNodeName().equals("w:sz")) {
							try {
								float tempSize = Float.parseFloat(nodeInRpr.getAttributes().item(0).getNodeValue());
								int fontSize = (int) tempSize;
								style.setFontSize(fontSize);
							} catch (Exception e) {
							}
						}

						if (nodeInRpr.getNodeName().equals("w:color")) {
							try {
								String colorString = nodeInRpr.getAttributes().item(0).getNodeValue();
								int red = (Integer.parseInt(colorString, 16) & 0x00FF0000) >> 16;
								int green = (Integer.parseInt(colorString, 16) & 0x0000FF00) >> 8;
								int blue = Integer.parseInt(colorString, 16) & 0x000000FF;
								int color = Color.rgb(red, green, blue);
								style.setColor(color);
							} catch (Exception e) {
							}

						}

					}
					// A later w:style with the same id replaces the earlier entry.
					styleMap.put(styleId, style);
					// Only the first w:rPr child of a style is read.
					break;

				}
			}
		}

		return styleMap;
	}

	/**
	 * Key is "numId:ilvl" and value the last number given at that level; getDocument replaces it,
	 * and extractParagraph removes deeper levels when a shallower item appears.
	 */
	private static HashMap<String, Integer> indexInList;

}
