package com.lanrobex.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The mail compose screen that hosts the editor. The editor reaches it through its statics: the
 * font editor is started from mcontext, and every edit marks the draft for saving.
 */
public class MessageCompose extends Activity {
	public static Context mcontext;

	public static boolean mDraftNeedsSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
	}
}
