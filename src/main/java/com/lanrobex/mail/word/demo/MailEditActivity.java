/*
 * On creation, starts the WordView07 activity and passes a fixed .docx path under the
 * WordConstants.EXTRA_WORDFILENAME key.
 */
package com.lanrobex.mail.word.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.WordConstants;

public class MailEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, WordView07.class);
		i.putExtra(WordConstants.EXTRA_WORDFILENAME, "/sdcard/example.docx");
		startActivity(i);
	}
}
