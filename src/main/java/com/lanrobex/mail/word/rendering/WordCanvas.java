package com.lanrobex.mail.word.rendering;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelXorXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.text.TextPaint;

import com.lanrobex.mail.word.rendering.entity.Block;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.ImageRun;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.Table;
import com.lanrobex.mail.word.rendering.entity.TableCell;
import com.lanrobex.mail.word.rendering.entity.TableRow;
import com.lanrobex.mail.word.rendering.entity.TextRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WordCanvas {
	private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * This canvas draws top-level content.
	 */
	private final Canvas mTopLevelParagraphCanvas;
	/**
	 * Top-level tables are added here.
	 */
	private final ArrayList<PictureDrawable> mTopLevelTableDrawables;
	/**
	 * If inTopLevelTableMode is true, then this canvas is used; else it is not.
	 */
	private Canvas mCurrentTopLevelTableCanvas;
	private int mCurrentX;
	private int mCurrentY;
	/**
	 * Typefaces are cached by font name.
	 */
	private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	private boolean mTopLevelTableMode = false;

	public WordCanvas(Picture topLevelParagraphPicture,
			ArrayList<PictureDrawable> topLevelTableDrawables) {
		// The picture is recorded with a 0x0 size; drawing commands are still kept, and content is
		// placed by absolute mCurrentX/mCurrentY coordinates.
		mTopLevelParagraphCanvas = topLevelParagraphPicture.beginRecording(0, 0);
		mTopLevelTableDrawables = topLevelTableDrawables;
		// mSelectionPaint is static, so this sets the XOR mode on the paint shared by every
		// WordCanvas.
		mSelectionPaint.setXfermode(new PixelXorXfermode(Color.LTGRAY));
	}

	public boolean inTopLevelTableMode() {
		return mTopLevelTableMode;
	}

	public int getCurrentX() {
		return mCurrentX;
	}

	public int getCurrentY() {
		return mCurrentY;
	}

	public void setCurrentX(int currentX) {
		mCurrentX = currentX;
	}

	public void setCurrentY(int currentY) {
		mCurrentY = currentY;
	}

	public void addCurrentY(float delta) {
		mCurrentY += delta;
	}

	public Canvas getCanvas() {
		// Content of a top-level table, including nested tables and cell text, goes to that
		// table's own picture; everything else goes to the paragraph picture.
		return mTopLevelTableMode ? mCurrentTopLevelTableCanvas : mTopLevelParagraphCanvas;
	}

	public void drawPage(WordPage page) {
		page.setStartX(mCurrentX);
		page.setStartY(mCurrentY);
		final int pageHeight;
		final int pageYBeforePageMargin;
		{
			pageYBeforePageMargin = mCurrentY;
			{
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.WHITE);
				// The white fill is VIEW_HEIGHT tall, not the page height, which is only known
				// after the content is laid out.
				getCanvas().drawRect(mCurrentX, mCurrentY, mCurrentX + page.getWidth(),
						mCurrentY + WordConstants.VIEW_HEIGHT, mPaint);
			}

			// Here begins the top margin space.
			{
				mCurrentX += page.getMargin();
				mCurrentY += page.getMargin();

				final int contentStartX = mCurrentX;

				Document document = page.getDocument();
				Iterator<Block> it = document.blockIterator();
				while (it.hasNext()) {
					Block block = it.next();
					if (block instanceof Paragraph) {
						Paragraph paragraph = (Paragraph) block;
						drawParagraph(paragraph, page);
					}
					if (block instanceof Table) {
						Table table = (Table) block;

						drawTable(table);
					}
					// Each block may leave X anywhere on its last line, so the next block starts
					// again at the left content edge.
					mCurrentX = contentStartX;
				}
			}

			// Here begins the bottom margin space.
			{
				mCurrentY += page.getMargin();
			}

			// The height includes both margins, e.g. margin 10 and 100 of content gives 120.
			pageHeight = mCurrentY - pageYBeforePageMargin;
			page.setHeight(pageHeight);
		}
	}

	public void drawPageBounds(WordPage page) {
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
		// The bounds are drawn at the cursor, not at the page start. The width minus 1 lets
		// neighbouring cells, which advance by width - 1, share one border line.
		getCanvas().drawRect(mCurrentX, mCurrentY, mCurrentX + page.getWidth() - 1,
				mCurrentY + page.getHeight(), mPaint);
	}

	// ************************************************************************
	// drawParagraph

	private int drawParagraph(Paragraph paragraph, WordPage page) {
		final int listLevel = paragraph.getListLevel();
		// Each list level takes LIST_LEVEL_INDENT off the line width, e.g. paintable 500, indent
		// 20, level 2 gives 460.
		final int maxLineWidth = page.getPaintableWidth() - WordConstants.LIST_LEVEL_INDENT
				* listLevel;
		final int startY = mCurrentY;

		LineDrawable drawable;
		drawable = new LineDrawable(paragraph);
		if (listLevel > 0) {
			drawable.setListLine();
		}
		// If a paragraph is empty, it is a line without resident runs.
		// We need to place an InlineEmptyDrawable, so the mCurrentY will
		// be updated with the default row height.
		// Otherwise this paragraph is a normal one with runs of text/images.
		// Do the drawing as normal.
		if (paragraph.isEmpty()) {
			InlineEmptyDrawable emptyDrawable = new InlineEmptyDrawable(
					paragraph.getEndRun(), 0, 0, drawable.mX, 1, mPaint);
			drawable.addInlineDrawable(emptyDrawable);
			drawable.updateHeight(WordConstants.DEFAULT_ROW_HEIGHT);
			drawable.draw(this, page);
		} else {
			boolean ended = false;
			ArrayList<Run> runs;
			runs = paragraph.getAllRuns();
			for (int i = 0; i < runs.size(); ++i) {
				Run run = runs.get(i);
				if (run instanceof ImageRun) {
					ImageRun imageRun = (ImageRun) run;
					int imgWidth = imageRun.getWidth();
					final float remainingWidth = maxLineWidth - drawable.mX;
					// An image that does not fit is moved to a fresh line only when the line
					// already has content; on an empty line it is placed anyway.
					if (drawable.mX > 0 && imgWidth > remainingWidth) {
						// Pass the complete line back to be drawn.
						drawable.draw(this, page);

						// We can't place this run here, so we create a new line
						// with this run and continue.
						drawable = new LineDrawable(paragraph);
						// The same run is retried on the new line.
						--i;
					} else {
						Rect border = imageRun.getBorderRect(0, 0, (int) remainingWidth);
						final int imgHeight = border.height();
						final int imgWidthGivenMaxLineWidth = border.width();
						InlineImageDrawable inlineImageDrawable = new InlineImageDrawable(
								imageRun, drawable.mX, imgWidthGivenMaxLineWidth, mPaint);
						drawable.addInlineDrawable(inlineImageDrawable);
						// This line is at least as tall as the picture.
						drawable.updateHeight(imgHeight);
						ended = false;
					}
				} else if (run instanceof TextRun) {
					TextRun textRun = (TextRun) run;
					String text = textRun.getText();

					int textLength = text.length();
					// Each '\r' in a text run ends a line inside the paragraph. For "ab\rcd", "ab"
					// and an empty drawable for the '\r' end the first line, and "cd" starts the
					// next.
					int crPos = text.indexOf('\r');
					if (crPos == -1) {
						drawable = drawTextPart(textRun, 0, textLength, drawable, page);
						ended = false;
					} else {
						int startPos = 0;
						do {
							// A '\r' at the start, or two in a row, add no text part, only the
							// empty drawable.
							if (startPos != crPos) {
								drawable = drawTextPart(textRun, startPos, crPos, drawable, page);
							}
							InlineEmptyDrawable emptyDrawable = new InlineEmptyDrawable(textRun,
									crPos, crPos + 1, drawable.mX, 1, mPaint);
							drawable.addInlineDrawable(emptyDrawable);
							// The height of the line is based on the font size.
							drawable.updateHeight(textRun.getFontSize());
							drawable.draw(this, page);
							drawable = new LineDrawable(paragraph);
							startPos = crPos + 1;
							crPos = text.indexOf('\r', startPos);
						} while (startPos < textLength && crPos != -1);

						if (startPos < textLength) {
							drawable = drawTextPart(textRun, startPos, textLength, drawable, page);
						}
						// It is true when the run ends in '\r', so no empty trailing line is drawn
						// here; a later run clears it.
						ended = startPos >= textLength;
					}
				}
			}
			if (!ended) {
				drawable.draw(this, page);
			}
		}
		// Returns the vertical space the paragraph used.
		return mCurrentY - startY;
	}

	// ************************************************************************
	// drawTextPart

	/**
	 * Draw a part of a textRun within an existing line. This method
	 * implements a word breaking algorithm.
	 */
	private LineDrawable drawTextPart(TextRun textRun, int startPos, int endPos,
			LineDrawable drawable, WordPage page) {
		String firstText = textRun.getText().substring(startPos, endPos);
		final int firstTextLength = endPos - startPos;
		if (firstTextLength == 0) {
			return drawable;
		}

		final int maxLineWidth = page.getPaintableWidth()
				- textRun.getParentParagraph().getListLevel() * WordConstants.LIST_LEVEL_INDENT;
		final Paragraph paragraph = textRun.getParentParagraph();
		final TextPaint paint = getStyledTextPaint(textRun);
		float[] widths = new float[1];
		// widths[0] receives the measured width of the characters that fit in the space left on
		// the current line.
		int charsDrawnWithoutWordBreak = paint.breakText(firstText, true, maxLineWidth - drawable.mX,
				widths);

		// The text goes to a new line when nothing fits, or when it is made only of English
		// letters, only partly fits and the line already has content, so a single word is not
		// split across lines.
		if (charsDrawnWithoutWordBreak == 0
				|| (charsDrawnWithoutWordBreak < firstTextLength && drawable.mX > 0 && isEnglishWord(firstText))) {
			// We can't fit the whole word into the current line.
			if (drawable.mDrawables.size() == 0) {
				// This line is empty, draw anyway.
				InlineTextDrawable inlineText = new InlineTextDrawable(textRun, startPos, endPos,
						drawable.mX, paint, widths[0]);
				drawable.addInlineDrawable(inlineText);
				// The height of the line is based on the font size.
				drawable.updateHeight(textRun.getFontSize());
				return drawable;
			} else {
				// This line is not empty, draw what we have and create a new
				// one to start a new line.
				drawable.draw(this, page);
				drawable = new LineDrawable(paragraph);
				charsDrawnWithoutWordBreak = paint.breakText(firstText, true, maxLineWidth
						- drawable.mX, widths);
				// Even a fresh line cannot hold one character, so it is placed anyway so that
				// layout still advances.
				if (charsDrawnWithoutWordBreak == 0) {
					// Yup this is quite a special case. We draw anyway and
					// continue.
					InlineTextDrawable inlineText = new InlineTextDrawable(textRun, startPos,
							endPos, drawable.mX, paint, widths[0]);
					drawable.addInlineDrawable(inlineText);
					// The height of the line is based on the font size.
					drawable.updateHeight(textRun.getFontSize());
					return drawable;
				}
			}
		}
		if (charsDrawnWithoutWordBreak != firstTextLength) {

			// The string cannot fit within one line. Each line is filled with
			// as much as fits, moved back to the start of a word it would cut
			// through, and the rest goes on the next line.
			//
			// [lo, hi) is the part of firstText placed on the current line.
			int lo = 0;
			int hi;
			// Continuation lines are measured against the full maxLineWidth.
			for (hi = charsDrawnWithoutWordBreak; hi < firstTextLength; hi = lo
					+ charsDrawnWithoutWordBreak) {
				final int fitEnd = hi;
				// Move hi back to the start of the word it ends in.
				char ch = firstText.charAt(hi - 1);
				while (isEnglishLetter(ch) && !isChineseLetter(ch) && hi > lo) {
					// Checking the new hi keeps charAt from reading index -1.
					if (--hi > 0) {
						ch = firstText.charAt(hi - 1);
					}
				}
				// A word too long for an empty line is cut where it stops
				// fitting.
				if (drawable.mDrawables.size() == 0 && hi == lo) {
					hi = fitEnd;
				}
				if (hi > lo) {
					InlineTextDrawable inlineText = new InlineTextDrawable(textRun, startPos + lo,
							startPos + hi, drawable.mX, paint, widths[0]);
					drawable.addInlineDrawable(inlineText);
					// The height of the line is based on the font size.
					drawable.updateHeight(textRun.getFontSize());
				}

				drawable.draw(this, page);
				drawable = new LineDrawable(paragraph);

				lo = hi;
				charsDrawnWithoutWordBreak = paint.breakText(firstText, lo, firstTextLength, true,
						maxLineWidth, widths);
			}

			// And finally draw the ultimate part of the string.
			InlineTextDrawable inlineText = new InlineTextDrawable(textRun, startPos + lo, startPos + hi,
					0, paint, widths[0]);
			drawable.addInlineDrawable(inlineText);
			// The height of the line is based on the font size.
			drawable.updateHeight(textRun.getFontSize());
		} else {
			InlineTextDrawable inlineText = new InlineTextDrawable(textRun, startPos, endPos,
					drawable.mX, paint, widths[0]);
			drawable.addInlineDrawable(inlineText);
			// The height of the line is based on the font size.
			drawable.updateHeight(textRun.getFontSize());
		}
		return drawable;
	}

	protected static boolean isChineseLetter(char ch) {
		// This is the CJK Unified Ideographs range U+4E00..U+9FA5.
		return ch >= 0x4e00 && ch <= 0x9fa5;
	}

	// ************************************************************************
	// isEnglishWord

	protected static boolean isEnglishWord(String realtext) {
		// This returns true only for non-empty text made entirely of ASCII letters, so a space or
		// digit anywhere makes it false.
		if (realtext.length() == 0) {
			return false;
		}
		char first = realtext.charAt(0);
		if (isEnglishLetter(first)) {
			for (char ch : realtext.toCharArray()) {
				if (!isEnglishLetter(ch)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	// ************************************************************************
	// isEnglishLetter

	protected static boolean isEnglishLetter(char ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	protected TextPaint getStyledTextPaint(TextRun textRun) {
		// Update the paint.
		TextPaint paint = textRun.getTextPaint();
		// The paint is built once per run and then kept on the run; typefaces are shared by font
		// name across runs.
		if (paint == null) {
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			String fontname = textRun.getFontName();
			HashMap<String, Typeface> typefaces = mTypefaces;
			Typeface typeface;
			if (typefaces.containsKey(fontname)) {
				typeface = typefaces.get(fontname);
			} else {
				typeface = Typeface.create(textRun.getFontName(), Typeface.NORMAL);
				typefaces.put(fontname, typeface);
			}

			final boolean bold = typeface.isBold();
			// A new typeface is created only when the cached face's boldness differs from the
			// run's. Only NORMAL or BOLD styles are requested.
			if (bold != textRun.isBold()) {
				int fontStyle = Typeface.NORMAL;
				if (textRun.isBold()) {
					fontStyle |= Typeface.BOLD;
				}
				typeface = Typeface.create(typeface, fontStyle);
			}
			final boolean italic = textRun.isItalic();
			// Italic is produced by skewing the glyphs, not by the typeface style.
			paint.setTextSkewX(italic ? -0.25f : 0);
			paint.setFakeBoldText(textRun.isBold());

			paint.setTypeface(typeface);
			paint.setColor(textRun.getColor());
		}
		// textsize needs update every time
		paint.setTextSize(textRun.getFontSize());
		textRun.setTextPaint(paint);
		return paint;
	}

	// ************************************************************************
	// drawTable

	/**
	 * Draw a word table on this canvas. The row heights are unknown until the
	 * cells are drawn. Half of the row space is placed above and below the
	 * table. A top-level table is recorded into its own picture.
	 */

	private int drawTable(Table table) {

		Picture tablePicture = new Picture();

		// A table is top-level when its document is not inside a cell. Nested tables keep drawing
		// into the enclosing table's canvas because the mode stays on.
		if (table.getParentDocument().getParentCell() == null) {
			// Switch to top-level table mode.
			mTopLevelTableMode = true;
			mCurrentTopLevelTableCanvas = tablePicture.beginRecording(0, 0);
		}
		final int rowStartX = mCurrentX;
		final int rowStartY = mCurrentY;
		// Move the cursor down by half of the row space amount, so we have a
		// reasonable space which is the top margin.
		mCurrentY += WordConstants.ROW_SPACE / 2;

		Iterator<TableRow> it = table.rowIterator();
		while (it.hasNext()) {
			int rowHeight = 0;

			TableRow row = it.next();

			// We remember the pages of data of each TableCell, so we don't lose
			// them.
			ArrayList<WordPage> pageList = new ArrayList<WordPage>();

			Iterator<TableCell> it1 = row.cellIterator();

			// recursively drawPage each cell.
			while (it1.hasNext()) {
				int cellPageX = mCurrentX;

				TableCell cell = it1.next();

				Document document = cell.getDocument();

				// Create a temporary WordPage for this TableCell.
				WordPage cellPage = new WordPage(document, cell.getWidth());
				cellPage.setMargin(WordConstants.TABLE_CELL_MARGIN);

				// Warning -- Recursive call.
				drawPage(cellPage);
				final int cellPageHeight = cellPage.getHeight();

				// Remember this page of data of the TableCell.
				pageList.add(cellPage);

				// This row will be as high as the highest cell page.
				if (cellPageHeight > rowHeight) {
					rowHeight = cellPageHeight;
				}
				// Advancing by width - 1 makes adjacent cells overlap by one pixel, so their
				// borders coincide.
				mCurrentX = cellPageX + cell.getWidth() - 1;

				// This brings the cursor back to the row top, so every cell of the row starts at
				// the same Y.
				mCurrentY -= cellPageHeight;
				// Go back up again, ready for the next cell (same side by side
				// on row).
			}
			// Ok, we finished drawing each cell.
			// Restore the X position so we start on the left of the row.
			mCurrentX = rowStartX;

			// For each cell page, height it to the highest cell page then draw
			// the border.
			Iterator<WordPage> it2 = pageList.iterator();
			while (it2.hasNext()) {
				WordPage cellPage = it2.next();
				// Every cell frame in a row gets the height of the tallest cell. mCurrentY is
				// still at the row top here.
				cellPage.setHeight(rowHeight);

				// Draw the page bounds.
				drawPageBounds(cellPage);

				// Move to the right.
				mCurrentX += (cellPage.getWidth() - 1);
			}

			// Move back to the left edge, ready for the next row.
			mCurrentX = rowStartX;

			// Finally, we move down by the height of the row, ready for the
			// next row, or when the table ends.
			mCurrentY += rowHeight;
		}

		// Move the cursor down by half of the row space, making a reasonably
		// bottom space.
		mCurrentY += WordConstants.ROW_SPACE / 2;

		if (table.getParentDocument().getParentCell() == null) {
			tablePicture.endRecording();
			// The mode is cleared so that following paragraphs draw on the top-level paragraph
			// canvas again.
			mTopLevelTableMode = false;
			mCurrentTopLevelTableCanvas = null;

			final int left = rowStartX;
			final int top = rowStartY;
			final int right = rowStartX + table.getWidth();
			// The bounds include both half ROW_SPACE gaps.
			final int bottom = mCurrentY;
			final PictureDrawable topLevelTableDrawable = new PictureDrawable(tablePicture);
			topLevelTableDrawable.setAlpha(0xff);
			topLevelTableDrawable.setBounds(left, top, right, bottom);
			mTopLevelTableDrawables.add(topLevelTableDrawable);

			drawDebuggingBorder(topLevelTableDrawable.getBounds());
		}

		// Returns the table height including both ROW_SPACE halves.
		return mCurrentY - rowStartY;
	}

	protected void drawDebuggingBorder(Rect bounds) {
		if (debuggingPaint == null) {
			debuggingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			debuggingPaint.setStyle(Paint.Style.STROKE);
			debuggingPaint.setStrokeWidth(1);
			debuggingPaint.setColor(Color.RED);
		}
	}

	private static Paint debuggingPaint;

	@Override
	public String toString() {
		return String.format("OliveCanvas[x=%d, y=%d]", mCurrentX, mCurrentY);
	}

}
