// Small working replacement of qgd.util.Dual, from a library that can't be had.
package qgd.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

// the window, with run and pause buttons; a run is run() on a thread of its own
public class Dual extends JFrame implements ActionListener, Runnable
{
	static Dual window;
	public JButton runButton = new JButton("run"), pauseButton = new JButton("pause");
	protected JPanel mainPane = new JPanel(new BorderLayout());
	Thread thread;

	public Dual()
	{
		window = this;
		runButton.addActionListener(this);
		pauseButton.addActionListener(this);
		setContentPane(mainPane);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{ public void windowClosing(WindowEvent e) { quit(); } });
	}

	public void show(String title, String label)
	{
		setTitle(title);
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("run")) startRun();
		else if (e.getActionCommand().equals("pause")) stopRun();
	}

	protected void startRun()
	{
		runButton.setEnabled(false);
		pauseButton.setEnabled(true);
		thread = new Thread(this);
		thread.start();
	}

	// ends the run's thread and returns once it has ended
	protected void stopRun()
	{
		if (thread != null) {
			thread.interrupt();
			try { thread.join(); } catch (InterruptedException e) {}
		}
		idle();
	}

	public void run() { idle(); }

	// buttons back to idle
	void idle()
	{
		runButton.setEnabled(true);
		pauseButton.setEnabled(false);
	}

	protected void quit() { System.exit(0); }

	public static void message(String s) { if (window != null && s != null) window.printMessage(s); }

	protected void printMessage(String s) { System.out.println(s); }
}
