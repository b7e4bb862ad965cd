/*
 * Shows the file actions as a list dialog and reports the outcome to the starting activity through
 * result codes: RESULT_FIRST_USER + 1 for close, + 2 after a new document loads, and + 3 after a
 * Save As succeeds; a plain save sets none. A new document is a copy of the raw word07 resource.
 * Saving rebuilds the loaded package around the current document.xml tree and then reloads it from
 * its new path through Dom.createDocument. Save As opens a second dialog and leaves finishing to
 * that dialog.
 */
package com.lanrobex.mail.word07.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;

import com.lanrobex.mail.R;
import com.lanrobex.mail.word.util.GlobalParameters;
import com.lanrobex.mail.word07.util.Dom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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

	/** Back closes the dialog and the menu, as Cancel does. */
	private DialogInterface.OnCancelListener cancelDialog = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			finish();
			dialog.dismiss();
		}
	};

	private void showAlertDialog(final int id) {
		// The which values in the switch follow the item order of word_menu_file_array.
		new AlertDialog.Builder(this)
		.setTitle(R.string.word_menu_file)
		.setOnCancelListener(cancelDialog)
		.setNegativeButton(R.string.cancel_action, cancelButton).setItems(
				R.array.word_menu_file_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_FILE_CREATE:
							// A copy of the blank raw/word07 document replaces the one in the editor.
							if (create()) {
								setResult(RESULT_FIRST_USER + 2);
							}
							finish();
							break;
						case MENU_FILE_CLOSE:
							setResult(RESULT_FIRST_USER + 1);
							finish();
							break;
						case MENU_FILE_SAVE:
							// The boolean result is not checked, and no result code is set for
							// this item.
							save(Dom.getInstance().getFilename());
							finish();
							break;
						case MENU_FILE_SAVEAS:
							// Does not call finish(); the Save As dialog's buttons or a cancel
							// close the activity.
							showSaveAsDialog();
							break;
						default:
							finish();
							break;
						}
					}
				}).show();
	}

	/**
	 * Asks for the path, filled in with the current one; an empty path writes nothing.
	 */
	private void showSaveAsDialog() {
		final EditText input = new EditText(this);
		input.setText(Dom.getInstance().getFilename());
		new AlertDialog.Builder(this)
		.setTitle(R.string.save_as)
		.setView(input)
		.setOnCancelListener(cancelDialog)
		.setNegativeButton(R.string.cancel_action, cancelButton)
		.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String path = input.getText().toString().trim();
				// The && skips save() for a blank entry; because of trim(), a path made only of
				// spaces counts as blank.
				if (!path.equals("") && save(path)) {
					setResult(RESULT_FIRST_USER + 3);
				}
				finish();
				dialog.dismiss();
			}
		}).show();
	}

	private boolean create() {
		try {
			// createTempFile adds a unique part to the name, so each new document gets its own
			// file under getFilesDir().
			File file = File.createTempFile("document", ".docx", getFilesDir());
			FileOutputStream out = new FileOutputStream(file);
			copy(getResources().openRawResource(R.raw.word07), out);
			out.close();
			// The menu sets its result code only when this returns true.
			return Dom.createDocument(file.getPath());
		} catch (IOException e) {
			Log.e("MenuFile", "create", e);
			return false;
		}
	}

	/**
	 * Writes the edited document.xml tree into a copy of the package that keeps every other part,
	 * puts it at path and goes on editing that file.
	 */
	private boolean save(String path) {
		Dom dom = Dom.getInstance();
		File file = new File(path);
		// The archive is built under path + ".tmp" and renamed onto path only once it is complete;
		// on any exception the partial temp file is deleted and the file at path stays as it was.
		File temp = new File(path + ".tmp");
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp));
			Enumeration<? extends ZipEntry> entries = dom.getDocZipFile().entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// A fresh entry carrying only the name lets ZipOutputStream work out size and
				// checksum for the written content, which for document.xml differ from the old
				// entry.
				zip.putNextEntry(new ZipEntry(entry.getName()));
				if (entry.getName().equals("word/document.xml")) {
					TransformerFactory.newInstance().newTransformer()
							.transform(new DOMSource(dom.getDoc()), new StreamResult(zip));
				} else {
					copy(dom.getDocZipFile().getInputStream(entry), zip);
				}
				zip.closeEntry();
			}
			zip.close();
		} catch (Exception e) {
			Log.e("MenuFile", "save", e);
			temp.delete();
			return false;
		}
		// Short-circuit: the document is reloaded from path only if the rename succeeded.
		return temp.renameTo(file) && Dom.createDocument(path);
	}

	/** Copies the whole stream and closes it. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		// read returns -1 at end of stream; a 2500-byte entry is written as 1024, 1024 and 452
		// bytes.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		// Only the input is closed; the caller owns out and closes the entry or file itself.
		in.close();
	}

}
