package com.lanrobex.mail.activity;

import android.app.Activity;

/**
 * The mail app's account list, where a failed update download returns the user.
 */
public class Accounts extends Activity {
}
