/*
 * Holds a row's cells in order and builds its location path and HTML through its parent table.
 */
package com.lanrobex.mail.word.rendering.entity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 表格行对象
 * @Filename: TableRow.java
 * 
 * 
 */
public class TableRow {
	private final ArrayList<TableCell> cells = new ArrayList<TableCell>();
	/**
	 * Rebuilt from scratch on each toString call.
	 */
	private String result = "";
	private Table parentTable;

	public TableRow(Table parentTable) {
		this.parentTable = parentTable;
	}

	/**
	 * 向此表格行添加单元格
	 */
	public void addTableCell(TableCell tableCell) {
		// Adding does not link the cell to this row; the cell's getIndex asks the row passed to
		// its constructor.
		cells.add(tableCell);
	}

	/**
	 * 得到指定索引处的单元格
	 */
	public TableCell cellAt(int index) {
		return cells.get(index);
	}

	/**
	 * 单元格迭代器
	 */
	public Iterator<TableCell> cellIterator() {
		return cells.iterator();
	}

	public String getLocationParams() {
		// Gives the table path plus the row index: "3,1" is row 1 of the table at block 3.
		return parentTable.getLocationParams() + "," + getIndex();
	}

	/**
	 * 返回此单元格在本行中的索引
	 */
	public int indexOf(TableCell cell) {
		return cells.indexOf(cell);
	}

	/**
	 * 返回此行在表格中的索引
	 */
	public int getIndex() {
		// Gives -1 until Table.addRow has added this row to the table.
		return parentTable.indexOf(this);
	}

	@Override
	public String toString() {
		result = "<tr border=\"1\" bordercolor=\"#000000\">";
		for (TableCell cell : cells) {
			result += cell.toString();
		}
		return result + "</tr>";

	}
}
