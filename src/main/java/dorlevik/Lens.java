package dorlevik;

import java.util.Vector;

import qgd.util.Dual;

// the pixellated mass model: its unknowns, the rows that bound them, and the maps of the current model
public class Lens
{
	String nickname;
	boolean symm = false, shear = false, verbose = false;
	int W = 8, L = 8, S = 3;	// pixrad; map samples per pixel side
	double a = 2;			// maprad, arcsec
	double minsteep = 0, maxsteep = 0, cen_ang = 0, cmax = 0, h_spec = 0;
	double Rkin = 0, siglo, sighi, shear_ang, zlens, tscale;
	Vector imsys = new Vector();

	// unknowns: 1..npix the pixels' kappa, then a source (x, y) a system, then the shear
	int nunk, npix;
	int[][] pix, index;
	double d;			// pixel size
	Vector geq, leq, eq;

	double[] sol;
	double[][] mass, poten, arriv;


	void allow_shear(double angle)
	{
		shear = true;
		shear_ang = angle*Math.PI/180;
	}

	void set_scales(double[] s)
	{
		zlens = s[0];
		tscale = s[1];
	}

	Tuple sys(int q) { return (Tuple) imsys.elementAt(q); }

	// the unknown of pixel (i,j), 0 off the grid
	int k(int i, int j) { return Math.abs(i) > L || Math.abs(j) > L ? 0 : index[i+L][j+L]; }

	/**
	 * A neighbour off the grid or outside the disc has no unknown, so its term is dropped.
	 */
	void add(double[] row, int i, int j, double c) { if (k(i,j) > 0) row[k(i,j)] += c; }

	/**
	 * Gives f*x + g*y. comb(f, x, 0, x) just copies x and scales it.
	 */
	static double[] comb(double f, double[] x, double g, double[] y)
	{
		double[] r = new double[x.length];
		for (int n=0; n<x.length; n++) r[n] = f*x[n] + g*y[n];
		return r;
	}

	/**
	 * Column 0 is the constant and s[0] is skipped, so a row reads row[0] + sum of row[n]*s[n]. A
	 * geq row must be >= 0 in this form.
	 */
	static double dot(double[] row, double[] s)
	{
		double v = row[0];
		for (int n=1; n<row.length; n++) v += row[n]*s[n];
		return v;
	}


