package com.lanrobex.mail.word07.command;

import android.util.Log;

import com.lanrobex.mail.word07.util.Dom;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Moves the caret one step right in the Dom document. Locations keep the form
 * "paragraph,run,charIndex", and undo is not supported.
 */
public class MoveCursorRightCommand implements Command {

	private Document doc;
	private String para;
	
	public MoveCursorRightCommand(String location) {
		this.para = location;
		this.doc = Dom.getInstance().getDoc();
	}
	
	@Override
	public String execute() {
		Element body = null;
		String location = this.para;
		try {
			body = (Element) doc.getElementsByTagName("w:body").item(0);
			location = move(body,this.para);
		} catch (Exception e) {
			// Any failure, such as an index past the end, is logged, and the caller gets the
			// original location back.
			Log.e("", "", e);
		}
		return location;
	}
	
	/**
	 * Moves the caret one position to the right.
	 * The location has the form "paragraph,run,charIndex".
	 */
	private String move(Node body,String location){
		// Tables count as body children too, so the first index can point at a w:tbl.
		List<Node> childs = CommandUtil.findChildByName(body, "w:p","w:tbl");
		String[] value = location.split(",");
		String newLocation = "";
		if(value.length == 3) {
			int wp = Integer.parseInt(value[0]);
			int wrindex = Integer.parseInt(value[1]);
			int index = Integer.parseInt(value[2]);
			Node children = childs.get(wp);
			// This is a descendant search, so inside a table it lists the runs of every cell in
			// document order.
			NodeList r = ((Element)children).getElementsByTagName("w:r");
			Element wr = r.getLength() == 0 ? null : (Element)r.item(wrindex);
			
			if (wr == null) { // a paragraph with no runs: on to the next block, if any
				newLocation = childs.size() > wp + 1 ? (wp + 1) + ",0,-1" : location;
			} else if(!isTextElement(wr)) {
				// -1 means before the first character, so the next step is index 0 of the same
				// run.
				if (index == -1) { 
					newLocation = wp + "," + wrindex + "," + 0;
				} else if(r.getLength() == wrindex + 1) {//last run of the paragraph
					if(childs.size()>wp + 1){//go to the next paragraph
						newLocation = (wp + 1) + "," + 0 + "," + -1;
					} else {
						// On the last run of the last child the location is returned unchanged.
						newLocation = wp + "," + wrindex + "," + index;
					}
				} else {//go to the next run
					wrindex = wrindex + 1;
					newLocation = wp + "," + wrindex + "," + 0;
				}
			} else {
				Node wt = wr.getElementsByTagName("w:t").item(0);
				Text txt = (Text) wt.getFirstChild();
			
				// In run "abc", index 1 moves to 2, and index 2 moves on to the next run at 0.
				if(txt.getLength() > index + 1){//next character in the same run
					index = index + 1;
					newLocation = wp + "," + wrindex + "," + index;
				} else if(r.getLength() == wrindex + 1){//last run of the paragraph
					if(childs.size()>wp + 1){//go to the next paragraph
						// Entering the next paragraph puts the caret at run 0, index -1.
						newLocation = (wp + 1) + "," + 0 + "," + -1;
					} else {
						newLocation = wp + "," + wrindex + "," + index;
					}
				} else {//go to the next run
					wrindex = wrindex + 1;
					newLocation = wp + "," + wrindex + "," + 0;
				}
				
			}
			
		} else {
			newLocation = location;
		}
		return newLocation;
	}

	private boolean isTextElement(Element wr) {
		return (wr.getElementsByTagName("w:t") != null)
				&& wr.getElementsByTagName("w:t").getLength() != 0;
	}

	@Override
	public void unexecute() {
		
	}

	@Override
	public boolean canUndo() {
		return false;
	}

}
