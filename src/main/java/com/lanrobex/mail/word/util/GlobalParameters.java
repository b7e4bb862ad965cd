/*
 * Holds the screen orientation as a mutable static that starts as portrait.
 */
package com.lanrobex.mail.word.util;

import android.content.res.Configuration;

public abstract class GlobalParameters {
	public static int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

}
