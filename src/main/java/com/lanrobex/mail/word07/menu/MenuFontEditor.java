/*
 * Collects font settings from a form with bold, italic and underline check boxes and size and
 * colour spinners. When the editor's shared view has a selection, it applies them in one
 * CommandManager.format call over the selection's start and end locations. Each setting travels as
 * a flag, 1 when chosen and -1 when not, with the size and colour values passed as strings beside
 * them. The caret location that format returns is handed back to the view, and the activity closes
 * on either button.
 */
package com.lanrobex.mail.word07.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lanrobex.mail.R;
import com.lanrobex.mail.word.WordView07;
import com.lanrobex.mail.word.rendering.WordSelection;
import com.lanrobex.mail.word.util.GlobalParameters;
import com.lanrobex.mail.word07.command.CommandManager;

public class MenuFontEditor extends Activity {
	
	public static final String RED = "FF0000";
	public static final String ORANGE = "FFC000";
	public static final String YELLOW = "FFFF00";
	public static final String GREEN = "00B050";
	public static final String BULE_GREEN = "92D050";
	public static final String BULE = "00B0F0";
	public static final String PURPLE = "7030A0";
	/**
	 * Spinner position n maps to COLOR[n - 1] and position 0 means no colour, so word_font_color
	 * must list one leading item and then these seven in this order.
	 */
	private static final String[] COLOR = {RED, ORANGE, YELLOW, GREEN, 
											BULE_GREEN, BULE, PURPLE};
	
	/**
	 * Indexed like COLOR: spinner position 3 gives SIZE[2], "16".
	 */
	private static final String[] SIZE = {"12", "14", 
											"16", "18", "20", "22",
											"24", "26", "28", "30"};
	private CheckBox edit_bold;
	private CheckBox edit_italic;
	private CheckBox edit_underline;
	private Spinner spinner_font_size;
	private Spinner spinner_font_color;
	private Button saveButton;
	private Button cancelButton;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GlobalParameters.screenOrientation);
		// hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which Android requires to run before content is set.
		setContentView(R.layout.word_font_editor);
		edit_bold = (CheckBox)findViewById(R.id.CheckBox_bold);
		edit_italic = (CheckBox)findViewById(R.id.CheckBox_italic);
		edit_underline = (CheckBox)findViewById(R.id.CheckBox_underline);
		spinner_font_size = (Spinner)findViewById(R.id.Spinner_font_size);
		spinner_font_color = (Spinner)findViewById(R.id.Spinner_font_color);
		saveButton = (Button)findViewById(R.id.font_edit_save);
		cancelButton = (Button)findViewById(R.id.font_edit_cancel);
		
		ArrayAdapter<CharSequence> adapter = 
			ArrayAdapter.createFromResource(this, 
					R.array.word07_font_size, 
					android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_font_size.setAdapter(adapter);
		
		adapter = 
			ArrayAdapter.createFromResource(this, 
					R.array.word_font_color, 
					android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_font_color.setAdapter(adapter);
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 is kept for anything not chosen; this form never sends 0 in a flag.
				int isBold = -1;
				int isItalic = -1;
				int isUnderline = -1;
				int isSize = -1;
				String size = "";
				int isColor = -1;
				String color = "";
				
				if(edit_bold.isChecked())
					isBold = 1;
				if(edit_italic.isChecked())
					isItalic = 1;
				if(edit_underline.isChecked())
					isUnderline = 1;
				if(spinner_font_size.getSelectedItemPosition() != 0){
					isSize = 1;
					size = SIZE[spinner_font_size.getSelectedItemPosition()-1];
				}
				if(spinner_font_color.getSelectedItemPosition() != 0){
					isColor = 1;
					color = COLOR[spinner_font_color.getSelectedItemPosition()-1];
				}
				WordSelection wordSelection = WordView07.oliveView
													.getSelection();
				// Without a selection nothing is formatted, but the activity still finishes.
				if (wordSelection.isSelected()) {
					String start = wordSelection.getStartLocation();
					String end = wordSelection.getEndLocation();
					String newCaret = CommandManager.format(start, end, isBold, isItalic,
							isUnderline, isSize, isColor, size, color);
					WordView07.oliveView.resetCaretLocation(newCaret);
				}
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes without calling format.
				finish();
			}
		});

	}

	

}