	void setup(int mods)
	{
		// The disc of radius L + .5 pixels spans maprad. For example, a = 2 and L = 8 give d =
		// 2/8.5, about 0.235.
		d = a/(L + .5);
		index = new int[2*L+1][2*L+1];
		pix = new int[(2*L+1)*(2*L+1)+1][];
		npix = 0;
		for (int i=-L; i<=L; i++)
			for (int j=-L; j<=L; j++)
				if (i*i + j*j <= (L + .5)*(L + .5)) {
					// Unknowns count from 1, so 0 can mean no pixel and column 0 stays the
					// constant.
					index[i+L][j+L] = ++npix;
					pix[npix] = new int[] {i, j};
				}
		nunk = npix + 2*imsys.size() + (shear ? 2 : 0);
		geq = new Vector(); leq = new Vector(); eq = new Vector();

		double[][] ring = new double[L+1][nunk+1];
		int[] count = new int[L+1];
		for (int n=1; n<=npix; n++) {
			// i*i + j*j is at most L*L + L, so hypot stays below L + .5 and m is at most L, within
			// ring.
			int i = pix[n][0], j = pix[n][1], m = (int) Math.round(Math.hypot(i, j));
			double[] r = new double[nunk+1];
			r[n] = 1;
			geq.add(r);		// kappa >= 0
			ring[m][n] = 1;
			count[m]++;
			// One row per pair of opposite pixels, made from the lower-numbered one. The centre
			// pixel is its own opposite and gets none.
			if (symm && k(-i, -j) > n) {
				r = new double[nunk+1];
				r[n] = 1;
				r[k(-i, -j)] = -1;
				eq.add(r);
			}
			// dgcone: the kappa gradient within the cone about the centre's direction
			for (int s = cen_ang == 0 ? 1 : -1; s<=1 && m > 0; s += 2) {
				double u = Math.atan2(-j, -i) + s*cen_ang;
				r = new double[nunk+1];
				add(r, i+1, j, Math.cos(u));
				add(r, i-1, j, -Math.cos(u));
				add(r, i, j+1, Math.sin(u));
				add(r, i, j-1, -Math.sin(u));
				geq.add(r);
			}
		}
		// Each ring becomes the mean of its pixels. Ring 0 holds only the centre pixel and is left
		// as is.
		for (int m=1; m<=L; m++) ring[m] = comb(1./count[m], ring[m], 0, ring[m]);
		for (int m=1; m<L; m++) {
			// Ring m+1 must be at most (m/(m+1))^minsteep times ring m. For example, minsteep 1
			// and m = 1 give ring 2 <= ring 1/2. The maxsteep row bounds the mean the other way.
			if (minsteep > 0) geq.add(comb(Math.pow(m/(m + 1.), minsteep), ring[m], -1, ring[m+1]));
			if (maxsteep > 0) geq.add(comb(1, ring[m+1], -Math.pow(m/(m + 1.), maxsteep), ring[m]));
		}
		if (cmax > 0) {
			double[] r = new double[nunk+1];
			for (int i=-1; i<=1; i++)
				for (int j=-1; j<=1; j++) add(r, i, j, cmax/8);
			// Replaces the centre's cmax/8, so the row reads: centre <= cmax times the mean of its
			// 8 neighbours.
			r[k(0, 0)] = -1;
			geq.add(r);
		}
		if (shear) {		// within 45 degrees of shear_ang
			double[] r = new double[nunk+1];
			r[nunk-1] = Math.cos(2*shear_ang);
			r[nunk] = Math.sin(2*shear_ang);
			geq.add(r);
		}
		if (Rkin > 0) {		// mass within Rkin between that of isothermal spheres of siglo and sighi km/s
			double[] lo = new double[nunk+1];
			for (int n=1; n<=npix; n++)
				if (Math.hypot(pix[n][0], pix[n][1])*d <= Rkin) lo[n] = d*d;
			// lo and hi share the area terms and differ only in the constant. lo, a geq row,
			// bounds the mass from below; hi, a leq row, bounds it from above.
			double[] hi = lo.clone();
			double sis = 4*Math.PI*Rkin*648000/Math.pow(299792.458, 2);
			lo[0] = -sis*siglo*siglo;
			hi[0] = -sis*sighi*sighi;
			geq.add(lo);
			leq.add(hi);
		}

		for (int q=0; q<imsys.size(); q++) {
			Tuple t = sys(q);
			// b is the unknown for the source's x, and b+1 is its y.
			int b = npix + 1 + 2*q;
			double[] prev = null;
			for (int i=0; i<t.data.length; i++) {
				double[] im = t.data[i];
				double[][] p = psi(im[1], im[2]);
				for (int c=1; c<=2; c++) {	// lens equation
					double[] r = comb(-1, p[c], 0, p[c]);
					// Row c is zcap*(theta - beta) - dpsi/dc = 0.
					r[0] = t.zcap*im[c];
					r[b+c-1] = -t.zcap;
					eq.add(r);
				}
				double[] tau = tau(t, b, im[1], im[2], p[0]);
				// Each image must arrive no earlier than the one before it, so a system's images
				// are listed in arrival order.
				if (i > 0) geq.add(comb(1, tau, -1, prev));	// arrival order
				prev = tau;

				// parity: signed curvatures along im[4] and across it, their ratio within
				// im[5]..im[6], the cross term at most im[7] of the one along
				double u = im[4]*Math.PI/180, c = Math.cos(u), s = Math.sin(u);
				// The signs make both rows positive for the given parity: 1 (minimum) curves up
				// both ways, 2 (saddle) up along and down across, 3 (maximum) down both ways.
				double[] along = comb(im[3] == 3 ? -1 : 1, curv(p, t.zcap, c, s, c, s), 0, p[0]);
				double[] across = comb(im[3] == 1 ? 1 : -1, curv(p, t.zcap, -s, c, -s, c), 0, p[0]);
				double[] cross = curv(p, t.zcap, c, s, -s, c);
				geq.add(comb(1, along, -im[5], across));
				geq.add(comb(im[6], across, -1, along));
				geq.add(comb(im[7], along, -1, cross));
				geq.add(comb(im[7], along, 1, cross));
			}
		}
	}

	// rows of psi and of its derivatives x, y, xx, yy, xy at (x, y)
	double[][] psi(double x, double y)
	{
		double[][] r = new double[6][nunk+1];
		for (int n=1; n<=npix; n++) {
			// Pixel n is centred at (i*d, j*d) with half side d/2.
			double[] f = pixpot(x - pix[n][0]*d, y - pix[n][1]*d, d/2);
			for (int m=0; m<6; m++) r[m][n] = f[m];
		}
		if (shear) {
			// Shear potentials (x*x - y*y)/2 and x*y, with the same derivatives as psi's rows.
			double[] g1 = {(x*x - y*y)/2, x, -y, 1, -1, 0}, g2 = {x*y, y, x, 0, 0, 1};
			for (int m=0; m<6; m++) {
				r[m][nunk-1] = g1[m];
				r[m][nunk] = g2[m];
			}
		}
		return r;
	}

