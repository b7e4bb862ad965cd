package com.lanrobex.mail.word07.util;

/**
 * Run style read from styles.xml or a run's w:rPr. A null font name or size means "not set", so
 * the TextRun keeps its default for it.
 */
public class Style {
	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private Integer color;
	private String fontName;
	private Integer fontSize;
	private String colorString;

	public Style(boolean bold, boolean italic, boolean underlined, Integer color, String fontName,
			Integer fontSize) {
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.color = color;
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	/**
	 * Copies a paragraph's style so that a run's own w:rPr changes only the copy.
	 */
	public Style(Style style) {
		this(style.bold, style.italic, style.underlined, style.color, style.fontName, style.fontSize);
		this.colorString = style.colorString;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}

	public String getColorString() {
		return colorString;
	}

	public void setColorString(String colorString) {
		this.colorString = colorString;
	}
}
