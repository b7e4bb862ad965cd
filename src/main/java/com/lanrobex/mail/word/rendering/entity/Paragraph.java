/*
 * Models a paragraph as an ordered list of runs, plus list, alignment and first-line-indent
 * settings, owned by a Document. Runs are linked back to the paragraph when added or inserted. The
 * inner EndRun stands for the paragraph mark and is addressed with run index -1. Neighbour
 * paragraphs are found by scanning the parent document's blocks and skipping tables, so the parent
 * document must be set before navigation or location calls; Document.addBlock sets it. Zoom scales
 * the indent and forwards to text and image runs.
 */
package com.lanrobex.mail.word.rendering.entity;

import com.lanrobex.mail.word.rendering.WordConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 段落对象
 * @Filename: Paragraph.java
 * 
 * 
 */
public class Paragraph implements Block {

	/**
	 * 段落在WordDocument中的结束位置(以cp计)
	 */
	private int endCp;

	/**
	 * 该段所属文档对象
	 */
	private Document parentDocument;

	/**
	 * 列表级别
	 */
	private int listLevel = 0;

	/**
	 * 编号值
	 */
	private int listNumber = 0;

	/**
	 * 是否有序(true:有序,false:无序)
	 */
	private boolean ordered = false;

	/**
	 * 段落文本流
	 */
	private ArrayList<Run> runs = new ArrayList<Run>();

	/**
	 * 段落结束符对应的run
	 */
	private EndRun endRun = new EndRun();

	/**
	 * 对齐方式(默认左对齐)
	 */
	private Alignment alignment = Alignment.LEFT;

	/**
	 * 段落首行缩进量
	 */
	private int firstLineIndent = WordConstants.DEFAULT_FIRST_LINE_INDENT;


	public int getEndCp() {
		return endCp;
	}

	public void setEndCp(int endCp) {
		this.endCp = endCp;
	}

	public int getListLevel() {
		return listLevel;
	}

	public void setListLevel(int listLevel) {
		this.listLevel = listLevel;
	}

	public int getListNumber() {
		return listNumber;
	}

