/*
 * Contract for editing commands: execute runs an edit and returns a string, while unexecute and
 * canUndo cover undoing it.
 */
package com.lanrobex.mail.word07.command;

public interface Command {
	String execute();

	void unexecute();

	boolean canUndo();

	String toString();
}
