/*
 * Runs the editing commands of CommandManager on documents loaded straight into Dom, with no view,
 * and checks both the returned caret and the text. Each location is "block,run,index": index is
 * the character just before the caret, -1 is the start of a run, and "n,-1,-1" is an empty
 * paragraph. load also clears MessageCompose.mDraftNeedsSaving, so a test can see whether a
 * command marked the draft as changed. text prints each paragraph followed by a newline.
 */
package com.lanrobex.mail.word07.command;

import static com.lanrobex.mail.TestDocs.docx;
import static com.lanrobex.mail.TestDocs.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrobex.mail.Start;
import com.lanrobex.mail.activity.MessageCompose;
import com.lanrobex.mail.word.rendering.entity.Paragraph;
import com.lanrobex.mail.word.rendering.entity.TextRun;
import com.lanrobex.mail.word07.util.Dom;
import com.lanrobex.mail.word07.util.DomInput07;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editing rules, run through CommandManager on a loaded document. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String EMPTY = "<w:p/>";
	/**
	 * A paragraph whose only run is bold and holds no text.
	 */
	private static final String FORMAT_ONLY = "<w:p><w:r><w:rPr><w:b/></w:rPr></w:r></w:p>";

	private void load(String body) throws Exception {
		assertTrue(Dom.createDocument(docx(tmp.newFile(), body, "").getPath()));
		MessageCompose.mDraftNeedsSaving = false;
	}

	private static String text() {
		return Start.text(DomInput07.getDocument());
	}

	@Test
	public void insertCharacterIntoARunAnEmptyParagraphAndAfterARunWithoutText() throws Exception {
		load(p("ab") + EMPTY + FORMAT_ONLY);
		// Inserting after a returns the caret after the new x.
		assertEquals("0,0,1", CommandManager.insert("0,0,0", 'x'));
		assertTrue(MessageCompose.mDraftNeedsSaving);
		// The empty paragraph gets its first run, with the caret after y.
		assertEquals("1,0,0", CommandManager.insert("1,-1,-1", 'y'));
		// After the textless bold run, z goes into a new run 1, while run 0 stays bold.
		assertEquals("2,1,0", CommandManager.insert("2,0,0", 'z'));
		assertEquals("axb\ny\nz\n", text());
		assertTrue(((TextRun) ((Paragraph) DomInput07.getDocument().blockAt(2)).runAt(0)).isBold());
		// At the start of run 0, w goes into that bold run ahead of z.
		assertEquals("2,0,0", CommandManager.insert("2,0,-1", 'w'));
		assertEquals("axb\ny\nwz\n", text());
	}

	@Test
	public void insertStringIntoARunAnEmptyParagraphAndAfterARunWithoutText() throws Exception {
		load(p("ab") + EMPTY + FORMAT_ONLY);
		// The newline in the string is dropped, so x and y land before ab and the caret ends after
		// y.
		assertEquals("0,0,1", CommandManager.insert("0,0,-1", "x\ny"));
		assertEquals("1,0,1", CommandManager.insert("1,-1,-1", "hi"));
		// As with a single character, text after a textless run starts a new run 1.
		assertEquals("2,1,1", CommandManager.insert("2,0,0", "go"));
		assertEquals("xyab\nhi\ngo\n", text());
	}

	@Test
	public void enterSplitsTheParagraphInsideAtTheStartAndAtTheEndOfARun() throws Exception {
		load(p("hello", "world"));
		// Splitting after he moves llo to a new paragraph, and the caret goes to its start.
		assertEquals("1,0,-1", CommandManager.insert("0,0,1", '\r'));
		assertEquals("he\nlloworld\n", text());
		// At the start of run 1 the split keeps llo and moves world down.
		assertEquals("2,0,-1", CommandManager.insert("1,1,-1", '\r'));
		assertEquals("he\nllo\nworld\n", text());
		// At the end of the last run the split makes an empty paragraph, whose caret is 3,-1,-1.
		assertEquals("3,-1,-1", CommandManager.insert("2,0,4", '\r'));
		assertEquals("he\nllo\nworld\n\n", text());
	}

	@Test
	public void backspaceRemovesALastCharacterJoinsParagraphsAndDeletesAFirstCharacter() throws Exception {
		load(p("ab", "c") + p("de"));
		// Deleting c, all of run 1, leaves the caret at the end of run 0.
		assertEquals("0,0,1", CommandManager.delete("0,1,0"));
		assertEquals("ab\nde\n", text());
		// At the start of a paragraph, backspace joins it to the one before and puts the caret at
		// the join.
		assertEquals("0,0,1", CommandManager.delete("1,0,-1"));
		assertEquals("abde\n", text());
		// Deleting the first character leaves the caret at -1, before b.
		assertEquals("0,0,-1", CommandManager.delete("0,0,0"));
		assertEquals("bde\n", text());
	}

	@Test
	public void deleteSelectionWithinARunAcrossRunsAndAcrossParagraphs() throws Exception {
		load(p("hello") + p("ab", "cd", "ef") + p("abc") + p("def") + p("ghi"));
		// Removes the characters after index 0 through index 2, "el", and returns the start of the
		// range.
		assertEquals("0,0,0", CommandManager.delete("0,0,0", "0,0,2"));
		// Across runs, from after a in ab to after e in ef, which leaves af.
		CommandManager.delete("1,0,0", "1,2,0");
		assertEquals("hlo\naf\nabc\ndef\nghi\n", text());
		// Across three paragraphs the ends are joined: a from the first and hi from the last.
		CommandManager.delete("2,0,0", "4,0,0");
		assertEquals("hlo\naf\nahi\n", text());

		load(p("Call me at noon"));
		// Removes indexes 7 to 9, " at", and returns the start.
		assertEquals("0,0,6", CommandManager.delete("0,0,6", "0,0,9"));
		assertEquals("Call me noon\n", text());
		// Removing every character leaves an empty paragraph, reported as 0,-1,-1.
		assertEquals("0,-1,-1", CommandManager.delete("0,0,-1", "0,0,11"));
		assertEquals("\n", text());
	}

	@Test
	public void cursorMovesAtRunAndParagraphEdgesWithoutMarkingAnEdit() throws Exception {
		load(p("ab", "cd") + p("ef"));
		// From the end of ab, one step right lands after c, past the run edge.
		assertEquals("0,1,0", CommandManager.moveRight("0,0,1"));
		// From the end of a paragraph the caret goes to the start of the next one.
		assertEquals("1,0,-1", CommandManager.moveRight("0,1,1"));
		// At the end of the document the caret stays put.
		assertEquals("1,0,1", CommandManager.moveRight("1,0,1"));
		assertEquals("0,1,1", CommandManager.moveLeft("1,0,-1"));
		assertEquals("0,0,1", CommandManager.moveLeft("0,1,0"));
		assertEquals("0,0,-1", CommandManager.moveLeft("0,0,0"));
		// Already at the start of the document, so the location comes back unchanged.
		assertEquals("0,0,-1", CommandManager.moveLeft("0,0,-1"));
		// None of the moves marked the draft as needing saving.
		assertFalse(MessageCompose.mDraftNeedsSaving);

		load(EMPTY + p("ab"));
		// From an empty paragraph, right goes to the start of the next one.
		assertEquals("1,0,-1", CommandManager.moveRight("0,-1,-1"));
	}

	@Test
	public void formatEndsBeforeTheRunWhereTheSelectionEndsAtIndexMinusOne() throws Exception {
		load(p("ab", "cd", "ef") + p("gh", "ij"));
		// The first flag is set, read back as bold; the range ends at index -1 of run 2, so ef is
		// left out.
		CommandManager.format("0,0,-1", "0,2,-1", 1, -1, -1, -1, -1, "", "");
		// The second flag, read back as italic, likewise stops before ij, run 1 of the second
		// paragraph.
		CommandManager.format("0,2,-1", "1,1,-1", -1, 1, -1, -1, -1, "", "");
		Paragraph first = (Paragraph) DomInput07.getDocument().blockAt(0);
		Paragraph second = (Paragraph) DomInput07.getDocument().blockAt(1);
		assertTrue(((TextRun) first.runAt(1)).isBold() && !((TextRun) first.runAt(2)).isBold());
		assertTrue(((TextRun) second.runAt(0)).isItalic() && !((TextRun) second.runAt(1)).isItalic());
	}
}
