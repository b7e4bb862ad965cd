/*
 * A list dialog offering keyboard input, starting a selection or pasting, each acting on the
 * shared WordView07.oliveView view and ending with finish(). The MENU_EDIT_* positions must follow
 * the item order of word_menu_long_click_unselect_array; with no cut or copy item, Paste sits at
 * position 2.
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
import com.lanrobex.mail.word.util.GlobalParameters;

/**
 * 菜单编辑模块
 * 
 */
public class MenuLClickUnselect extends Activity {
	// 菜单编辑的编号
	public static final int MENU_EDIT_INPUT = 0;
	public static final int MENU_EDIT_SELECT = 1;
	public static final int MENU_EDIT_PASTE = 2;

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
				R.array.word_menu_long_click_unselect_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_EDIT_INPUT:
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							// Flag 0 requests the soft keyboard with no extra options, before the
							// caret focus is set.
							imm.showSoftInput(WordView07.oliveView, 0);
							WordView07.setCaretFocus();
							finish();
							break;
							
						case MENU_EDIT_SELECT:
							// The same select(true) call that MenuEdit's Select item makes.
							WordView07.oliveView.select(true);
							finish();
							break;
							
						case MENU_EDIT_PASTE:
							ClipboardManager clipboard = (ClipboardManager) getSystemService(
									CLIPBOARD_SERVICE);
							// Text is read only when hasText() is true, and an empty string never
							// reaches paste().
							if (clipboard.hasText()) {
								String text = clipboard.getText().toString();
								if (null != text && !text.equals("")) {
									WordView07.oliveView.paste(text);
								}
							}
							finish();
							break;
						default:
							// Other positions just close the menu.
							finish();
							break;
						}
					}
				}).show();
	}

}
