/*
 * Models a table as rows of cells, each cell holding its own Document. Its width grows to the
 * widest row added. Its location path is the prefix for row and cell paths, and zoom scales its
 * width and every cell.
 */
package com.lanrobex.mail.word.rendering.entity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 表格对象,一个表格包含表格行,表格行集合,表格下的每一个单元格内容中,都包含一个文档对象
 */
public class Table implements Block {

	/**
	 * 该表格所在的文档对象
	 */
	private Document parentDocument;

	/**
	 * 已创建表格中的最大宽度
	 */
	public static int maxTableWidth = 0;
	/**
	 * 表格宽度(单位:缇)
	 */
	private int width;

	/**
	 * 表格行集合
	 */
	private final ArrayList<TableRow> rows = new ArrayList<TableRow>();

	/**
	 * maxTableWidth is static, so it is shared by every table and only grows. It takes only
	 * constructor widths, not widths later widened by addRow.
	 */
	public Table(int width) {
		this.width = width;
		maxTableWidth = width > maxTableWidth ? width : maxTableWidth;
	}

	public void addRow(TableRow tableRow) {
		// Cell widths must be set before the row is added, since the sum is taken now. Cells of
		// 2000 and 3000 in a 4000-wide table widen it to 5000.
		int rowWidth = 0;//当前表格行宽度
		Iterator<TableCell> tableCells = tableRow.cellIterator();
		while (tableCells.hasNext()) {
			TableCell tableCell = tableCells.next();
			rowWidth += tableCell.getWidth();
		}

		if (rowWidth > this.width) {
			this.width = rowWidth;// 把表格的宽度设为最宽的行的宽度
		}

		rows.add(tableRow);
	}

	/**
	 * 以缇为单位
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 按索引得到表格中的某一行
	 */
	public TableRow rowAt(int index) {
		return rows.get(index);
	}

	/**
	 * 表格行迭代器
	 */
	public Iterator<TableRow> rowIterator() {
		return rows.iterator();
	}

	/**
	 * 返回当前表格在其所在文档的块索引
	 * 
	 */
	public int getIndex() {
		return getParentDocument().indexOf(this);
	}

	/**
	 * 返回该行在表格中的索引
	 * 
	 */
	public int indexOf(TableRow row) {
		return rows.indexOf(row);
	}

	/**
	 * 获得该表格所在文档对象
	 */
	public Document getParentDocument() {
		return parentDocument;
	}

	/**
	 * 设置该表格所在文档
	 */
	
	public void setParentDocument(Document parentDocument) {
		this.parentDocument = parentDocument;
	}

	@Override
	public String getLocationParams() {
		String result = "";
		final TableCell parentCell = this.parentDocument.getParentCell();
		// A table inside a cell puts the cell's path first: "0,1,0,2" is block 2 in cell 0 of row
		// 1 of table 0.
		if (parentCell == null) {
			result += getIndex();
		} else {
			String parentLocationPar = parentCell.getLocationParams();
			result = parentLocationPar + "," + getIndex();
		}
		return result;
	}

	@Override
	public String toString() {

		// The HTML form is built from each row's toString.
		String result = "<table border=\"1\" bordercolor=\"#000000\">";
		for (TableRow row : rows) {
			result += row.toString();
		}
		result += "</table>";

		return result;
	}

	@Override
	public void adjustAfterZoom(double zoom) {
		// The width is truncated after scaling, and each cell then scales its own width and
		// document.
		width = (int) (width * zoom);

		for (int index = 0; index < rows.size(); index++) {
			TableRow item = rows.get(index);
			Iterator<TableCell> tableCells = item.cellIterator();
			while(tableCells.hasNext()) {
				TableCell tableCell = tableCells.next();
				tableCell.adjustAfterZoom(zoom);
			}
		}
	}

}
