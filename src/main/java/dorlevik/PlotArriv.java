package dorlevik;

import java.util.Arrays;

// the arrival-time map of the first image system, the levels of its saddle points, and its images
public class PlotArriv extends PlotMass
{
	void update(Lens lens)
	{
		synchronized (lens) {
			// arriv is null when there is no system, and then nothing is drawn.
			if (lens.arriv == null) return;
			double[][] data = lens.sys(0).data;
			double[] levels = new double[data.length];
			int n = 0;
			for (int i=0; i<data.length; i++)
				if (data[i][3] == 2) levels[n++] = lens.arrival(0, i, lens.sol);
			draw(lens, lens.arriv, 8, Arrays.copyOf(levels, n));
			for (double[] im : data) mark(im, lens.d/3);
		}
	}
}
