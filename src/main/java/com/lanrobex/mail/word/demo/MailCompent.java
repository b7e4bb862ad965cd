/*
 * Empty Activity subclass whose constructor adds nothing to Activity.
 */
package com.lanrobex.mail.word.demo;

import android.app.Activity;

public class MailCompent extends Activity{
	public MailCompent(){
		
	}
	
}
