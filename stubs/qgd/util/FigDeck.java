// Small working replacement of qgd.util.FigDeck, from a library that can't be had.
package qgd.util;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

// its centre shows one of its figures, chosen by name
public class FigDeck extends JPanel
{
	JTabbedPane tabs = new JTabbedPane();

	public FigDeck()
	{
		super(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public void addFigure(String name, Figure f) { tabs.addTab(name, f.getPanel()); }
}
