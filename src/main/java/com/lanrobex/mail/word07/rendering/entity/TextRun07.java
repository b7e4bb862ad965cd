/*
 * A text run whose constructor rejects null text with a RuntimeException.
 */
package com.lanrobex.mail.word07.rendering.entity;

import com.lanrobex.mail.word.rendering.entity.TextRun;

public class TextRun07 extends TextRun {

	public TextRun07(String text) {
		if (text == null)
			throw new RuntimeException("TextRun's text can not be null.");
		this.text = text;
	}

}
