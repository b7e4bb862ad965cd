/*
 * Holds the lines laid out for one document page, together with the page's size and on-screen
 * origin. Layout code appends lines with addLineDrawable, which links each line back to this page,
 * and sets the height once drawing is done. Neighbouring lines are found by list position, and
 * zooming rescales the sizes and the document.
 */
package com.lanrobex.mail.word.rendering;

import android.graphics.Rect;

import com.lanrobex.mail.word.rendering.entity.Document;

import java.util.ArrayList;

/**
 * 每个文档页面对应一个WordPage类。
 * 
 * 
 * 
 */
public class WordPage {
	// -------------Data-----------------
	/**
	 * 每个页面中的所有行对象的集合
	 */
	ArrayList<LineDrawable> lineDrawables;

	/**
	 * 对应的文档对象
	 */
	private Document document;

	/**
	 * 页面宽度
	 */
	private int width;

	/**
	 * 页面高度
	 */
	private int height;

	/**
	 * 页边距
	 */
	private int margin;

	/**
	 * 绘制的页面宽度
	 */
	private int paintableWidth;

	/**
	 * 页面的起始坐标
	 */
	private int startX;
	private int startY;

	public WordPage(Document document, int width) {
		super();
		lineDrawables = new ArrayList<LineDrawable>();
		this.document = document;
		this.width = width;
		this.margin = WordConstants.PAGE_MARGIN;
		// With the default margin of 10, a width of 480 leaves 460 pixels for content.
		this.paintableWidth = width - margin * 2;
	}

	public ArrayList<LineDrawable> getLineDrawables() {
		return lineDrawables;
	}

	public void addLineDrawable(LineDrawable lineDrawable) {
		lineDrawables.add(lineDrawable);
		lineDrawable.setParentPage(this);
	}

	public LineDrawable getPreviousLineDrawable(LineDrawable current) {
		int index = lineDrawables.indexOf(current);
		// Both the first line and a line not in the list (index -1) give null.
		if (index - 1 < 0) {
			return null;
		} else {
			return lineDrawables.get(index - 1);
		}

	}

	public LineDrawable getNextLineDrawable(LineDrawable current) {
		int index = lineDrawables.indexOf(current);
		if (index + 1 < lineDrawables.size()) {
			return lineDrawables.get(index + 1);
		} else {
			return null;
		}
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Zero means setHeight has not been called yet, so reading the height throws.
	 */
	public int getHeight() {
		if (height == 0) {
			throw new UnsupportedOperationException("Get height must after page is drawn!");
		}
		return height;
	}

	public Document getDocument() {
		return document;
	}

	public int getWidth() {
		return width;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getPaintableWidth() {
		return paintableWidth;
	}

	public Rect getBounds() {
		return new Rect(startX, startY, startX + width, startY + height);
	}

	public boolean visuallyContains(WordPage otherPage) {
		return getBounds().contains(otherPage.getBounds());
	}

	/**
	 * Inclusive on all four edges, measured from the page origin.
	 */
	public boolean InEditRegion(int x, int y) {
		return x >= startX && x <= startX + width && y >= startY && y <= startY + height;
	}

	@Override
	public String toString() {
		return "Page[" + document.toString(false) + "]";
	}

	/**
	 * set page startX
	 * 
	 * @param startX
	 */

	public void setStartX(int startX) {
		this.startX = startX;
	}

	/**
	 * set page startY
	 * 
	 * @param startY
	 */
	public void setStartY(int startY) {
		this.startY = startY;
	}

	/**
	 * Each size is scaled and truncated on its own: a paintable width of 460 at zoom 1.3 becomes
	 * 598. The document then rescales its own content.
	 */
	public void adjustAfterZoom(double zoom) {
		// 调整相关的尺寸
		paintableWidth = (int) (paintableWidth * zoom);
		width = (int) (width * zoom);
		margin = (int) (margin * zoom);
		height = (int) (height * zoom);
		document.adjustAfterZoom(zoom);
	}
}
