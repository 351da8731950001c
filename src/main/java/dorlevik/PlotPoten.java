package dorlevik;

// the potential map of the current model, in contour-like bands
public class PlotPoten extends PlotMass
{
	void update(Lens lens)
	{
		// Eight repeating grey ramps, with no levels marked.
		synchronized (lens) { draw(lens, lens.poten, 8, new double[0]); }
	}
}
