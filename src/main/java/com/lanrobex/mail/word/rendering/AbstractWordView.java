/*
 * Abstract View that lays out the Document returned by getDomInputDocument and draws it with a
 * caret or selection. updatePage builds a new WordPage, records its non-table content into one
 * Picture and each table into its own PictureDrawable, caches line and table bounds, and sets the
 * size that onMeasure reports. onDraw replays that Picture, draws each table clipped and shifted
 * by its horizontal offset, and then draws the selection or the caret. The caret methods map a
 * caret position (block, run, in-run offset) onto the page's line drawables, and getTargetLine
 * stores the caret's column for locateInLine to use. updatePage must run before onDraw, inLines or
 * inTopLevelTables, because they read the page and arrays it fills; the caret and zoom index are
 * static and shared by every instance.
 */
package com.lanrobex.mail.word.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.lanrobex.mail.word.rendering.entity.Block;
import com.lanrobex.mail.word.rendering.entity.Document;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.Run;
import com.lanrobex.mail.word.rendering.entity.Table;

import java.util.ArrayList;

public abstract class AbstractWordView extends View {
	public AbstractWordView(Context context) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
		this.setFocusable(true); // to capture key events while the user types
		this.setFocusableInTouchMode(true);
		// mCaret is static, so each new view replaces the caret shared by all instances.
		mCaret = new WordCaret(this);
	}

	/**
	 * Replaced from getDomInputDocument only when updatePage gets documentDirty true; otherwise
	 * the same document is laid out again.
	 */
	protected Document mDocument;
	public Document getDocument() {
		return mDocument;
	}
	
	public WordSelection getSelection() {
		return mSelection;
	}

	public WordCaret getCaret() {
		return mCaret;
	}
	
	/**
	 * Desired size read by onMeasure; updatePage sets it, and onDraw recomputes it from the
	 * zooming factor.
	 */
	protected int mWidth;
	protected int mHeight;

	/**
	 * Null until the first updatePage, which rebuilds it on every call.
	 */
	protected WordPage mTopLevelPage = null;
	protected WordSelection mSelection = new WordSelection(this);
	
	public static WordCaret mCaret = null;
	protected InputConnection mInputConnection = null;
	
	/**
	 * Holds all non-table content and the page bounds; WordCanvas fills it during updatePage.
	 */
	protected Picture mTopLevelParagraphPicture = null;
	protected ArrayList<PictureDrawable> mTopLevelTableDrawables = new ArrayList<PictureDrawable>();

	/**
	 * Both arrays are indexed in parallel with mTopLevelTableDrawables; offsets are the horizontal
	 * scroll of each table.
	 */
	protected Rect[] mTopLevelTableBounds = null;
	protected int[] mTopLevelTableOffsets = null;
	
	/**
	 * In the same order as mTopLevelPage.lineDrawables, so an index from inLines is also a line
	 * index.
	 */
	protected Rect[] mLineDrawableBounds = null;
	/**
	 * Index 3 means no zoom; adjustAfterZoom applies one zoom step for each unit away from 3.
	 */
	protected static int mZoomIndex = 3;

	/**
	 * get zoom value
	 */
	public static int getZoomIndex() {
		return mZoomIndex;
	}
	/**
	 * set zoom value
	 */
	public static void setZoomIndex(int zoomIndex) {
		mZoomIndex= zoomIndex;
	}
	
	/**
	 * Width left inside both page margins; only tables wider than this are matched by
	 * inTopLevelTables.
	 */
	protected final int paintableWidth = WordConstants.VIEW_WIDTH - WordConstants.PAGE_MARGIN * 2;
	public boolean isEdited = false;
	
	protected abstract Document getDomInputDocument();
	
	/**
	 * 
	 * 缩放
	 * 
	 * **/
	public void adjustAfterZoom(WordPage mPage){
		// The factor is built step by step from the distance to index 3: index 5 gives
		// DEFAULT_ZOOM_IN squared, index 1 gives DEFAULT_ZOOM_OUT squared, and index 3 gives 1.
		double myZoom = 1;
		int myZoomIndex = mZoomIndex;
		while(myZoomIndex > 3){
			myZoom = myZoom * WordConstants.DEFAULT_ZOOM_IN;
			myZoomIndex --;
		}
		while(myZoomIndex < 3){
			myZoom = myZoom * WordConstants.DEFAULT_ZOOM_OUT;
			myZoomIndex ++;
		}
		Log.e("zoom", "--"+myZoom+"--");
		// Table.maxTableWidth is static and is multiplied in place, so successive calls compound
		// on each other.
		Table.maxTableWidth = (int) (Table.maxTableWidth * myZoom);
		mPage.adjustAfterZoom(myZoom);
	}
	
	
	private float zoomingFactor = 1f;
	private float centerX = 0f, centerY = 0f;
	
	/**
	 * Stores the scale and its pivot for onDraw, then invalidates so the view redraws at once.
	 */
	public void setZoomingFactor(float zoomingFactor, float centerX, float centerY) {
		this.zoomingFactor = zoomingFactor;
		this.centerX = centerX;
		this.centerY = centerY;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

	// A factor of zero or less skips both the scaling and the size update.
	if (zoomingFactor > 0) {
    	canvas.scale(zoomingFactor, zoomingFactor, centerX, centerY);
	    	if (mTopLevelPage != null) {
				// Width is the scaled paintable width plus one margin, but never less than
				// VIEW_WIDTH. Height is the scaled height that updatePage gives, but never less
				// than VIEW_HEIGHT.
				int mw = (int) (zoomingFactor * (mTopLevelPage.getPaintableWidth() + WordConstants.PAGE_MARGIN));
	    		int mh = (int) (zoomingFactor * (mTopLevelPage.getHeight() + WordConstants.VIEW_HEIGHT / 2));
	    		
	    		mWidth = mw >= WordConstants.VIEW_WIDTH ? mw : WordConstants.VIEW_WIDTH;
	    		mHeight = mh >= WordConstants.VIEW_HEIGHT ? mh : WordConstants.VIEW_HEIGHT;
	    	}
    }
    	
		// Order matters: paragraphs first, then tables over them, then the selection or caret on
		// top.
		if (mTopLevelParagraphPicture != null)
			mTopLevelParagraphPicture.draw(canvas);

		if (mTopLevelTableDrawables.size() > 0) {
			int n = mTopLevelTableDrawables.size();
			for (int i = 0; i < n; i++) {
				PictureDrawable drawable = mTopLevelTableDrawables.get(i);
				// The copy is widened one pixel to the left before clipping, and copying leaves
				// the drawable's own bounds unchanged.
				Rect bounds = new Rect(drawable.getBounds());
				bounds.left--;
				canvas.save();
				
				canvas.clipRect(bounds);
				// Shifting left by the table's offset shows the part reached by
				// updateTopLevelTableOffset, while the clip keeps it inside the table's box on the
				// page.
				canvas.translate(-mTopLevelTableOffsets[i], 0);
				canvas.drawPicture(drawable.getPicture());
				canvas.restore();
			}
		}

		if (mSelection.isSelecting()) {
			// A failure while drawing the selection is logged and the selection is cleared, so the
			// next frame draws the caret instead.
			try {
				mSelection.draw(canvas);
			} catch (Exception e) {
				Log.e("", "", e);
				mSelection.clearSelection();
			}
		} else {
			// A caret with no location is placed at its initial position once the page has at
			// least one line, and a paused blink is resumed first.
			if (mCaret.isNull() && mTopLevelPage.lineDrawables.size() > 0) {
				if (mCaret.isPaused())
				mCaret.resumeBlink();
				
				mCaret.putAtInitialPosition();
			}
			if (mCaret.isDirty()) {
				mCaret.resumeBlink();
			}	
			
			mCaret.draw(canvas);
		}

		// Requests layout on every draw so that onMeasure picks up the mWidth and mHeight that the
		// zoom step above may have changed.
		requestLayout();
	}

	protected float mLastMotionX;
	protected float mLastMotionY;
	
	/**
	 * Rebuilds all rendering state: it clears the caches, lays out a new WordPage at VIEW_WIDTH,
	 * records it into a fresh Picture, and refills the line and table bounds.
	 */
	public void updatePage(boolean documentDirty) {
		
		if (documentDirty) {
			mDocument = getDomInputDocument();
		}
		
		mTopLevelParagraphPicture = new Picture();
		mTopLevelTableDrawables.clear();
		mTopLevelTableBounds = null;
		mTopLevelTableOffsets = null;
		
		if (mTopLevelPage != null) {
			mTopLevelPage.lineDrawables.clear();
			mLineDrawableBounds = null;
		}

		WordCanvas wordCanvas = new WordCanvas(mTopLevelParagraphPicture, mTopLevelTableDrawables);
		int viewPageWidth = WordConstants.VIEW_WIDTH;
		mTopLevelPage = new WordPage(mDocument, viewPageWidth);
		wordCanvas.drawPage(mTopLevelPage);
		// The position goes back to the origin so that drawPageBounds starts at the top-left,
		// whatever drawPage left it at.
		wordCanvas.setCurrentX(0);
		wordCanvas.setCurrentY(0);
		wordCanvas.drawPageBounds(mTopLevelPage);
		// Recording must end before onDraw replays this Picture.
		mTopLevelParagraphPicture.endRecording();

		ArrayList<LineDrawable> lineDrawables = mTopLevelPage.lineDrawables;

		mLineDrawableBounds = new Rect[lineDrawables.size()];
		for (int i = 0; i < lineDrawables.size(); ++i)
			mLineDrawableBounds[i] = lineDrawables.get(i).getBounds();
		
		mTopLevelTableBounds = new Rect[mTopLevelTableDrawables.size()];
		// A new array, so every table offset restarts at 0, which is scrolled fully left.
		mTopLevelTableOffsets = new int[mTopLevelTableDrawables.size()];
		for (int i = 0; i < mTopLevelTableDrawables.size(); ++i)
			mTopLevelTableBounds[i] = mTopLevelTableDrawables.get(i).getBounds();
		
		mWidth = mTopLevelPage.getPaintableWidth() + WordConstants.PAGE_MARGIN * 2;
		// Page height plus half a view height, but at least VIEW_HEIGHT; for example, if
		// VIEW_HEIGHT were 800 and the page 300, 300+400=700 gives 800.
		mHeight = WordConstants.VIEW_HEIGHT > mTopLevelPage.getHeight() + WordConstants.VIEW_HEIGHT/2 ? WordConstants.VIEW_HEIGHT : mTopLevelPage.getHeight() + WordConstants.VIEW_HEIGHT/2;
		
		requestLayout();
		// Focus is needed for key events; invalidate then redraws from the new Picture.
		requestFocus();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize returns the desired size unless the parent's spec is exact or caps it lower.
		int w = resolveSize(mWidth, widthMeasureSpec);
		int h = resolveSize(mHeight, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * Returns the first line whose top-to-bottom range, both ends inclusive, contains y, or -1
	 * when no line does.
	 */
	protected int inLines(float y) {
		Rect[] lineDrawableBounds = mLineDrawableBounds;
		for (int i = 0; i < lineDrawableBounds.length; ++i) {
			if (lineDrawableBounds[i].top <= y && lineDrawableBounds[i].bottom >= y)
				return i;
		}
		return -1;
	}


	/**
	 * An in-run offset of -1 moves the caret to the last character of the previous line's last
	 * drawable, and the caret stays on the first line. At offset 0 it goes to -1 in run 0, or else
	 * to the last offset of the previous run. Otherwise it steps back one, for example 3 to 2.
	 */
	protected void moveToLeft(WordCaret caret) {
		LineDrawable drawable = getTargetLine(caret);
		int blockIndex = caret.getBlockIndex();
		int runIndex = caret.getRunIndex();
		int inRunOffset = caret.getInRunOffset();
		if(inRunOffset == -1){
			LineDrawable previousdrawable = this.mTopLevelPage.getPreviousLineDrawable(drawable);
			if (previousdrawable != null) {
				ArrayList<InlineDrawable> drawables = previousdrawable.mDrawables;
				InlineDrawable inlineDrawable = drawables.get(drawables.size()-1);
				Run run = inlineDrawable.getRun();
				blockIndex =  run.getParentParagraph().getIndex();
				runIndex = run.getIndex();
				inRunOffset = run.getLength() -1;
				caret.setLocation(blockIndex, runIndex, inRunOffset);
			}
		}else if (inRunOffset == 0) {
			if (runIndex == 0) { // special position
				inRunOffset = -1;
			} else {
				// The caret's block must be a Paragraph here, as the cast requires.
				Paragraph previousBlock = (Paragraph) this.mTopLevelPage.getDocument().blockAt(blockIndex);
				Run currentRun = previousBlock.runAt(runIndex);
				Run previousRun = currentRun.getPreviousRun();
				runIndex = previousRun.getIndex();
				inRunOffset = previousRun.getLength() - 1;
			}
			caret.setLocation(blockIndex, runIndex, inRunOffset);
		} else {
			inRunOffset--;
			caret.setLocation(blockIndex, runIndex, inRunOffset);
		}
	}

	/**
	 * The position is read from the shared mCaret, and the new location is written to the given
	 * caret.
	 */
	protected void moveToRight(WordCaret caret) {
		LineDrawable drawable = getTargetLine(mCaret);
		int blockIndex = mCaret.getBlockIndex();
		int runIndex = mCaret.getRunIndex();
		int inRunOffset = mCaret.getInRunOffset();
		
		Paragraph paragraph = (Paragraph) this.mDocument.blockAt(blockIndex);
		Log.e("", "blockIndex["+blockIndex+"], runIndex["+runIndex+"], inRunIndex["+inRunOffset+"]");
		// Runs when runIndex is within the paragraph's runs, with -1 read as run 0. At the run's
		// last offset the caret goes to offset 0 of the next run; with no next run it goes to
		// offset -1 at the first drawable of the next line. Otherwise it steps right by one.
		if (paragraph.getRunCount() > 0 && paragraph.getRunCount() > runIndex) {
			Run currentRun = paragraph.runAt(runIndex==-1?0:runIndex);
			if (inRunOffset == currentRun.getLength() - 1) {
				Run nextRun = currentRun.getSubsequentRun();
				if (nextRun != null){
					blockIndex = nextRun.getParentParagraph().getIndex();
					runIndex = nextRun.getIndex();
					inRunOffset = 0;
					caret.setLocation(blockIndex, runIndex, inRunOffset);
				}else{
					LineDrawable nextLine = this.mTopLevelPage.getNextLineDrawable(drawable);
					if(nextLine != null){
						ArrayList<InlineDrawable> drawables = nextLine.mDrawables;
						if(drawables.size() > 0){
							Run run = drawables.get(0).getRun();
							blockIndex =  run.getParentParagraph().getIndex();
							runIndex = run.getIndex();
							inRunOffset = -1;
							caret.setLocation(blockIndex, runIndex, inRunOffset);
						}
					}
				}
			} else {
				inRunOffset++;
				caret.setLocation(blockIndex, runIndex, inRunOffset);
			}
		}else{
			// move to the start of the next paragraph block, skipping other blocks
			int r = this.mDocument.getBlockCount();
			Block nextBlock = null;
			blockIndex++;
			// The loop stops after reading a Paragraph, leaving blockIndex one past it. Example:
			// with the caret in block 2, block 3 a table and block 4 a paragraph, it reads 3 and
			// then 4, ends at 5, and sets (4, 0, -1). With no later paragraph the caret stays.
			while(r > blockIndex && !(nextBlock instanceof Paragraph)){
				nextBlock = this.mDocument.blockAt(blockIndex);
				blockIndex++;
			}
			if(nextBlock instanceof Paragraph){
				caret.setLocation(blockIndex - 1, 0, -1);
			}
		}
	}

	/**
	 * getTargetLine also records the caret's column, which locateInLine reuses so the column is
	 * kept across lines.
	 */
	protected void locateToPreviousline(WordCaret caret) {
		LineDrawable drawable = getTargetLine(caret);
		if (drawable != null) {
			LineDrawable previousLineDrawable = this.mTopLevelPage.getPreviousLineDrawable(drawable);
			locateInLine(previousLineDrawable, caret);
		}
	}

	protected void locateToNextline(WordCaret caret) {
		LineDrawable drawable = getTargetLine(caret);
		if (drawable != null) {
			LineDrawable nextLineDrawable = this.mTopLevelPage.getNextLineDrawable(drawable);
			locateInLine(nextLineDrawable, caret);
		}
	}

	/**
	 * Maps the caret's column on its old line to the same column on this line. An offset of -1
	 * picks the first drawable. A column past the line's end lands on the last character of the
	 * last drawable. With no line (above the first or below the last), the caret stays.
	 */
	protected void locateInLine(LineDrawable drawable, WordCaret caret) {
		if (drawable == null)
			return;
		int inlineOffset = caret.getInlineOffset();
		
		ArrayList<InlineDrawable> drawables = drawable.mDrawables;
		InlineDrawable inlineDrawable = null;
		int temp = 0;
		int num = drawables.size();
		// Sums the character counts (endIndex - startIndex) into temp until a drawable covers the
		// column. Example: drawables of 4 and 5 characters and column 6; the first covers 0 to 3
		// and temp becomes 4; the second reaches 4+5-1=8, so the in-run offset is startIndex+6-4.
		if(inlineOffset != -1){
			for(int i=0;i<num;i++){
				InlineDrawable current = drawables.get(i);
				int end = current.endIndex;
				int start = current.startIndex;
				if((end-start-1+temp) >= inlineOffset){
					inlineDrawable = current;
					break;
				}else{
					temp +=end - start;
				}
			}
		}else{
			inlineDrawable = drawables.get(0);
		}
		

		int blockIndex = 0;
		int runIndex = 0;
		int inRunOffset = 0;
		// No drawable covered the column, so the caret goes to the last character of the line's
		// last drawable.
		if(inlineDrawable == null && temp <= inlineOffset && num > 0){
			inlineDrawable = drawables.get(num-1);
			blockIndex = inlineDrawable.getRun().getParentParagraph().getIndex();
			runIndex = inlineDrawable.getRunIndex();
			inRunOffset = inlineDrawable.endIndex - 1;
		}else{
			blockIndex = inlineDrawable.getRun().getParentParagraph().getIndex();
			runIndex = inlineDrawable.getRunIndex();
			inRunOffset = inlineDrawable.startIndex + inlineOffset - temp;
		}
		
		caret.setLocation(blockIndex, runIndex, inRunOffset);
	}

	/**
	 * For offset -1, returns the block's first line and sets the inline offset to -1. Otherwise
	 * returns the line holding the caret run's drawable whose startIndex to endIndex-1 range
	 * contains the offset, and sets the inline offset to the characters before it on that line.
	 * Example: a 3-character drawable, then the caret's run with startIndex 2 and offset 5, gives
	 * 3+(5-2)=6. Returns null when nothing matches.
	 */
	protected LineDrawable getTargetLine(WordCaret caret) {
		int blockIndex = caret.getBlockIndex();
		int runIndex = caret.getRunIndex();
		int inRunOffset = caret.getInRunOffset();
		ArrayList<LineDrawable> lineDrawables = this.mTopLevelPage.getLineDrawables();
		int lineDrawableSize = lineDrawables.size();
		for(int i=0;i<lineDrawableSize;i++){
			LineDrawable current = lineDrawables.get(i);
			int pIndex = current.getBlockIndex();
			if(pIndex == blockIndex){
				int offset = 0;
				ArrayList<InlineDrawable> drawables = current.mDrawables;
				if(inRunOffset == -1){
					caret.setInlineOffset(-1);
					return current;
				}
				for(int j=0;j<drawables.size();j++){
					InlineDrawable inline = drawables.get(j);
					int p = inline.getRun().getParentParagraph().getIndex();
					int r = inline.getRunIndex();
					if(p==blockIndex && r==runIndex && inline.startIndex <= inRunOffset && inline.endIndex > inRunOffset){
						offset += inRunOffset - inline.startIndex;
						caret.setInlineOffset(offset);
						return current;
					}else{
						offset+= inline.endIndex-inline.startIndex;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only tables wider than paintableWidth match, since for narrower ones
	 * updateTopLevelTableOffset would compute a negative distance.
	 */
	protected int inTopLevelTables(float y) {
		int tableDrawableSize = 0;
		Rect[] bounds = mTopLevelTableBounds;
		if ((tableDrawableSize = bounds.length) > 0) {
			for (int i = 0; i < tableDrawableSize; ++i) {
				if (bounds[i].width() > paintableWidth && bounds[i].top <= y
						&& bounds[i].bottom >= y)
					return i;
			}
		}
		return -1;
	}

	protected void updateTopLevelTableOffset(int tableIndex, int deltaX) {
		int tableWidth = mTopLevelTableBounds[tableIndex].width();
		int viewWidth = WordConstants.VIEW_WIDTH - WordConstants.PAGE_MARGIN * 2 ;
		// How far the table reaches past the paintable width, which is the largest allowed offset.
		int distance = tableWidth - viewWidth ; 

		int offset = mTopLevelTableOffsets[tableIndex];

		// The drag is divided by 5 and clamped to 0 through tableWidth minus the view width. For
		// example, deltaX 50 moves the table 10 pixels.
		offset = (offset + deltaX / 5);
		if (offset < 0)
			offset = 0;
		else if (offset > distance)
			offset = distance;
		mTopLevelTableOffsets[tableIndex] = offset;
	}

	/**
	 * Outlines each line's bounds in red with a one-pixel stroke; onDraw does not call it.
	 */
	protected void drawDebuggingLineDrawables(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);

		ArrayList<LineDrawable> lineDrawables = mTopLevelPage.lineDrawables;
		for (LineDrawable lineDrawable : lineDrawables)
			canvas.drawRect(lineDrawable.getBounds(), paint);
	}

}
