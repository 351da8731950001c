package dorlevik;

// a Friedmann cosmology; distances in units of c/H0
public class Cosm
{
	double Om, Ol;

	Cosm() { this(.3, .7); }

	Cosm(double Om, double Ol)
	{
		this.Om = Om;
		this.Ol = Ol;
	}

	// angular-diameter distance from redshift z1 to z2
	double angdist(double z1, double z2)
	{
		// Midpoint rule in 1000 steps of 1+z. Ok is whatever Om and Ol leave, so the defaults .3
		// and .7 give a flat model.
		double Ok = 1 - Om - Ol, D = 0, h = (z2 - z1)/1000;
		for (int i=0; i<1000; i++) {
			double z = 1 + z1 + (i + .5)*h;
			D += h/Math.sqrt(Om*z*z*z + Ok*z*z + Ol);
		}
		double k = Math.sqrt(Math.abs(Ok));
		// Within 1e-9 of zero the space counts as flat, and D stays the plain integral.
		if (Ok > 1e-9) D = Math.sinh(k*D)/k;
		else if (Ok < -1e-9) D = Math.sin(k*D)/k;
		return D/(1 + z2);
	}

	// zl, then what turns arrival time (arcsec^2) into days for a Hubble time of 1 Gyr
	double[] scales(double zl, double zs)
	{
		double arcsec = Math.PI/648000;
		return new double[] { zl, (1 + zl)*angdist(0, zl)*365.25e9*arcsec*arcsec };
	}
}
