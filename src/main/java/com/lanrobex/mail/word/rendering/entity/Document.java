/*
 * Models a flow of blocks (paragraphs and tables) that is either a top-level body or the content
 * of one table cell, as marked by parentCell. addBlock links each block back to this document, so
 * blocks can work out their own index. Location strings built by blocks, rows and cells are
 * resolved back to runs here, recursing into a cell's Document for content inside tables. A
 * separate run list is filled only through addRuns and is not derived from the blocks. Zoom is
 * passed down to every block.
 */
package com.lanrobex.mail.word.rendering.entity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 文档对象,文档文本流
 * @Filename: Document.java
 * 
 * 
 */
public class Document {

	/**
	 * 文档内容,包含段落对象和表格对象
	 */
	private final ArrayList<Block> blocks = new ArrayList<Block>();

	private final ArrayList<Run> runs = new ArrayList<Run>();
	/**
	 * 该文档表示的是表格单元格中的文档内容,如此变量非空,则该对象表示表格对象中的一个单元格
	 */
	private TableCell parentCell;

	/**
	 * 构造函数,构造一个parentCell为cell的文档对象
	 * <p>
	 * 不包含段落和表格,即文本流为空
	 */
	public Document(TableCell cell) {
		this.parentCell = cell;
	}

	public ArrayList<Run> getRuns() {
		return runs;
	}

	/**
	 * Appends every run in the given order; duplicates are kept.
	 */
	public void addRuns(ArrayList<Run> paraRuns) {
		runs.addAll(paraRuns);
	}

	/**
	 * 返回该文档所属单元格,null表示非表格中单元格
	 */
	public TableCell getParentCell() {
		return parentCell;
	}

	/**
	 * 使该对象表示表格对象中的一个单元格
	 */
	public void setParentCell(TableCell parentCell) {
		this.parentCell = parentCell;
	}

	public int getBlockCount() {
		return blocks.size();
	}

	/**
	 * 添加内容单元块(段落或表格)
	 */
	public void addBlock(Block block) {
		// The parent is set before adding, so the block can compute its index and location params
		// through this document.
		block.setParentDocument(this);
		blocks.add(block);
	}

	public int indexOf(Block block) {
		return blocks.indexOf(block);
	}

	public Block blockAt(int index) {
		return blocks.get(index);
	}

	public void removeBlock(Block block) {
		blocks.remove(block);
	}

	public Iterator<Block> blockIterator() {
		return blocks.iterator();
	}

	/**
	 * 得到给定段落的前一段落对象 <br>
	 * 若该段落在文档中找不到、是第一个元素,或前一个块不是段落,则返回null
	 */
	public Paragraph getParagraphBefore(Paragraph paragraph) {
		Paragraph result = null;
		int index = blocks.indexOf(paragraph);
		// A negative index means the paragraph is not in this document, and this also gives null.
		if (index == 0 || index < 0) {
			result = null;
		} else {
			Block block = blocks.get(index - 1);
			result = (block instanceof Paragraph) ? (Paragraph) block : null;
		}
		return result;
	}

	/**
	 * 根据逗号分隔的位置参数寻找对应的Run<br>
	 * 段内索引为-1时返回该段落的结束Run
	 */
	public Run getRunByLocationParams(String locationParams) {
		Run result = null;
		String splitChar = ",";
		String[] paramList = locationParams.split(splitChar);
		// 参数多于3个,说明位置在表格的一个单元格中
		if (paramList.length > 3) {
			// With more than three parts, block 0 is taken as a table. For "0,1,2,3,0" that is row
			// 1, cell 2, and "3,0" is handed to the cell's Document. A paragraph at block 0 makes
			// the cast throw ClassCastException.
			Table table = (Table) blocks.get(Integer.valueOf(paramList[0]));
			TableRow row = table.rowAt(Integer.valueOf(paramList[1]));
			TableCell cell = row.cellAt(Integer.valueOf(paramList[2]));
			Document cellDocument = cell.getDocument();
			String subLocationParams = paramList[3];
			// Re-joins the remaining parts so the nested document sees a path relative to itself.
			for (int i = 4; i < paramList.length; i++) {
				subLocationParams = subLocationParams + splitChar + paramList[i];
			}
			result = cellDocument.getRunByLocationParams(subLocationParams);
		} else {
			int index = Integer.valueOf(paramList[0]);
			Block block = blocks.get(index);

			if (block instanceof Paragraph) {
				index = Integer.valueOf(paramList[1]);
				// -1 matches EndRun.getIndex, so the paragraph mark is addressed like an ordinary
				// run.
				result = (index == -1) ? ((Paragraph) block).getEndRun() : ((Paragraph) block).runAt(index);
			} else {
				String subLocationParams = paramList[3];
				for (int i = 4; i < paramList.length; i++) {
					subLocationParams = subLocationParams + splitChar + paramList[i];
				}
				Table table = (Table) block;
				TableRow row = table.rowAt(Integer.valueOf(paramList[1]));
				TableCell cell = row.cellAt(Integer.valueOf(paramList[2]));
				Document cellDocument = cell.getDocument();

				result = cellDocument.getRunByLocationParams(subLocationParams);
			}
		}
		return result;
	}

	/**
	 * 提取该文档中的第一个段落 <br>
	 * <i>注意:</i>当首个元素是表格时,递归到其第一个单元格中寻找第一个段落
	 */
	public Paragraph getFirstParagraph() {
		Paragraph result = null;
		for (Iterator<Block> itr = blocks.iterator(); itr.hasNext();) {
			Block element = itr.next();
			// Only the first block is inspected, because of the break below. A table defers to its
			// top-left cell, and an empty document returns null.
			result = (element instanceof Paragraph) ? (Paragraph) element : ((Table) element).rowAt(0).cellAt(0).getDocument().getFirstParagraph();
			break;
		}
		return result;
	}

	@Override
	public String toString() {
		String result = "Document{\r\n";
		for (Block element : blocks) {
			result = result + "\t" + element + "\r\n";
		}
		result += "}";
		return result;
	}

	/**
	 * The single-line form drops the line breaks but keeps a tab before each block.
	 */
	public String toString(boolean multipleLine) {
		String result = "";
		if (multipleLine) {
			result = toString();
		} else {
			result = "Document{";
			for (Block element : blocks) {
				result = result + "\t" + element;
			}
			result += "}";
		}
		return result;
	}

	/**
	 * 缩放后,调整大小
	 */
	public void adjustAfterZoom(double zoom) {
		for (int index = 0; index < blocks.size(); index++) {
			Block item = blocks.get(index);
			item.adjustAfterZoom(zoom);
		}
	}

}
