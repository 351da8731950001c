// Small working replacement of qgd.util.Dialogs, from a library that can't be had.
package qgd.util;

import java.awt.Component;
import javax.swing.JOptionPane;

public class Dialogs
{
	// modal choice; the index of the option picked, -1 when closed
	public static int getUserChoice(Component c, String title, String question, Object[] options)
	{
		return JOptionPane.showOptionDialog(c, question, title, JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	}
}
