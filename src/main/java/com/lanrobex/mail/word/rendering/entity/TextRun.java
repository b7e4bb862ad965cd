/*
 * Holds the text and character formatting of one run. It measures the run with a paint, scales its
 * font size for zoom, edits it a character at a time and renders it as an HTML fragment. Text must
 * be set before anything that reads its length, because setTextPaint, insertChar and getLength all
 * dereference it. adjustAfterZoom changes the stored fontSize, and getFontSize scales it again by
 * the view's zoom index each time it is read; generate uses the stored value.
 */
package com.lanrobex.mail.word.rendering.entity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lanrobex.mail.word.rendering.WordConstants;
import com.lanrobex.mail.word07.rendering.WordView;

import java.io.IOException;

public abstract class TextRun extends AbstractRun {

	protected String text;

	protected boolean bold = false;
	protected boolean italic = false;
	protected boolean underlined = false;

	protected Integer color = Color.BLACK;
	protected String fontName = WordConstants.DEFAULT_FONT_NAME;
	protected Integer fontSize = WordConstants.DEFAULT_FONT_SIZE;
	
	/**
	 * Per-character advance widths filled by setTextPaint, with one entry for each character of
	 * the text at that moment.
	 */
	protected float[] widths;
	protected int bgColor = Color.WHITE;
	private TextPaint textPaint;

	public TextRun() {
	}
	
	public int getBgColor(){
		return bgColor;
	}
	
	public void setBgColor(int bgcolor){
		 bgColor = bgcolor;
	}
	public float[] getWidths() {
		return widths;
	}

	public void setWidths(float[] widths) {
		this.widths = widths;
	}
	
	/**
	 * Measures every character of the current text with the given paint and keeps the paint; text
	 * must be set first or length() throws. The widths describe the text as it stood at this call,
	 * so call again after insertChar changes it.
	 */
	public void setTextPaint(TextPaint paint){
		int length = text.length();
		widths = new float[length];
		paint.getTextWidths(text, 0, length, widths);
		this.textPaint = paint;
	}
	
	public TextPaint getTextPaint(){
		return this.textPaint;
	}

	public void setText(String text) {
		if (text == null)
			throw new RuntimeException("TextRun's text can not be null.");
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public String getFontName() {
		return fontName;
	}

	public Integer getFontSize() {
		// Integer arithmetic truncates: fontSize 12 at zoom index 3 gives 4*12/4 = 12, at index 1
		// gives 2*12/4 = 6, and fontSize 10 at index 0 gives 10/4 = 2.
		return (WordView.getZoomIndex() + 1) * fontSize / 4;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public int getColor() {
		return color;
	}

	/**
	 * A null color is ignored, so the previous value, black by default, stays.
	 */
	public void setColor(Integer color) {
		if (color != null) {
			this.color = color;
		}
	}

	public void setColor(int red, int green, int blue) {
		color = Color.rgb(red, green, blue);
	}

	public void setFontName(String fontName) {
		if (fontName != null) {
			this.fontName = fontName;
		}
	}

	public void setFontSize(Integer fontSize) {
		if (fontSize != null) {
			this.fontSize = fontSize;
		}
	}

	/**
	 * locationParams is the index of the character the new one follows, and -1 puts it in front.
	 * For "ab", 0 gives "a" + c + "b" and 1 appends. Values below -1 or past the last index make
	 * substring throw.
	 */
	public void insertChar(char c, int locationParams) {
		if (locationParams == (text.length() - 1))
			this.text = text + c;
		else if (locationParams == -1)
			text = c + text;
		else
			this.text = text.substring(0, locationParams + 1) + c
					+ text.substring(locationParams + 1);
	}

	@Override
	public int getLength() {
		return text.length();
	}

	@Override
	public String toString() {
		String result = "TextRun(";
		if (bold) {
			result += "{b}";
		}
		if (italic) {
			result += "{i}";
		}
		if (underlined) {
			result += "{u}";
		}
		if (fontSize != null) {
			result += "{" + fontSize + "}";
		}
		if (fontName != null) {
			result += "{" + fontName + "}";
		}
		result += text + ")";
		return result;
	}

	/**
	 * Hex color string read by generate, kept separate from the int color.
	 */
	private String colorString;

	public String getColorString() {
		return colorString;
	}

	public void setColorString(String colorString) {
		this.colorString = colorString;
	}

	private static String encode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	public String generate() throws IOException {
		String result = text;
		// Empty or null text becomes a non-breaking space entity, which is set after the encoding
		// branch so it is not escaped.
		if (result == null || result.equals("")) {
			result = "&nbsp;";
		} else {
			result = encode(result);
		}
		String fontName = encode(this.fontName);
		String colorString = encode(this.colorString);
		// Tags wrap from the inside out, so bold and italic "x" yields <i><b>x</b></i>, with any
		// span outermost.
		if (bold) {
			result = "<b>" + result + "</b>";
		}
		if (italic) {
			result = "<i>" + result + "</i>";
		}
		if (underlined) {
			result = "<u>" + result + "</u>";
		}
		// The span style depends on which of size, font and color are present, and the literal
		// text "null" counts as no color; the stored fontSize is used, not the zoomed getFontSize
		// value.
		if (fontSize != null) {
			if (fontName != null) {
				if (colorString != null && !colorString.equals("null")) {
					result = "<span style=\"size:" + fontSize + "px;font-family:"
							+ fontName + ";color:#" + colorString + ";\">"
							+ result + "</span>";
				} else {
					result = "<span style=\"size:" + fontSize + "px;font-family:"
							+ fontName + ";\">" + result + "</span>";
				}
			} else {
				if (colorString != null && !colorString.equals("null")) {
					result = "<span style=\"color:#" + colorString + ";\">"
							+ result + "</span>";
				} else {
					result = "<span style=\"size:" + fontSize + ";\">" + result
							+ "</span>";
				}
			}

		} else if (fontName != null) {
			if (colorString != null && !colorString.equals("null")) {
				result = "<span style=\"font-family:" + fontName + ";color:#"
						+ colorString + ";\">" + result + "</span>";
			} else {
				result = "<span style=\"font-family:" + fontName + ";\">" + result
						+ "</span>";
			}

		} else {
			if (colorString != null && !colorString.equals("null")) {
				result = "<span style=\"color:#" + colorString + ";\">"
						+ result + "</span>";
			} else {
				result = "<span>" + result + "</span>";
			}
		}
		return result;
	}
	
	public void adjustAfterZoom(double zoom){		
		// Truncates and compounds with earlier calls: 11 at zoom 1.5 becomes 16.
		this.fontSize = (int)(this.fontSize * zoom);
	}
}
