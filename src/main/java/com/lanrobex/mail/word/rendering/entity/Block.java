package com.lanrobex.mail.word.rendering.entity;

/**
 * @Description: 可置于Document文档对象中的内容项,包括段落\表格
 * @Filename: Block.java
 * 
 * 
 */
public interface Block {

	/**
	 * 返回包含该内容段的文档对象
	 */
	public Document getParentDocument();

	/**
	 * 设置包含该内容段的文档对象
	 */
	public void setParentDocument(Document document);

	/**
	 * 返回该段在Document中位置参数,用于在文档对象中寻址
	 */
	public String getLocationParams();

	/**
	 * 缩放后调整
	 * 
	 */
	public void adjustAfterZoom(double zoom);

}
