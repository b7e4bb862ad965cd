/*
 * Holds one picture's raw bytes, its integer type code and an index; the accessors only read and
 * replace these fields, and convertToBitmap reads the bytes and code.
 */
package com.lanrobex.mail.picture;

public class GlobalPicture {
	protected byte[] imgdata = null;
	protected int suffix = 0;
	protected int picIndex = 0;

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}

	public byte[] getImgdata() {
		return imgdata;
	}

	public void setImgdata(byte[] imgdata) {
		this.imgdata = imgdata;
	}

	public int getSuffix() {
		return suffix;
	}

	public void setSuffix(int suffix) {
		this.suffix = suffix;
	}

}
