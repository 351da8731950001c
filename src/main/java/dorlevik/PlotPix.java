package dorlevik;

// the mass pixels of the grid, and the images of each system marked by parity
public class PlotPix extends PlotMass
{
	void update(Lens lens)
	{
		synchronized (lens) {
			erase();
			drawAxes(lens.a);
			double h = lens.d/2;
			// Each pixel is drawn as a square of side d about (i*d, j*d), as pixpot treats it.
			for (int n=1; n<=lens.npix; n++) {
				double x = lens.pix[n][0]*lens.d, y = lens.pix[n][1]*lens.d;
				drawLine(x - h, y - h, x + h, y - h);
				drawLine(x + h, y - h, x + h, y + h);
				drawLine(x + h, y + h, x - h, y + h);
				drawLine(x - h, y + h, x - h, y - h);
			}
			for (int q=0; q<lens.imsys.size(); q++)
				for (double[] im : lens.sys(q).data) mark(im, h);
		}
	}
}
