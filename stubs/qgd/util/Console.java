// Small working replacement of qgd.util.Console, from a library that can't be had.
package qgd.util;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Console extends JTextArea
{
	public Console(int rows, int cols) { super(rows, cols); }

	public JScrollPane getPanel() { return new JScrollPane(this); }
}
