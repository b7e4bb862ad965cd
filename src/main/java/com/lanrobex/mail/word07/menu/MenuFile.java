package com.lanrobex.mail.word07.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.lanrobex.mail.word.util.GlobalParameters;

/**
 * Hosts the file menu. onCreate sets orientation from GlobalParameters and drops the title bar
 * before showing the dialog, like the other menu activities.
 */
public class MenuFile extends Activity {
	
	// 菜单编辑的编号
	private static final int MENU_FILE_CREATE = 0;
	private static final int MENU_FILE_CLOSE = 1;
	private static final int MENU_FILE_SAVE = 2;
	private static final int MENU_FILE_SAVEAS = 3;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(GlobalParameters.screenOrientation);
		// hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showAlertDialog(getTaskId());
	}
	
	/**
	 * 点击取消按钮触发的类
	 */
	private DialogInterface.OnClickListener cancelButton = 
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
			dialog.dismiss();
		}
	};

	private void showAlertDialog(final int id) {
	}

}
