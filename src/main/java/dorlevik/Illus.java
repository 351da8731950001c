package dorlevik;

import javax.swing.JTextArea;

// the input area; keeps the text of a run for its resume
public class Illus extends JTextArea
{
	/**
	 * Empty until save runs, so restore before that clears the area.
	 */
	String kept = "";

	public Illus(int rows, int cols) { super(rows, cols); }

	void save() { kept = getText(); }

	void restore() { setText(kept); }
}
