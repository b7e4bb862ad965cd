/*
 * Turns picture bytes into Android bitmaps. getImgData reads a stream fully and, when matchBytes
 * finds either three-byte marker at offset 32, inflates the data from offset 33 on; otherwise it
 * returns the bytes unchanged. convertToBitmap, called directly or with a GlobalPicture's data and
 * suffix, decodes only codes 5 to 7 at half size. It returns null for any other code or on
 * failure.
 */
package com.lanrobex.mail.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class PictureService {

	public enum PictureType {

		EMF(2), WMF(3), PICT(4), JPG(5), JPEG(5), PNG(6), DIB(7);
		private int value;

		private PictureType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static final int EMF = 2;
	public static final int WMF = 3;
	public static final int PICT = 4;
	public static final int JPG = 5;
	public static final int JPEG = 5;
	public static final int PNG = 6;
	public static final int DIB = 7;

	public static Bitmap convertToBitmap(GlobalPicture pic) {
		return convertToBitmap(pic.getImgdata(), pic.getSuffix());
	}

	public static Bitmap convertToBitmap(byte[] picBytes, int extension) {
		Bitmap cur_bm = null;
		try {

			ByteArrayInputStream imgIs = new ByteArrayInputStream(picBytes);
			// Codes 5 to 7 cover JPG, JPEG, PNG and DIB, while EMF, WMF and PICT (2 to 4) skip
			// decoding and yield null.
			if (extension >= JPG && extension <= DIB) {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 1000x800 image decodes as
				// 500x400.
				ops.inSampleSize = 2;
				cur_bm = BitmapFactory.decodeStream(imgIs, null, ops);
			}
		} catch (Exception e) {
			// Any exception, such as one from a null array, and running out of memory both return
			// null instead of propagating.
			cur_bm = null;
		} catch (OutOfMemoryError e) {
			cur_bm = null;
		}

		return cur_bm;

	}

	public static byte[] getImgData(InputStream is) throws IOException {
		byte[] COMPRESSED1 = { (byte) 0xFE, (byte) 0x78, (byte) 0xDA };
		byte[] COMPRESSED2 = { (byte) 0xFE, (byte) 0x78, (byte) 0x9C };


		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		while ((bytesRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, bytesRead);

		}

		buffer = os.toByteArray();
		os.close();

		// a compressed picture carries a zlib stream starting at offset 33
		if (matchBytes(buffer, COMPRESSED1, 32)
				|| matchBytes(buffer, COMPRESSED2, 32)) {
			// The length argument exceeds what remains, so the stream stops at the array end and
			// everything after offset 33 is inflated.
			InflaterInputStream dis = new InflaterInputStream(
					new ByteArrayInputStream(buffer, 33, buffer.length));
			os = new ByteArrayOutputStream();
			buffer = new byte[4069];

			while ((bytesRead = dis.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);

			}
			dis.close();

			buffer = os.toByteArray();
			os.close();
			return buffer;

		} else {
			return buffer;
		}
	}

	public static boolean matchBytes(byte[] Buffer, byte[] Bytes, int Count) {
		// Buffer must be longer than Count, and only the marker bytes that fit are compared: with
		// length 34 and Count 32, just two are checked.
		boolean Result = Buffer.length > Count;
		int max;

		if (Buffer.length - Count < Bytes.length) {
			max = Buffer.length - Count;
		} else {
			max = Bytes.length;
		}

		for (int i = 0; i < max; i++) {
			if (Buffer[Count + i] != Bytes[i]) {
				Result = false;
				break;
			}
		}

		return Result;
	}

}
