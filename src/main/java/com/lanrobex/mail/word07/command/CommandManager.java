/*
 * Static entry points that build one command per edit, run it on the shared document and return
 * its string, which is usually the new cursor location. Editing calls first set the compose
 * screen's draft-needs-saving flag; the cursor moves do not. Each command is discarded after
 * execute, so nothing here calls unexecute.
 */
package com.lanrobex.mail.word07.command;

import com.lanrobex.mail.activity.MessageCompose;

public class CommandManager {

	
	public static String insert(String para, char insertChar){
		isEdited();
		String result = "";
		// Character 13 is a carriage return and goes to InsertEnterCommand; any other char goes to
		// InsertCharCommand.
		if(insertChar == (char)13){
			result = new InsertEnterCommand(para).execute();
		}else{
			result = new InsertCharCommand(para,insertChar).execute();
		}
		return result;
	}
	
	public static String insertImage(String para, String imgPath){
		isEdited();
		return new InsertImageCommand(para, imgPath).execute();
	}
	
	public static String insert(String para, String insertStr){
		isEdited();
		// Only newline characters are removed before insertion; carriage returns stay.
		insertStr = insertStr.replaceAll("\n", "");		
		return new InsertStringCommand(para,insertStr).execute();
	}
	
	public static String delete(String para){
		isEdited();
		String[] value = para.split(",");
		String result = "";
		// A last field of -1 means the cursor sits before a run's first character, so the
		// paragraph break is deleted instead: "2,0,-1" goes to DeleteEnterCommand and "2,0,3" to
		// DeleteCharCommand. A non-numeric last field throws NumberFormatException.
		if(Integer.parseInt(value[value.length - 1]) == -1){
			result = new DeleteEnterCommand(para).execute();
		}else{
			result = new DeleteCharCommand(para).execute();
		}
		return result;
	}
	
	public static String delete(String pa1, String pa2){
		isEdited();
		return new DeleteSelectionCommand(pa1,pa2).execute();
	}
	
	
	public static String format(String pa1,String pa2,int b,int i,int u,int s,int c,String si,String co){
		isEdited();
		return new FormatCommand(pa1, pa2,b, i, u, s,  c,  si,co).execute();
	}
	
	public static String moveLeft(String para){
		return new MoveCursorLeftCommand(para).execute();
	}
	
	public static String moveRight(String locationParams){
		return new MoveCursorRightCommand(locationParams).execute();
	}

	   private static void isEdited(){
		MessageCompose.mDraftNeedsSaving = true;		
	}
}
