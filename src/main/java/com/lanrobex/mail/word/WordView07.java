/*
 * Full-screen activity that loads the Word document named in its intent on a background thread,
 * then builds a zoomable scrolling view of it on the UI thread. The worker stores a result code
 * and posts an empty message. The handler then either assembles a WordView inside a
 * Word07ScrollView, with ZoomControls overlaid, or shows an error dialog that finishes the
 * activity. Screen size and layout constants are written into static WordConstants before loading
 * starts. The WordView and scroll view are kept in static fields, which setCaretFocus reads.
 * Results from the menu activities it launches either redraw the page or finish the activity.
 */
package com.lanrobex.mail.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.lanrobex.mail.R;
import com.lanrobex.mail.activity.MessageCompose;
import com.lanrobex.mail.word.rendering.WordConstants;
import com.lanrobex.mail.word.rendering.WordSelection;
import com.lanrobex.mail.word.rendering.entity.Table;
import com.lanrobex.mail.word.util.Constants;
import com.lanrobex.mail.word07.menu.MenuFontEditor;
import com.lanrobex.mail.word07.menu.MenuLClickSelect;
import com.lanrobex.mail.word07.menu.MenuLClickUnselect;
import com.lanrobex.mail.word07.rendering.WordView;
import com.lanrobex.mail.word07.util.Dom;
import com.lanrobex.mail.word07.util.MenuUtil;

public class WordView07 extends Activity{
	/**
	 * Static and replaced on each successful load; it stays null until the first load completes.
	 */
	public static WordView oliveView;

	private static Word07ScrollView sv;
	/**
	 * Written by the loader thread and read by the handler. Any value other than 1 or 2 (3, or 0
	 * when getIntent returns null) leads to the last error dialog.
	 */
	private int result=0;
	
