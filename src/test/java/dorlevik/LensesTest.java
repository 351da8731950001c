/*
 * Runs the whole modelling on a four-image input with shear and checks the result: images trace
 * back to one source, the figures draw and reset, symmetry, arrival order and the gradient cone
 * hold, and bad inputs give exact messages. The first two tests share one run made before them.
 */
package dorlevik;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import qgd.util.ErrorMsg;

public class LensesTest
{
	static final String QUAD = "object quad\npixrad 4\nmaprad 1.6\nzlens 0.3\nmulti 4 2.0\n"
		+ " 1.122  0.469 1\n-1.022 -0.267 1\n-0.591  0.691 2\n 0.033 -0.876 2\nshear 20\nmodels 4\n";
	static Lenses run;

	static Lenses run(String input) throws Exception
	{
		Lenses l = new Lenses(2);
		l.setup(input);
		l.find_model();
		return l;
	}

	@BeforeClass
	public static void quad() throws Exception { run = run(QUAD); }

	@Test
	public void imagesMapBackOntoTheirSource()
	{
		Tuple t = run.lens.sys(0);
		// Source x and y of system 0 are the unknowns just after the npix pixel unknowns.
		int b = run.lens.npix + 1;
		for (double[] im : t.data) {
			// The lens-equation rows make every image trace back to the solved source within 1e-6.
			double[] s = run.sourceCoord(new double[] {0, im[1], im[2]}, t.zcap);
			assertEquals(run.sol[b], s[1], 1e-6);
			assertEquals(run.sol[b+1], s[2], 1e-6);
		}
	}

	@Test
	public void figuresDrawTheMapsAndResetClearsThem()
	{
		Lens lens = run.lens;
		int M = lens.mass.length, top = 0;
		for (int n=0; n<M*M; n++) if (lens.mass[n/M][n%M] > lens.mass[top/M][top%M]) top = n;
		// The centre of sample p on a 300-pixel side, as draw maps pixels back; for M = 27 and p =
		// 13, x = 150, and 150*27/300 = 13.
		int x = (top/M*300 + 150)/M, y = (top%M*300 + 150)/M;
		// With no bands the largest value maps to f = 1, full white.
		assertEquals(0xffffff, run.plotMass.image.getRGB(x, y) & 0xffffff);
		for (PlotMass f : new PlotMass[] {run.plotPix, run.plotMass, run.plotPoten, run.plotArriv}) {
			assertFalse(blank(f));
			f.reset();
			assertTrue(blank(f));
		}
	}

	static boolean blank(PlotMass f)
	{
		BufferedImage b = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		f.setSize(300, 300);
		f.paint(b.getGraphics());
		// After reset the picture is a new black image and the layer is empty, so every pixel
		// reads opaque black.
		for (int n=0; n<300*300; n++) if (b.getRGB(n/300, n%300) != 0xff000000) return false;
		return true;
	}

	@Test
	public void symmetryArrivalOrderAndGradientCone() throws Exception
	{
		// the images in the reverse of the order they arrive in without the order rows
		Lenses l = run("object quad\npixrad 4\nmaprad 1.6\nzlens 0.3\nmulti 4 2.0\n 0.033 -0.876 2\n"
			+ "-0.591  0.691 2\n-1.022 -0.267 1\n 1.122  0.469 1\nshear 20\nmodels 4\nsymm\ndgcone 45\n");
		Lens lens = l.lens;
		for (int n=1; n<=lens.npix; n++) {
			int i = lens.pix[n][0], j = lens.pix[n][1];
			// symm ties the kappa of (i, j) to that of (-i, -j).
			assertEquals(l.sol[n], l.sol[lens.k(-i, -j)], 1e-6);
			double gx = kappa(l, i+1, j) - kappa(l, i-1, j), gy = kappa(l, i, j+1) - kappa(l, i, j-1);
			// Central differences as in the cone rows; the cosine between the gradient and the
			// direction to the centre must reach cos 45, skipped where the gradient is near zero.
			if (Math.hypot(gx, gy) > 1e-6)
				assertTrue(-(gx*i + gy*j)/Math.hypot(gx, gy)/Math.hypot(i, j) >= Math.cos(Math.PI/4) - 1e-6);
		}
		// Listed images must arrive no earlier than the one before.
		for (int i=1; i<4; i++) assertTrue(lens.arrival(0, i, l.sol) >= lens.arrival(0, i-1, l.sol) - 1e-6);
	}

	/**
	 * Off-grid neighbours count as kappa 0, as Lens.k returns 0 there.
	 */
	static double kappa(Lenses l, int i, int j) { return l.lens.k(i, j) > 0 ? l.sol[l.lens.k(i, j)] : 0; }

	@Test
	public void badInputsGiveTheirMessages()
	{
		String[][] cases = {
			{"pixrad 6", "Object id missing"}, {"object q subdiv 2", "subdiv must be positive and odd"},
			{"object q dgcone 0", "need 0 < dgcone <= 90"}, {"object q cmax 0.5", "cmax must be >= 1"},
			{"object q multi 1 2 0 0 1", "need redshift or zlens"}, {"object q bogus", "Can't interpret bogus"},
			{"object q pixrad x", "For input string: \"x\" not legal number here"},
			{"object q maprad", "Unexpected end of input"}, {"", "No data"},
			{QUAD + "vdisp 1 10 20", "No model fits the constraints"}};
		// fail throws an AssertionError, not an Exception, so the catch below does not swallow it.
		for (String[] c : cases)
			try {
				run(c[0]);
				fail(c[0]);
			}
			catch (Exception e) { assertEquals(c[1], e.getMessage()); }
	}
}