	public void setListNumber(int listNumber) {
		this.listNumber = listNumber;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	public ArrayList<Run> getAllRuns() {
		return runs;
	}

	/**
	 * 添加Run,并将其所在段落设为本段落
	 */
	public void addRun(Run run) {
		// The parent is set first so the run can resolve its index and neighbours; removeRun does
		// not clear it.
		run.setParentParagraph(this);
		runs.add(run);
	}

	/**
	 * 从段落文本流中删除该Run
	 */
	public void removeRun(Run run) {
		// Removes only the first equal run; an absent run is ignored.
		runs.remove(run);
	}

	public Run runAt(int index) {
		return runs.get(index);
	}

	/**
	 * 获取段落最后一个Run<br>
	 * 如果空段(即没有一个Run时) 将返回null
	 */
	public Run getLastRun() {
		return runs.size() > 0 ? runs.get(runs.size() - 1) : null;
	}

	public int getRunCount() {
		return runs.size();
	}

	public EndRun getEndRun() {
		return endRun;
	}

	public boolean isEmpty() {
		return runs.isEmpty();
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public int getFirstLineIndent() {
		return firstLineIndent;
	}

	public void setFirstLineIndent(int firstLineIndent) {
		// Zero is accepted. A negative value throws IllegalArgumentException and leaves the
		// current indent unchanged.
		if (firstLineIndent < 0) {
			throw new IllegalArgumentException("段落首行缩进量不能为负值.");
		}
		this.firstLineIndent = firstLineIndent;
	}

	/**
	 * 得到文档中的上一个内容块,并作为段落返回
	 */
	public Paragraph getPreviousParagraph() {
		Paragraph result = null;

		// getIndex is -1 when this paragraph is absent from its document; --index is then -2, and
		// null is returned at once.
		int index = this.getIndex();
		// Tables are skipped, as in getNextParagraph; null when no paragraph comes before.
		while (--index >= 0) {
			Block block = parentDocument.blockAt(index);
			if (block instanceof Paragraph)
				return (Paragraph) block;
		}
		return result;

	}

	/**
	 * 得到一个段落的下一个段落。如果该块存在于此文档(Document)中，则返回下一个块且为Paragraph的，而不仅仅是该段的下一个block<br>
	 * 如果得到下一个内容块是表格，则忽略，再向下寻找段落，直到得到，则返回该段落，否则返回null
	 */
	public Paragraph getNextParagraph() {
		Paragraph result = null;
		int index = this.getIndex();
		int size = this.parentDocument.getBlockCount();
		// Returns null when this is the last block. For blocks [P, T, T, P], starting at index 0,
		// both tables are skipped and block 3 is returned.
		if (size > index + 1) {
			Block block = this.parentDocument.blockAt(index + 1);
			if (block instanceof Paragraph) {
				return (Paragraph) block;
			}
			while (true) {
				// The index is read again from the block's own parent, which is this document
				// because addBlock set it. The loop stops at the last block.
				index = block.getParentDocument().indexOf(block);
				if (index >= size - 1) {
					return null;
				}
				block = this.parentDocument.blockAt(index + 1);
				if (block instanceof Paragraph) {
					return (Paragraph) block;
				}
			}
		}
		return result;
	}

	/**
	 * 获取对齐方式
	 */
	public Alignment getAlignment() {
		return alignment;
	}

	public Iterator<Run> runIterator() {
		return runs.iterator();
	}

	/**
	 * 得到包含该段的文档对象
	 */
	@Override
	public Document getParentDocument() {
		return parentDocument;
	}

	/**
	 * 设置包含该段的文档对象
	 */
	@Override
	public void setParentDocument(Document parentDocument) {
		this.parentDocument = parentDocument;
	}

	/**
	 * Each run is joined through its toString and wrapped in p tags.
	 */
	public String generate() {
		String result = "<p>";
		for (Run run : runs) {
			result += run;
		}
		result += "</p>";
		return result;
	}

	@Override
	public String toString() {
		String result = "Paragraph[";
		for (Run run : runs) {
			result = result + "\t" + run;
		}
		result += "]";
		return result;
	}

	/**
	 * 判断此run是否为该段的最后一个run
	 */
	public boolean isLastRun(Run run) {
		if (runs.size() > 0) {
			// Compares by identity, unlike indexOf, which uses equals.
			return runs.get(runs.size() - 1) == run;
		} else {
			return false;// 空段
		}
	}

	/**
	 * 返回该Run在本段落内的索引
	 * 
	 */
	public int indexOf(Run run) {
		return runs.indexOf(run);
	}

	/**
	 * 获取该运行块的前一个运行块
	 */
	private Run getRunBefore(Run run) {
		int index = runs.indexOf(run);
		// Null for the first run and for a run not in this paragraph.
		return (index == 0 || index < 0) ? null : runs.get(index - 1);
	}

	/**
	 * 获取该运行块的后一个运行块
	 * 
	 */
	private Run getRunAfter(Run run) {
		int index = runs.indexOf(run);
		// Null for the last run and for a run not in this paragraph.
		return (index == runs.size() - 1 || index < 0) ? null : runs.get(index + 1);
	}

	/**
	 * 将targetRun插入到run前
	 * 
	 */
	public void insertRunBefore(Run run, Run targetRun) {
		int index = runs.indexOf(run);
		// Nothing is inserted when run is absent.
		if (index >= 0) {
			targetRun.setParentParagraph(this);
			runs.add(index, targetRun);
		}
	}

	/**
	 * 将targetRun插入到run后
	 * 
	 */
	public void insertRunAfter(Run run, Run targetRun) {
		int index = runs.indexOf(run);
		// index + 1 places targetRun directly after run, appending when run is last. Nothing
		// happens when run is absent.
		if (index >= 0) {
			targetRun.setParentParagraph(this);
			runs.add(index + 1, targetRun);
		}
	}

	/**
	 * 返回本段落号(在所属的文档对象中的索引)
	 */
	public int getIndex() {
		return getParentDocument().indexOf(this);
	}

	/**
	 * 获取段落在Document中位置参数,用于在文档对象中寻址 <br>
	 * 用逗号分隔表示该段落在Document中每一级层层递进的索引关系,如1,2,1<br>
	 */
	@Override
	public String getLocationParams() {
		String result = "";
		final TableCell parentCell = this.parentDocument.getParentCell();
		// A top-level paragraph gives only its block index. Inside a cell, the cell's path comes
		// first: table 1, row 2, cell 0, paragraph 3 gives "1,2,0,3".
		if (parentCell == null) {
			result = "" + getIndex();
		} else {
			result = parentCell.getLocationParams() + "," + getIndex();
		}
		return result;
	}

	/**
	 * 缩放后,调整大小
	 * 
	 */
	@Override
	public void adjustAfterZoom(double zoom) {
		// Truncates toward zero: an indent of 420 at zoom 0.5 becomes 210. Runs that are neither
		// TextRun nor ImageRun are left as they are.
		firstLineIndent = (int) (firstLineIndent * zoom);

		for (int index = 0; index < runs.size(); index++) {
			Run item = runs.get(index);

			if (item instanceof TextRun) {
				((TextRun) item).adjustAfterZoom(zoom);
			} else if (item instanceof ImageRun) {
				((ImageRun) item).adjustAfterZoom(zoom);
			}
		}
	}

	/**
	 * 对齐类型
	 */
	public enum Alignment {
		/**
		 * 左对齐
		 */
		LEFT,
		/**
		 * 居中对齐
		 */
		CENTER,
		/**
		 * 右对齐
		 */
		RIGHT
	}

	/**
	 * 段落结束符对应的run
	 */
	public class EndRun implements Run {

		/**
		 * 该结束符所在段落为该run所在的段落
		 */
		@Override
		public Paragraph getParentParagraph() {
			// As an inner class, the end run is bound to its enclosing paragraph, so the setter
			// below does nothing.
			return Paragraph.this;
		}

		/**
		 * 空实现
		 */
		@Override
		public void setParentParagraph(Paragraph parent) {
		}

		@Override
		public Run getPreviousRun() {
			// The run before the paragraph mark is the last real run, or null for an empty
			// paragraph.
			return Paragraph.this.getLastRun();
		}

		@Override
		public Run getSubsequentRun() {
			return null;
		}

		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public String getLocationParams() {
			return Paragraph.this.getLocationParams() + "," + getIndex();
		}

		@Override
		public int getIndex() {
			// -1 is the index that Document.getRunByLocationParams maps back to getEndRun.
			return -1;
		}

		@Override
		public String generate() throws IOException {
			// The paragraph mark is output as a single space.
			return " ";
		}

	}

}