	private RelativeLayout rlLayout;
	private ZoomControls zoomControls;
	/**
	 * Time of the latest call that showed the zoom controls; the hide thread waits until
	 * Zoom_Delay milliseconds past it.
	 */
	private long startTime = -1;
	/**
	 * True while a hide thread is waiting. Repeated calls then only move startTime forward instead
	 * of starting another thread.
	 */
	private boolean zoomVisibility = false;
	private ImageButton selectingBtn;
	private final int Zoom_Delay = 3000;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These run before the loader, so the VIEW_WIDTH and VIEW_HEIGHT values used by the pinch
		// math and by setCaretFocus match this screen.
		initViewWH();
		initZoom();
		final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.welcome_to_olive), true, false);

		// The handler is created on the UI thread in onCreate, so handleMessage can build and
		// attach views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (result == 1) {
					// The previous scroll view is emptied before a new WordView and scroll view
					// replace the static ones.
					if (sv != null)
						sv.removeAllViews();
					oliveView = new WordView(WordView07.this);
					sv = new Word07ScrollView(WordView07.this);
					sv.setHorizontalScrollBarEnabled(true);
					sv.setHorizontalFadingEdgeEnabled(false);
					sv.setVerticalFadingEdgeEnabled(false);
					sv.setFocusable(false);
					oliveView.getCaret().pauseBlink();
					// Long-pressing opens the selection menu if text is selected, and the plain
					// menu otherwise. Returning false reports the long click as not consumed.
					oliveView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							WordSelection selection = oliveView.getSelection();
							if(selection.isSelecting()){
								Intent mIntent = new Intent(WordView07.this, MenuLClickSelect.class);
								startActivity(mIntent);
							}else{
							Intent mIntent = new Intent(WordView07.this, MenuLClickUnselect.class);
							startActivity(mIntent);
							}
							return false;
						}
					});
					sv.addView(oliveView);
					oliveView.updatePage(true);
					
					LinearLayout mainLayout = new LinearLayout(WordView07.this);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mainLayout.setLayoutParams(params);
					mainLayout.setOrientation(LinearLayout.VERTICAL);

					// A newly built scroll view normally has no parent. The check avoids the
					// IllegalStateException that addView throws for a view that is already
					// attached.
					ViewParent p = sv.getParent();
					if (p != null && p instanceof ViewGroup)
						((ViewGroup) p).removeView(sv);
					mainLayout.addView(sv);
					
					rlLayout = new RelativeLayout(WordView07.this);
					
					zoomControls = new ZoomControls(WordView07.this);
					RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					
					zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Both zoom buttons do nothing while a selection is active.
							if(!oliveView.getSelection().isSelecting()){
								oliveView.zoomIn();
							}
						}
					});
					
					zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!oliveView.getSelection().isSelecting()){
								oliveView.zoomOut();
							}
						}
					});

					
					
					
					rlLayout.addView(mainLayout);
					rlLayout.addView(zoomControls, zoomParams);
					
					setContentView(rlLayout);
					// Shows the controls and schedules them to hide once the layout is on screen.
					zoomControlsVisibility();
				} else if (result == 2) {
					// The error code and a closing parenthesis are appended to the open_error
					// text. The dialog cannot be cancelled; OK or the back key finishes the
					// activity. onKey returns true for every key, so all keys are consumed.
					AlertDialog.Builder builder = new AlertDialog.Builder(WordView07.this)
						.setMessage(getString(R.string.open_error) + Constants.DOCX_OPEN_CODE + ")")
						.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								WordView07.this.finish();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									WordView07.this.finish();
								}
								return true;
							}
						});
					builder.setCancelable(false);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(WordView07.this)
					.setMessage(getString(R.string.open_error) + Constants.BIG_FILE_CODE + ")")
					.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							WordView07.this.finish();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								WordView07.this.finish();
							}
							return true;
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
				// Any exception from dismissing the progress dialog is ignored, so the layout or
				// error dialog above is kept.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		};

		final String filename = this.getIntent().getExtras().getString(WordConstants.EXTRA_WORDFILENAME);
		new Thread(new Runnable() {
			public void run() {
				if (WordView07.this.getIntent() != null) {
					// createDocument runs only after canOpen passes, giving 1 on success and 2 on
					// failure. A failed canOpen gives 3.
					if (!Dom.canOpen(filename)) {
						result = 3;
					} else { // canOpen
						if (Dom.createDocument(filename))
							result = 1;
						else
							result = 2;
					}
				}
				
				// The message carries no data; the handler reads the result field instead.
				Message m = handler.obtainMessage();
				handler.sendMessage(m);
			}

		}).start();

		
		
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtil.initMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuUtil.switchUI(item.getItemId(), this);
		return true;
	}

	public boolean onTouchEvent(MotionEvent ev){
    	return super.onTouchEvent(ev);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Result codes are offsets from RESULT_FIRST_USER. +1 finishes the activity, +2 redraws
    	// and resets the caret, and +3 only redraws. Other codes are ignored.
    	if(resultCode == RESULT_FIRST_USER +1){
    		finish();
    	}else if(resultCode == RESULT_FIRST_USER +2){
    		oliveView.updatePage(true);
    		oliveView.getCaret().putAtInitialPosition();
    	}else if(resultCode == RESULT_FIRST_USER +3){
    		oliveView.updatePage(true);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void zoomControlsUpdate(int index){
    	
    	
    	// Index 0 disables zoom-out and 6 disables zoom-in; each changes only that one button.
    	// Indexes in between enable both buttons.
    	if (index == 0) {
    		zoomControls.setIsZoomOutEnabled(false);
		} else if(index == 6) {
			zoomControls.setIsZoomInEnabled(false);
		} else {
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
		}
    	
    }
    
    public void zoomControlsVisibility(){
    	// Each call pushes the hide deadline back to Zoom_Delay milliseconds from now.
    	startTime = System.currentTimeMillis(); 
    	
    	zoomControls.setVisibility(View.VISIBLE);
    	// Created on the calling UI thread, so the controls are hidden on that thread.
    	final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				zoomControls.setVisibility(View.INVISIBLE);
			}
    	};
    	// The polling thread checks every 500 ms, so the controls hide 3000 to 3500 ms after the
    	// latest call.
    	if(!zoomVisibility){
	    	Thread mThread = new Thread(){
	    		public void run() {
	    			while(System.currentTimeMillis() < startTime + Zoom_Delay){
	    				try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
	    			// Cleared before the hide message is sent, so a later call starts a fresh
	    			// thread.
	    			zoomVisibility = false;
	    			Message m = mHandler.obtainMessage();
			        mHandler.sendMessage(m);
	    		};
	    	};
	    	mThread.start();
    	}
    	zoomVisibility = true;
    }
	
	public void setSelectingBtn(boolean focus) {
		// When no button is set, the call does nothing.
		if (selectingBtn != null) {
			if (focus) {
				selectingBtn.setBackgroundResource(R.drawable.public_select_focus);
			} else {
				selectingBtn.setBackgroundResource(R.drawable.public_select);
			}
		}
	}

	
	
	
	
	
	
	private void initZoom() {	
		// These static constants are overwritten each time the activity is created.
		// DEFAULT_ROW_HEIGHT is derived from them as 24 + 12 = 36.
		WordConstants.PAGE_MARGIN = 10;
		WordConstants.TABLE_CELL_MARGIN = 6;
		WordConstants.DEFAULT_FIRST_LINE_INDENT = 0;
		WordConstants.ROW_SPACE = 12;

		 WordConstants.DEFAULT_FONT_SIZE = 24;
		WordConstants.DEFAULT_ROW_HEIGHT = WordConstants.DEFAULT_FONT_SIZE + WordConstants.ROW_SPACE;
		WordConstants.UNDERLINE_BELOW_SPACE = 2;
		Table.maxTableWidth = 0;		
	}	

	private void initViewWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WordConstants.VIEW_WIDTH = dm.widthPixels;
		WordConstants.VIEW_HEIGHT = dm.heightPixels;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Scrolls the caret near mid-screen when it lies outside the band from offsetY minus the menu
	 * height to half a screen plus the menu height below offsetY. A caret value of 0 is skipped.
	 * For example, with width 480 and height 800, the menu height is (480/7 = 68) * 0.7, truncated
	 * to 47. A caret at 1000 with offsetY 0 exceeds 447, so the view scrolls to 1000 - 400 + 47 =
	 * 647.
	 */
	public static void setCaretFocus() {
		if (oliveView.getCaret() != null) {
			int caretY = oliveView.getCaret().getCaretHeight();
			if (caretY != 0) {
				int inputMenuHeight =(int)( (WordConstants.VIEW_WIDTH / 7) * 0.7);
				int scrollTarget = caretY - WordConstants.VIEW_HEIGHT / 2 + inputMenuHeight;
				int offsetY = sv.getScrollY();
				if (caretY < offsetY - inputMenuHeight || caretY > WordConstants.VIEW_HEIGHT / 2 + offsetY + inputMenuHeight) {
					sv.scrollTo(0, scrollTarget);	
				}				
			}
		}
	}
	
	public void inPut() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the soft keyboard for the document view, then scrolls the caret into view.
		imm.showSoftInput(oliveView, 0);
		setCaretFocus();
		
	}

	public void inFormat() {
		// The intent is built from the static MessageCompose.mcontext rather than from this
		// activity.
		Intent mIntent = new Intent(MessageCompose.mcontext, MenuFontEditor.class);
		startActivity(mIntent);
	}
	
	@Override
	protected void onStop() {
		// Hides the soft keyboard whenever the activity stops.
		closeInput();
		super.onStop();
	}
	
	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// The keyboard is hidden only when a view has focus and the input method is active for it.
		if (imm != null && view != null && imm.isActive(view)) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
	

}