	// potential of a unit-kappa square of half side h, (1/pi) ln kernel, at (x, y) from its
	// centre, and its derivatives x, y, xx, yy, xy
	static double[] pixpot(double x, double y, double h)
	{
		double[] f = new double[6];
		// Sum over the four corners with weights +, -, -, +, which gives the integral over the
		// square.
		for (int c=0; c<4; c++) {
			double u = (c & 1) == 0 ? x + h : x - h, v = (c & 2) == 0 ? y + h : y - h;
			double w = (c == 0 || c == 3 ? 1 : -1)/(2*Math.PI), r2 = u*u + v*v;
			// A corner at the point itself is skipped, which keeps log(0) out of the sums.
			if (r2 == 0) continue;
			double l = Math.log(r2), tu = u == 0 ? 0 : Math.atan(v/u), tv = v == 0 ? 0 : Math.atan(u/v);
			f[0] += w*(u*v*(l - 3) + u*u*tu + v*v*tv);
			f[1] += w*(v*l + 2*u*tu);
			f[2] += w*(u*l + 2*v*tv);
			f[3] += w*2*tu;
			f[4] += w*2*tv;
			f[5] += w*l;
		}
		return f;
	}

	// arrival time of system t, whose source is unknown b, at (x, y), with psi's row there
	double[] tau(Tuple t, int b, double x, double y, double[] psi)
	{
		double[] r = comb(-1, psi, 0, psi);
		// The constant |beta|^2/2 is left out. It is the same for every image of a system, so it
		// cancels in the arrival-order rows.
		r[0] = t.zcap*(x*x + y*y)/2;
		r[b] = -t.zcap*x;
		r[b+1] = -t.zcap*y;
		return r;
	}

	// curvature of the arrival time along unit vectors (ax, ay) and (bx, by), from the rows p of psi
	double[] curv(double[][] p, double zcap, double ax, double ay, double bx, double by)
	{
		// Gives zcap*(a.b) - a'Hb, with H the Hessian of psi.
		double[] r = comb(-ax*bx, p[3], -ay*by, p[4]);
		r = comb(1, r, -(ax*by + ay*bx), p[5]);
		r[0] = zcap*(ax*bx + ay*by);
		return r;
	}


	// keeps s as the current model and reports any row it breaks
	void test_constraints(double[] s)
	{
		sol = s;
		Vector[] rows = {geq, leq, eq};
		for (int v=0; v<3; v++)
			for (int i=0; i<rows[v].size(); i++) {
				// leq rows are negated, so every f must be >= 0. eq rows must also lie within 1e-6
				// of 0.
				double f = dot((double[]) rows[v].elementAt(i), s)*(v == 1 ? -1 : 1);
				if (f < -1e-6 || v == 2 && f > 1e-6)
					Dual.message(new String[] {"geq", "leq", "eq"}[v] + " row " + i + " broken by " + f);
			}
	}

	// kappa, S samples per pixel side; [0][0] is the top left
	void update_mass()
	{
		int M = (2*L + 1)*S;
		mass = new double[M][M];
		for (int p=0; p<M; p++)
			for (int q=0; q<M; q++) {
				// p runs along x and q down from the top. For example, q = 0 gives j = L, and p =
				// 0..S-1 gives i = -L.
				int n = k(p/S - L, L - q/S);
				mass[p][q] = n > 0 ? sol[n] : 0;
			}
	}

	// potential, and arrival time of the first system
	void update_poten()
	{
		int M = (2*L + 1)*S;
		poten = new double[M][M];
		arriv = imsys.isEmpty() ? null : new double[M][M];
		for (int p=0; p<M; p++)
			for (int q=0; q<M; q++) {
				// Sample centres. For example, a = 2 and M = 51 give x = 2*(-50)/51, about -1.96,
				// at p = 0.
				double x = a*(2*p + 1 - M)/M, y = a*(M - 2*q - 1)/M;
				double[] f = psi(x, y)[0];
				poten[p][q] = dot(f, sol);
				if (arriv != null) arriv[p][q] = dot(tau(sys(0), npix + 1, x, y, f), sol);
			}
	}

	// arrival time of image i of system q in model s
	double arrival(int q, int i, double[] s)
	{
		double[] im = sys(q).data[i];
		return dot(tau(sys(q), npix + 1 + 2*q, im[1], im[2], psi(im[1], im[2])[0]), s);
	}

	// reports model b, number n
	void update(double[] b, int n)
	{
		String s = "model " + (n + 1);
		for (int q=0; q<imsys.size(); q++) {
			Tuple t = sys(q);
			int c = npix + 1 + 2*q;
			s += String.format("\nsystem %d: source %.3f %.3f", q + 1, b[c], b[c+1]);
			if (h_spec > 0) s += ", delays in days";
			double t0 = 0;
			for (int i=0; i<t.data.length; i++) {
				double tau = arrival(q, i, b);
				if (i == 0) t0 = tau;
				else if (h_spec > 0) s += String.format(" %.2f", (tau - t0)*tscale/h_spec);
				if (verbose) s += String.format(" [tau %.4f]", tau);
			}
		}
		if (verbose && shear) s += String.format("\nshear %.4f %.4f", b[nunk-1], b[nunk]);
		Dual.message(s);
	}

	// beta = p - grad psi(p)/zcap in the current model
	double[] src_plane(double[] p, double zcap)
	{
		double[][] f = psi(p[1], p[2]);
		return new double[] {0, p[1] - dot(f[1], sol)/zcap, p[2] - dot(f[2], sol)/zcap};
	}
}
