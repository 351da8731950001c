/*
 * Starts the full window through Monster.main and drives it by clicks made on the event thread. It
 * checks that its parts show, that a paused run stays still and resumes to its end with its own
 * text, and that a picked square is copied in place and mapped to the source plane.
 */
package dorlevik;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonsterTest
{
	static Monster m;

	@BeforeClass
	public static void start()
	{
		Monster.main(new String[0]);
		// m stays null if no Monster frame is open.
		for (Frame f : Frame.getFrames()) if (f instanceof Monster) m = (Monster) f;
	}

	/**
	 * invokeAndWait returns only after the click's listeners have run.
	 */
	static void click(JButton b) throws Exception { SwingUtilities.invokeAndWait(b::doClick); }

	@Test
	public void windowShowsItsParts()
	{
		assertEquals("Lens model applet version 0.1", m.getTitle());
		for (Component c : new Component[] {m.runButton, m.pauseButton, m.bresume, m.inp, m.err,
				m.unicorn, m.synth, m.synthimg, m.lenses.plotPix})
			assertTrue(c.isShowing());
	}

	@Test(timeout = 60000)
	public void pausedRunResumesToCompletion() throws Exception
	{
		m.inp.setText(LensesTest.QUAD.replace("models 4", "models 30"));
		click(m.runButton);
		while (m.lenses.nummod < 2) Thread.sleep(20);
		click(m.pauseButton);
		int n = m.lenses.nummod;
		assertTrue(m.bresume.isEnabled());
		Thread.sleep(500);
		// No model is added while paused.
		assertEquals(n, m.lenses.nummod);
		m.inp.setText("edited");
		click(m.bresume);
		while (!m.runButton.isEnabled()) Thread.sleep(20);
		assertEquals(30, m.lenses.nummod);
		// Resuming puts back the paused run's text over the edit.
		assertEquals(LensesTest.QUAD.replace("models 4", "models 30"), m.inp.getText());
	}

	@Test
	public void pickedSquareIsCopiedInPlaceAndMappedToTheSource() throws Exception
	{
		Unicorn u = m.unicorn;
		SwingUtilities.invokeAndWait(() -> {
			u.shape.setSelectedItem("Rectangle");
			u.mousePressed(new MouseEvent(u, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 295, 1, false));
			u.mousePressed(new MouseEvent(u, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
		});
		click(m.synth.copyButton);
		int x = u.getXpos(), y = u.getYpos(), colour = u.image.getRGB(x, y);
		// The picked colour shows 24 pixels up and left of the pick, and 24 down and right stays
		// black.
		assertEquals(colour, m.synth.image.getRGB(x - 24, y - 24));
		assertEquals(0xff000000, m.synth.image.getRGB(x + 24, y + 24));
		assertEquals(u.image.getRGB(5, 290), m.synth.image.getRGB(5, 290));

		m.lenses.setup(LensesTest.QUAD);
		m.lenses.find_model();
		click(m.synth.reconstButton);
		// Pixel to world coordinates over -1..1 with y up.
		double[] s = m.sourceCoord(new double[] {0, 2.0*x/300 - 1, 1.0 - 2.0*y/300}, 1);
		// Source point to pixels, 100 per unit about 150.
		int sx = (int) ((1.5 + s[1])*200/2), sy = (int) ((1.5 - s[2])*200/2);
		// The source pixel differs from the pick, so the colour check tests the mapping.
		assertNotEquals(x, sx);
		assertEquals(colour, m.synthimg.image.getRGB(sx, sy));
	}
}
