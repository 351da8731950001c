package dorlevik;

// one image system: per image 1 x, 2 y, 3 parity, 4 angle (degrees), 5..7 limits of the parity rows
public class Tuple
{
	double[][] data;
	double zcap;

	/**
	 * Eight slots per image. Lens reads only [1] to [7].
	 */
	Tuple(int n) { data = new double[n][8]; }
}
