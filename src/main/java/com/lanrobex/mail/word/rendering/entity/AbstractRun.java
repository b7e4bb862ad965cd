/*
 * Holds the state shared by run types: a start position, two numeric identifiers and the owning
 * paragraph. It finds neighbour runs, its index and its location string by asking that paragraph
 * for the run's position. setParentParagraph must be called before any of these navigation
 * methods, since each one uses the parent; Paragraph.addRun and the insert methods set it.
 */
package com.lanrobex.mail.word.rendering.entity;

/**
 * @Description: Run的基础实现
 * @Filename: AbstractRun.java
 * 
 * 
 */
public abstract class AbstractRun implements Run {

	/**
	 * 该Run的起始位置
	 */
	private int start;

	/**
	 * CHPX的标识符
	 */
	private int CHPXId;

	/**
	 * PAPX的标识符
	 */
	private int PAPXId;

	private Paragraph parentParagraph;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCHPXId() {
		return CHPXId;
	}

	public void setCHPXId(int cHPXId) {
		CHPXId = cHPXId;
	}

	public int getPAPXId() {
		return PAPXId;
	}

	public void setPAPXId(int pAPXId) {
		PAPXId = pAPXId;
	}

	/**
	 * 未实现,由子类覆盖
	 */
	@Override
	public int getLength() {
		// Subclasses with a measurable extent override this; ImageRun returns 1.
		throw new RuntimeException("Method Not Implemented.");
	}

	/**
	 * 得到该run的前一个run,如果是其所在段落的第一个run,则返回null.
	 */
	@Override
	public Run getPreviousRun() {
		int index = getParentParagraph().indexOf(this);
		// indexOf matches by equals, so a run missing from the paragraph yields -1, and runAt(-2)
		// then throws IndexOutOfBoundsException.
		return index == 0 ? null : this.getParentParagraph().runAt(index - 1);
	}

	/**
	 * 得到该run的后一个run,如果是其所在段落的最后一个run,则返回null.
	 */
	@Override
	public Run getSubsequentRun() {
		int index = getParentParagraph().indexOf(this);
		// The last run gets null even though the paragraph's EndRun follows it; EndRun is only
		// reached through Paragraph.getEndRun.
		return (index == this.getParentParagraph().getRunCount() - 1) ? null : this.getParentParagraph().runAt(index + 1);
	}

	/**
	 * 此run所在段落
	 */
	public Paragraph getParentParagraph() {
		return parentParagraph;
	}

	/**
	 * 设置此run所在段落
	 */
	@Override
	public void setParentParagraph(Paragraph parentParagraph) {
		this.parentParagraph = parentParagraph;
	}

	/**
	 * 返回该run在父段落中的索引
	 */
	@Override
	public int getIndex() {
		return getParentParagraph().indexOf(this);
	}

	@Override
	public String getLocationParams() {
		// Appends the run index to the paragraph path: a run at index 2 in a paragraph at block 4
		// gives "4,2", which Document.getRunByLocationParams resolves back.
		return String.format("%s,%d", getParentParagraph().getLocationParams(), getIndex());
	}
}
