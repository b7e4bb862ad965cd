package com.lanrobex.mail.word07.util;

public final class FileUtil {

	public static String CONTEXT = "";

	// file type
	public static final int	UNKNOW			= 0;
	public static final int	DOC				= 1;
	public static final int	DOCX			= 2;
	public static final int	XLS				= 3;
	public static final int	XLSX			= 4;
	public static final int PPT				= 5;
	public static final int PPTX			= 6;
	public static final int PDF				= 7;
	public static final int CHM				= 8;
	public static final int MHT				= 10;

	// doc file path
	public static final String DOC_PATH = "temp/doc/";

	// docx file path
	public static final String DOCX_PATH = "/sdcard";

	// xls file path
	public static final String XLS_PATH = "temp/xls/";

	// xlsx file path
	public static final String XLSX_PATH = "temp/xlsx/";

	// ppt file path
	public static final String PPT_PATH = "temp/ppt/";

	// pptx file path
	public static final String PPTX_PATH = "temp/pptx/";

	// pdf file path
	public static final String PDF_PATH = "temp/pdf/";

	// chm file path
	public static final String CHM_PATH = "temp/chm/";

	// mht file path
	public static final String MHT_PATH = "temp/mht/";

	/**
	 * getExtension:Get file type.
	 */
	public static int getExtension(String path) {
		if (path.endsWith(".doc")) {
			return DOC;
		} else if (path.endsWith(".docx")) {
			return DOCX;
		} else if (path.endsWith(".xls")) {
			return XLS;
		} else if (path.endsWith(".xlsx")) {
			return XLSX;
		} else if (path.endsWith(".ppt")) {
			return PPT;
		} else if (path.endsWith(".pptx")) {
			return PPTX;
		} else if (path.endsWith(".chm")) {
			return CHM;
		} else {
			return UNKNOW;
		}
	}
	
	/**
	 * getPathByExtension:Get file path by file type.
	 */
	public static String getPathByExtension(int fileExtension) {
		String path = null;
		switch (fileExtension) {
		case DOC:
			path = DOC_PATH;
			break;
		case DOCX:
			path = DOCX_PATH;
			break;
		case XLS:
			path = XLS_PATH;
			break;
		case XLSX:
			path = XLSX_PATH;
			break;
		case PPT:
			path = PPT_PATH;
			break;
		case PPTX:
			path = PPTX_PATH;
			break;
		case CHM:
			path = CHM_PATH;
			break;
		}
		return path;
	}

	/**
	 * getExtensionString:Get file type string
	 * 
	 * @param fileExtension
	 * @return the extension string, or null if unknown
	 */
	public static String getExtensionString(int fileExtension) {
		String str = null;
		switch (fileExtension) {
		case DOC:
			str = "doc";
			break;
		case DOCX:
			str = "docx";
			break;
		case XLS:
			str = "xls";
			break;
		case XLSX:
			str = "xlsx";
			break;
		case PPT:
			str = "ppt";
			break;
		case PPTX:
			str = "pptx";
			break;
		case CHM:
			str = "chm";
			break;
		}
		return str;
	}

}
