package dorlevik;

import java.awt.image.BufferedImage;

import qgd.util.Figure;

// the kappa map of the current model; its drawing serves the other plots too
public class PlotMass extends Figure
{
	PlotMass()
	{
		super(300, 300);
		reset();
	}

	void reset()
	{
		image = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
		erase();
	}

	void update(Lens lens)
	{
		synchronized (lens) { draw(lens, lens.mass, 0, new double[0]); }
	}

	// grey by value, in sawtooth bands when bands > 0, blue where a level passes; then the axes
	void draw(Lens lens, double[][] m, int bands, double[] levels)
	{
		int M = m.length;
		// lo starts at the largest double and hi at its negative, so the first value sets both.
		double lo = Double.MAX_VALUE, hi = -lo;
		for (double[] c : m)
			for (double v : c) {
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		BufferedImage im = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
		for (int x=0; x<wd; x++)
			for (int y=0; y<ht; y++) {
				int p = x*M/wd, q = y*M/ht;
				// A flat map (hi == lo) is drawn black rather than dividing by zero.
				double v = m[p][q], f = hi > lo ? (v - lo)/(hi - lo) : 0;
				// Wraps f into bands. For example, bands 8 and f = .3 give 2.4 % 1 = .4.
				if (bands > 0) f = f*bands % 1;
				int rgb = (int) (255*f)*0x10101;
				for (double l : levels)
					if ((v - l)*(m[Math.min(p + 1, M - 1)][q] - l) < 0 || (v - l)*(m[p][Math.min(q + 1, M - 1)] - l) < 0)
						rgb = 0x3060ff;
				im.setRGB(x, y, rgb);
			}
		image = im;
		erase();
		drawAxes(lens.a);
	}

	// an image marked by parity: + minimum, x saddle, both maximum
	void mark(double[] im, double s)
	{
		double x = im[1], y = im[2];
		if (im[3] != 2) {
			drawLine(x - s, y, x + s, y);
			drawLine(x, y - s, x, y + s);
		}
		if (im[3] != 1) {
			drawLine(x - s, y - s, x + s, y + s);
			drawLine(x - s, y + s, x + s, y - s);
		}
	}
}
