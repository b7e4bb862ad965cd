/*
 * Holds one cell's width and its content Document, and locates itself by its index in the parent
 * row. setDocument must be called before toString or adjustAfterZoom, since both use the document.
 */
package com.lanrobex.mail.word.rendering.entity;

public class TableCell {

	private Document document;
	private TableRow parentRow;

	/**
	 * 表格单元格对象宽度(单位:缇)
	 */
	private int width;

	public TableCell(TableRow parentRow) {
		this.parentRow = parentRow;
	}

	/**
	 * 获取表格单元格的文档内容
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * 获取表格单元格宽度
	 */
	public int getWidth() {
		return width;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getLocationParams() {
		// Appends the cell index to the row path, giving table,row,cell.
		return parentRow.getLocationParams() + "," + getIndex();
	}

	/**
	 * 
	 * 返回此单元格在行中的索引
	 */
	public int getIndex() {
		return parentRow.indexOf(this);
	}

	@Override
	public String toString() {
		// The width is written as stored, with the document's multi-line toString inside the td.
		String result = "<td  width=\"" + width + "\">" + document.toString() + "</td>";
		
		return result;
	}

	public void adjustAfterZoom(double zoom) {
		width = (int) (width * zoom);
		document.adjustAfterZoom(zoom);
	}

}
