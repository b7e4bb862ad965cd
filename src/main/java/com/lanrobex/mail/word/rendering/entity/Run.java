/*
 * Defines a unit of paragraph content with a length, an output string, a parent paragraph,
 * neighbour navigation, and a comma-separated location path that ends in its index within the
 * paragraph.
 */
package com.lanrobex.mail.word.rendering.entity;

import java.io.IOException;

/**
 * @Description: 段内文本单元
 * @Filename: Run.java
 * 
 * 
 */
public interface Run {

	/**
	 * 段内偏移长度<br>
	 */
	public int getLength();

	/**
	 * 生成该run的输出内容<br>
	 */
	public String generate() throws IOException;

	/**
	 * 该run所在的段落
	 */
	public Paragraph getParentParagraph();

	/**
	 * 设置该run所在的段落
	 */
	public void setParentParagraph(Paragraph parent);

	public Run getPreviousRun();

	public Run getSubsequentRun();

	public String getLocationParams();

	/**
	 * 返回run在父段落中的索引
	 */
	public int getIndex();

}
