/*
 * Adds four items to an options menu and acts on the chosen item id: it opens the file, edit or
 * format screen, or closes the current activity. initMenu and switchUI share the private ids, so
 * the two must stay in step.
 */
package com.lanrobex.mail.word07.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.lanrobex.mail.R;
import com.lanrobex.mail.word07.menu.MenuEdit;
import com.lanrobex.mail.word07.menu.MenuFile;
import com.lanrobex.mail.word07.menu.MenuFormat;

public class MenuUtil {
	private static final int	MENU_FILE		= 0;
	private static final int	MENU_EDIT		= 1;
	private static final int	MENU_FORMAT		= 2;
	private static final int	MENU_RETURN		= 3;
	
	/**
	 * All items use group 0 and order 0, so they show in the order added.
	 */
	public static void initMenu(Menu menu){
		menu.add(0, MENU_FILE, 0, R.string.word_menu_file);
		menu.add(0, MENU_EDIT, 0, R.string.word_menu_edit);
		menu.add(0, MENU_FORMAT, 0, R.string.word_menu_format);
		menu.add(0, MENU_RETURN, 0, R.string.word_menu_return);
	}
	
	/**
	 * Unknown ids do nothing. The file, edit and return cases cast context to Activity, so it must
	 * be one; the file screen is started with request code 1, so its result comes back to that
	 * activity's onActivityResult.
	 */
	public static void switchUI(int menuId, Context context) {
		//if context is null, return
		if(context ==null){
			return;
		}
		switch (menuId) {
		case MENU_FILE:
			Intent intent = new Intent(context, MenuFile.class);
			((Activity) context).startActivityForResult(intent,1);
			break;
		case MENU_EDIT:
			Intent intentEdit = new Intent(context, MenuEdit.class);
			((Activity) context).startActivity(intentEdit);
			break;
		case MENU_FORMAT:
			Intent intentFormat = new Intent(context, MenuFormat.class);
			context.startActivity(intentFormat);
			break;
		case MENU_RETURN:
			((Activity) context).finish();
			break;
		}
	}
}
