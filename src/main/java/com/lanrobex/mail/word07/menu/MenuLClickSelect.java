/*
 * A list dialog of edit actions (input, unselect, cut, copy and paste) whose clicked position is
 * matched against the MENU_EDIT_* constants, so they must follow the item order of
 * word_menu_long_click_select_array. It works on the shared WordView07.oliveView view and the
 * clipboard the way MenuEdit does. Because it has no Select item, the later positions sit one
 * lower than there. Every branch and both ways of cancelling end with finish().
 */
package com.lanrobex.mail.word07.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.lanrobex.mail.R;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.WordSelection;
import com.lanrobex.mail.word.util.GlobalParameters;

/**
 * 菜单编辑模块
 * 
 */
public class MenuLClickSelect extends Activity {
	// 菜单编辑的编号
	public static final int MENU_EDIT_INPUT = 0;
	public static final int MENU_EDIT_UNSELECT = 1;
	public static final int MENU_EDIT_CUT = 2;
	public static final int MENU_EDIT_COPY = 3;
	public static final int MENU_EDIT_PASTE = 4;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(GlobalParameters.screenOrientation);
		//hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showAlertDialog(getTaskId());
	}

	/**
	 * 点击"取消"按钮触发的类
	 */
	private DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
			dialog.dismiss();
		}
	};

	/**
	 * 弹出menu选项
	 */
	private void showAlertDialog(final int id) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.word_menu_edit)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel_action, cancelButton).setItems(
				R.array.word_menu_long_click_select_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WordSelection wordSelection = WordView07.oliveView
						.getSelection();
						switch (which) {
						case MENU_EDIT_INPUT:
							// Flag 0 asks for the soft keyboard with no extra options.
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(WordView07.oliveView, 0);
							WordView07.setCaretFocus();
							finish();
							break;
						case MENU_EDIT_UNSELECT:
							WordView07.oliveView.select(false);
							finish();
							break;
						case MENU_EDIT_CUT:
							// Cut and copy act only if isSelected() is true; the clipboard is
							// filled before cut() runs.
							if (wordSelection.isSelected()) {
								ClipboardManager clipboard = 
									(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(
										wordSelection.getSelectedText());
								WordView07.oliveView.cut();
								
							}
							finish();
							break;
						case MENU_EDIT_COPY:
							if (wordSelection.isSelected()) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(
										CLIPBOARD_SERVICE);
								clipboard.setText(wordSelection.getSelectedText());
								// After copying, select(false) is called, as the Unselect item
								// does.
								WordView07.oliveView.select(false);
							}
							finish();
							break;
						case MENU_EDIT_PASTE:
							ClipboardManager clipboard = (ClipboardManager) getSystemService(
									CLIPBOARD_SERVICE);
							// hasText() is checked first, so getText() is read only when the
							// clipboard holds text; an empty string still skips paste().
							if (clipboard.hasText()) {
								String text = clipboard.getText().toString();
								if (null != text && !text.equals("")) {
									WordView07.oliveView.paste(text);
								}
							}
							finish();
							break;
						default:
							// Positions without a constant just close the menu.
							finish();
							break;
						}
					}
				}).show();
	}

}
