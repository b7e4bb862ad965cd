/*
 * Represents an inline Android bitmap as a run of length one. It computes its layout box, shrunk
 * to fit the paragraph width, and rescales the bitmap on zoom. It emits an HTML img tag that
 * refers to the image by content id, using only the part of Id after its last slash.
 */
package com.lanrobex.mail.word.rendering.entity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.IOException;

/**
 * @Description: 图片内容框（Run）对象
 * @Filename: ImageRun.java
 * 
 * 
 */
public class ImageRun extends AbstractRun {

	// 图片
	private Bitmap image;

	// 图片的相对路径
	private String Id;

	/**
	 * 构造ImageRun对象
	 */
	public ImageRun(Bitmap image, String Id) {
		this.image = image;
		this.Id = Id;
	}

	/**
	 * 获得图片外部的矩形边框,图片宽于段落时按比例缩小到段落宽度
	 * @param currentX  图片起点x坐标
	 * @param currentY  图片底边y坐标
	 * @param paragraphWidth 段落宽度
	 */
	public Rect getBorderRect(int currentX, int currentY, int paragraphWidth) {

		Rect rect;
		// A null image gives an empty Rect at the origin, so it takes no space.
		if (image == null) {
			rect = new Rect();
		} else {
			rect = new Rect();
			int width = image.getWidth();
			int height = image.getHeight();

			// Aspect ratio is kept: an 800x400 image in a 600-wide paragraph becomes 600 wide and
			// 400*0.75 = 300 high. Narrower images keep their own size.
			if (image.getWidth() > paragraphWidth) {
				width = paragraphWidth;
				height = (int) ((double) image.getHeight() * ((double) width / image.getWidth()));
			}

			// currentY is the bottom edge, so the box extends upward by the height.
			rect.set(currentX, currentY - height, currentX + width, currentY);
		}

		return rect;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * 图片占一个位置,故返回1
	 */
	@Override
	public int getLength() {
		return 1;
	}

	@Override
	public String toString() {
		return "ImageRun(" + image + ")";
	}

	/**
	 * 缩放后,调整
	 */
	public void adjustAfterZoom(double zoom) {
		float scale = (float) zoom;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Replaces the bitmap with a filtered, scaled copy; zoom 0.5 turns 200x100 into about
		// 100x50. Repeated calls compound the scale.
		if (image != null)
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}

	@Override
	public String generate() throws IOException {
		// lastIndexOf returns -1 when there is no slash, so the whole Id is kept. For example,
		// "media/image1.png" becomes "image1.png", and the tag points at cid:image1.png.
		String name = Id.substring(Id.lastIndexOf("/") + 1, Id.length());
		return "<img src =\"cid:" + name + "\">";
	}

}
