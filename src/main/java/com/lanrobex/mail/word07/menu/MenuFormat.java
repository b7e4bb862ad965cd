/*
 * Shows the format actions as a list dialog and applies the chosen one only when the editor's
 * shared view has a selection, over the range from its start to its end location. Bold, italic and
 * underline each call CommandManager.format with 1 in their own flag slot and -1 in the others.
 * The undo item sends 0 in all five slots, and each returned caret location goes back to the view.
 * The font item opens MenuFontEditor instead.
 */
package com.lanrobex.mail.word07.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrobex.mail.R;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.WordSelection;
import com.lanrobex.mail.word.util.GlobalParameters;
import com.lanrobex.mail.word07.command.CommandManager;

public class MenuFormat extends Activity {
	
	// 菜单编辑的编号
	private static final int MENU_FORMAT_BOLD = 0;
	private static final int MENU_FORMAT_ITALIC = 1;
	private static final int MENU_FORMAT_UNDERLINE = 2;
	private static final int MENU_FORMAT_UNDO = 3;
	private static final int MENU_FORMAT_FONT = 4;
	/** 点击"取消"按钮触发的类 */
	private DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
			dialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕的横纵向
		setRequestedOrientation(GlobalParameters.screenOrientation);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 弹出菜单
		showAlertDialog(getTaskId());
	}
	
	

	private void showAlertDialog(final int id) {
		new AlertDialog.Builder(this).setTitle(R.string.word_menu_format)
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel_action, cancelButton).setItems(
						R.array.word_menu_format_array,
						new DialogInterface.OnClickListener() {
					// Held by the listener but set only by the font branch.
					private Intent intent = null;
					public void onClick(DialogInterface dialog, int which) {
						String newCaret = null;
						WordSelection wordSelection = WordView07.oliveView.getSelection();
						if (wordSelection.isSelected()) {
							String start = wordSelection.getStartLocation();
							String end = wordSelection.getEndLocation();
							switch (which) {
								case MENU_FORMAT_BOLD:
									// Flag order is bold, italic, underline, size, colour,
									// followed by the size and colour values, which stay empty
									// here.
									newCaret = CommandManager.format(start, end, 1, -1, -1, -1, -1, "", "");
									WordView07.oliveView.resetCaretLocation(newCaret);
									break;
								case MENU_FORMAT_ITALIC:
									newCaret = CommandManager.format(start, end, -1, 1, -1, -1, -1, "", "");
									WordView07.oliveView.resetCaretLocation(newCaret);
									break;
								case MENU_FORMAT_UNDERLINE:
									newCaret = CommandManager.format(start, end, -1, -1, 1, -1, -1, "", "");
									WordView07.oliveView.resetCaretLocation(newCaret);
									break;
								case MENU_FORMAT_UNDO:
									// 0 rather than -1 in every slot; MenuFontEditor never sends
									// 0.
									newCaret = CommandManager.format(start, end, 0, 0, 0, 0, 0, "", "");
									WordView07.oliveView.resetCaretLocation(newCaret);
									break;
								case MENU_FORMAT_FONT:
									intent = new Intent(MenuFormat.this, MenuFontEditor.class);
									startActivity(intent);
									break;
	
								default:
									break;
							}
						}
						// Runs for every click, with or without a selection; after the font branch
						// this menu closes while MenuFontEditor starts.
						finish();
					}
				}).show();
	}

}
