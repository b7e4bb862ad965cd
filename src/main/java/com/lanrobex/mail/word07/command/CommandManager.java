package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.activity.MessageCompose;

/**
 * Static entry points that run one command each. Editing calls mark the draft for saving; cursor
 * moves do not.
 */
public class CommandManager {

	
	public static String insert(String para, char insertChar){
		isEdited();
		String result = "";
		// A carriage return (char 13) splits the paragraph; any other character is inserted as
		// text.
		if(insertChar == (char)13){
			Command InsertEnterCommand = new InsertEnterCommand(para);
			result = InsertEnterCommand.execute();
		}else{
			Command InsertCharCommand = new InsertCharCommand(para,insertChar);
			result = InsertCharCommand.execute();
		}
		return result;
	}
	
	public static String insertImage(String para, String imgPath){
		isEdited();
		Command InsertImageCommand = new InsertImageCommand(para, imgPath);
		return InsertImageCommand.execute();
	}
	
	public static String insert(String para, String insertStr){
		isEdited();
		// Newlines are stripped, so a pasted string never adds paragraphs.
		insertStr = insertStr.replaceAll("\n", "");		
		Command InsertStringCommand = new InsertStringCommand(para,insertStr);
		return InsertStringCommand.execute();
	}
	
	public static String delete(String para){
		isEdited();
		String[] value = para.split(",");
		String result = "";
		// A last field of -1 means the cursor is before the first run, so backspace merges with
		// the previous paragraph. The field must parse as an integer.
		if(Integer.parseInt(value[value.length - 1]) == -1){
			Command DeleteEnterCommand = new DeleteEnterCommand(para);
			result = DeleteEnterCommand.execute();
		}else{
			Command DeleteCharCommand = new DeleteCharCommand(para);
			result = DeleteCharCommand.execute();
		}
		return result;
	}
	
	public static String delete(String pa1, String pa2){
		isEdited();
		Command DeleteSelectionCommand = new DeleteSelectionCommand(pa1,pa2);
		return DeleteSelectionCommand.execute();
	}
	
	
	public static String format(String pa1,String pa2,int b,int i,int u,int s,int c,String si,String co){
		isEdited();
		Command FormatCommand = new FormatCommand(pa1, pa2,b, i, u, s,  c,  si,co);
		String result = FormatCommand.execute(); 
		return result;
	}
	
	public static String moveLeft(String para){
		Command MoveCursorLeftCommand = new MoveCursorLeftCommand(para);
		return MoveCursorLeftCommand.execute();
	}
	
	public static String moveRight(String locationParams){
		Command MoveCursorRightCommand = new MoveCursorRightCommand(locationParams);
		return MoveCursorRightCommand.execute();
	}

	   private static void isEdited(){
		MessageCompose.mDraftNeedsSaving = true;		
	}
}
