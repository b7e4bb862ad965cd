/*
 * Turns the parsed document model into an HTML fragment. generate loads the file through
 * Dom.createDocument, takes the model from DomInput07 and passes it to generateHTML. Paragraphs at
 * list level 0 become <p> and deeper ones become <li>. A stack of ordered flags records which <ol>
 * or <ul> tags are open, so lists can close or switch type as levels change. Tables become
 * bordered <table> markup, and each cell's blocks are rendered recursively in the same way.
 */
package com.lanrobex.mail.word07.util;

import com.lanrobex.mail.word.rendering.entity.Block;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.Table;
import com.lanrobex.mail.word.rendering.entity.TableCell;
import com.lanrobex.mail.word.rendering.entity.TableRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class DocxGenerate {

	public final static String FILENAME = "email.html";

	public static String generate(String path) throws IOException {
		Dom.createDocument(path);
		Document document = DomInput07.getDocument();
		String body = generateHTML(document);
		// The whole body is printed to standard output before it is returned.
		System.out.println(body);
		return body;
	}

	public static String generateHTML(Document document) throws IOException {

		String body = "";
		// Tracks the current list depth. A rise opens only one list per paragraph: going from
		// level 0 straight to level 2 writes one <ol> or <ul>, and listlevel becomes 1.
		int listlevel = 0;
		Stack<Boolean> ordered = new Stack<Boolean>();

		Iterator<Block> iterator = document.blockIterator();
		while (iterator.hasNext()) {
			Block block = iterator.next();
			if (block instanceof Paragraph) {
				Paragraph paragraph = (Paragraph) block;

				if (paragraph.getListLevel() > listlevel) { // 下一级
					if (paragraph.isOrdered()) {
						body += "<ol>";
						ordered.add(true);
					} else {
						body += "<ul>";
						ordered.add(false);
					}
					listlevel++;
				} else if (paragraph.getListLevel() < listlevel) {
					// 旧的一级会判断是有序还是无序，所以要把刚才添加的有序/无序从堆栈的下一级取下来
					boolean isOrdered = ordered.pop();
					if (isOrdered) {
						body += "</ol>";
					} else
						body += "</ul>";
					// Lists deeper than this paragraph close too.
					while (ordered.size() > paragraph.getListLevel()) {
						body += ordered.pop() ? "</ol>" : "</ul>";
					}

					// 假如刚回到上一级，如果出现上一次查到的有序或无序和下一个段落的类型不一样,就重来
					if (!ordered.isEmpty() && ordered.peek().booleanValue() != paragraph.isOrdered()) {// 把最里层的有序和无序从堆栈的最顶取下来，同时修改堆栈相应的值
						boolean inordered = ordered.pop(); // 最里层的
						if (inordered) {
							body += "</ol>";
							body += "<ul>"; // 只有取出来的是有序才需要改
							ordered.add(false);
						} else {
							body += "</ul>";
							body += "<ol>"; // 只有取出来的是无序才需要改
							ordered.add(true);
						}
					}

					// Going from stack [true,false,true] to a level-1 unordered paragraph writes
					// "</ol></ul>", then swaps the remaining list with "</ol><ul>", and listlevel
					// becomes 1.
					listlevel = ordered.size();
				} else {
					// 如果是同一级，要看一看是不是有序和无序混用的地方
					if (!ordered.isEmpty() && paragraph.getListLevel() > 0
							&& ordered.peek().booleanValue() != paragraph.isOrdered()) {
						// This check is skipped at level 0, where no list belongs to the
						// paragraph.
						boolean inordered = ordered.pop();
						if (inordered) {
							body += "</ol>";
							body += "<ul>"; // 只有取出来的是有序才需要改
							ordered.add(false);
						} else {
							body += "</ul>";
							body += "<ol>"; // 只有取出来的是无序才需要改
							ordered.add(true);
						}
					}

				}

				body += generateParagraph(paragraph);
			} else if (block instanceof Table) {
				Table table = (Table) block;
				body += generateTable(table);
			}
		}
		// Lists still open at the end of the document are closed, innermost first.
		while (!ordered.isEmpty()) {
			body += ordered.pop() ? "</ol>" : "</ul>";
		}

		return body;
	}

	private static String generateTable(Table table) throws IOException {
		// Each row and cell becomes <tr> and <td>. A cell's nested tables recurse, and any other
		// block there is cast to Paragraph.
		String body = "<table bordercolor=\"black\" border=\"1\">";
		Iterator<TableRow> iteratorRow = table.rowIterator();
		while (iteratorRow.hasNext()) {
			body += "<tr>";
			TableRow row = iteratorRow.next();
			Iterator<TableCell> iteratorCell = row.cellIterator();
			while (iteratorCell.hasNext()) {
				body += "<td>";
				TableCell cell = iteratorCell.next();
				Document document = cell.getDocument();
				Iterator<Block> iterator = document.blockIterator();
				while (iterator.hasNext()) {
					Block block = iterator.next();
					if (block instanceof Table) {
						Table item = (Table) block;
						body += generateTable(item);
					} else {
						Paragraph paragraph = (Paragraph) block;
						body += generateParagraph(paragraph);
					}
				}
				body += "</td>";
			}
			body += "</tr>";
		}
		body += "</table>";
		return body;
	}

	private static String generateParagraph(Paragraph p) throws IOException {
		// Each run writes its own HTML through generate; opening and closing the list around the
		// <li> is left to generateHTML.
		ArrayList<Run> runs = p.getAllRuns();
		String body = "";
		if (p.getListLevel() == 0) {
			body += "<p>";
			for (Run run : runs) {
				body += run.generate();
			}
			body += "</p>";
		} else {
			body += "<li>";
			for (Run run : runs) {

				body += run.generate();
			}
			body += "</li>";
		}
		return body;
	}

}
