/*
 * Reads a whitespace-separated list of directives into a single Lens, then drives model sampling
 * from it. setup parses the text, calls lens.setup with the model count and copies the lens's
 * constraint rows into a fresh Simpwalk. find_model starts or resumes that sampler, draws
 * solutions one after another, keeps their running mean in sol, and refreshes the lens and the
 * plots after each draw. setup must run before find_model or sourceCoord, since both use the
 * objects it creates.
 */
package dorlevik;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import qgd.util.Dual;
import qgd.util.ErrorMsg;

public class Lenses
{
	Lens lens;
	Simpwalk simp;
	/**
	 * Running mean of the sampled solutions; null until find_model takes its first draw.
	 */
	double[] sol = null;
	/**
	 * mods is the number of models to average, reset to 100 by setup before parsing so a models
	 * directive overrides it; nummod counts those averaged so far.
	 */
	int mods=100, nummod=0;

	int nthreads;
	boolean begun=false;

	/**
	 * Passed to simp.initRan; setup never resets it, so a value from earlier input stays when
	 * random is absent.
	 */
	int nran=0;


	/**
	 * Kept across setups; created with default parameters on first use unless a cosm directive
	 * came first.
	 */
	Cosm cosm;

	// classes needed for the plotting tools

	PlotPix plotPix;
	PlotMass plotMass;
	PlotPoten plotPoten;
	PlotArriv plotArriv;


	// constructor

	public Lenses(int nthreads)
	{
		plotPix = new PlotPix();
		plotMass = new PlotMass();
		plotPoten = new PlotPoten();
		plotArriv = new PlotArriv();
		mods = 100;
		nummod = 0;
		begun = false;
		nran=0;
		this.nthreads = nthreads;
	
	}



	// public methods

	// Lenses.setup makes sure that all data for the simulations
	// are read-in and instantiated.

	void setup(String inptext) throws ErrorMsg
		{
			// Plots and counters are reset before parsing, so a failed parse still leaves them
			// cleared; begun turns true only when every step succeeds.
			plotPix.reset();
			plotMass.reset();
			plotPoten.reset();
			plotArriv.reset();
			mods = 100;
			nummod = 0;
			begun = false;
			read_input(inptext);
			// Order matters: lens.setup needs mods from the input, and pack_simplex reads
			// lens.nunk and the constraint lists once lens.setup has run.
			lens.setup(mods);
			pack_simplex();
			begun = true;
		}

	//// PATTERN MATCHING ROUTINES

		StringTokenizer inptoks;

		/**
		 * A missing token or bad digits throw here, and read_input turns both into ErrorMsg.
		 */
		int parse_int() { return Integer.parseInt(inptoks.nextToken(),10); }

		double parse_double() { return Double.parseDouble
			(inptoks.nextToken()); }


		//// MAJOR ROUTINES

	// input lens data; create new Lens on initialization and reset

		void read_input(String inptext) throws ErrorMsg
		{
			lens = null;
			inptoks = new StringTokenizer(inptext);
			// imtok becomes 1 once zlens has been read for the current object and returns to 0 at
			// each object, so multi is accepted only after zlens.
			int imtok = 0;

			try
			{
				while (inptoks.hasMoreTokens())
				{
					String ss = inptoks.nextToken();
					// Each object directive starts a new Lens and drops any earlier one, so only
					// the last object is set up; any other directive before the first object is an
					// error.
					if (ss.compareTo("object")==0)
					{
						lens = new Lens();
						lens.nickname = inptoks.nextToken();
						imtok = 0;
					}
					else if (lens==null)
						throw new ErrorMsg("Object id missing");

					else if (ss.compareTo("symm")==0) {
						lens.symm = true;
					}

					else if (ss.compareTo("pixrad")==0) {
						 lens.W = lens.L = parse_int();
						}


					else if (ss.compareTo("subdiv")==0) {
						int tok = parse_int();
						// Accepts odd values from 1 up: 3 passes, while 0 and 2 are rejected.
						if (tok<1 || tok%2==0) throw new ErrorMsg
							("subdiv must be positive and odd");
						lens.S = tok;
						}

					else if (ss.compareTo("maprad")==0)
						 lens.a = parse_double();


					else if (ss.compareTo("shear")==0)
						 lens.allow_shear(parse_double());

					else if (ss.compareTo("minsteep")==0)
							lens.minsteep = parse_double();

					else if (ss.compareTo("maxsteep")==0)
							lens.maxsteep = parse_double();

					else if (ss.compareTo("dgcone")==0) {
						int tok = parse_int();
						if (tok<1 || tok>90) throw new ErrorMsg
							("need 0 < dgcone <= 90");
						// Stored as the complement in radians: dgcone 90 gives 0, dgcone 45 gives
						// about 0.785.
						lens.cen_ang = (90-tok)*Math.PI/180.;
						}

					else if (ss.compareTo("zlens")==0) {
						imtok = 1;
						double zl = parse_double();

						// A cosm directive placed after zlens does not change scales already set
						// here.
						if (cosm==null) cosm = new Cosm();
						lens.set_scales(cosm.scales(zl,0.));

						}

					else if (ss.compareTo("cosm")==0) {
						double Om = parse_double();
						double Ol = parse_double();
						cosm = new Cosm(Om,Ol);
						}

					else if (ss.compareTo("g")==0)
						 lens.h_spec = 1/parse_double();

					else if (ss.compareTo("cmax")==0) {
						lens.cmax = parse_double();
						if (lens.cmax <1) throw new ErrorMsg
							("cmax must be >= 1");
					}

					else if (ss.compareTo("vdisp")==0)
						{
							lens.Rkin = parse_double();
							lens.siglo = parse_double();
							lens.sighi = parse_double();
							System.out.println("Read "+lens.Rkin+" "+lens.siglo+" "+lens.sighi+" ");
						}

					else if (ss.compareTo("models")==0)
						 mods = parse_int();

					else if (ss.compareTo("random")==0)
					{
						nran = parse_int();
					}


					else if (ss.compareTo("multi")==0) {
						if (imtok==0) throw new ErrorMsg
							("need redshift or zlens");
						int n = parse_int();
						Tuple img = new Tuple(n);

						if (imtok==1) {
							double zs = parse_double();
							if (cosm==null) cosm = new Cosm();
							// zcap is the ratio of observer-to-source and lens-to-source angular
							// distances for this system's source redshift.
							img.zcap = cosm.angdist(0.,zs)
								/cosm.angdist(lens.zlens,zs);
							}
						else img.zcap = 1;

						for (int i=0; i<n; i++) {
							// Each image row holds x, y and an integer type in columns 1 to 3;
							// column 4 gets the polar angle in degrees, so (1, 1) gives 45.
							img.data[i][1] = parse_double();
							img.data[i][2] = parse_double();
							img.data[i][3] = parse_int();

							img.data[i][4] = 180./Math.PI
								*Math.atan2
								(img.data[i][2],img.data[i][1]);
							// When a type-2 image is directly followed by a type-3 one, the
							// earlier angle is replaced by the direction from the type-3 image to
							// the type-2 one, so order within multi matters.
							if (i>0 && img.data[i-1][3]==2
								   && img.data[i][3]==3)
								img.data[i-1][4] = 180./Math.PI
									*Math.atan2
									(img.data[i-1][2]-img.data[i][2],
									 img.data[i-1][1]-img.data[i][1]);

							img.data[i][5] = .1;
							img.data[i][6] = 10.;
							img.data[i][7] = .9;
						}
						lens.imsys.addElement(img);
					}

					else if (ss.compareTo("delay")==0)
						{
						// delay datum has three fields: two image numbers, delay;
						// they are read and skipped

							parse_int();
							parse_int();
							parse_double();
						}

					else if (ss.compareTo("verbose")==0)
						 lens.verbose = true;

					else
						throw new ErrorMsg("Can't interpret "+ss);
				}
			}

			catch (NoSuchElementException e) { throw new ErrorMsg
				("Unexpected end of input"); }

			catch (NumberFormatException e) { throw new ErrorMsg
				(e.getMessage()+" not legal number here"); }

			// Input with no tokens at all leaves lens null.
			if (lens==null) throw new ErrorMsg("No data");

		} /// end of read_input
	//


	// (re)set Simp

		int nsiz;
		void pack_simplex()
		{


			// The simplex is sized by the lens's unknown count; a sampler left from an earlier
			// setup is interrupted before being replaced.
			nsiz = lens.nunk;
			if (simp!=null) simp.interrupt();

			simp = new Simpwalk(nthreads);
			simp.init(nsiz);
			simp.initRan(nran);

			// Rows go in a fixed order: greater-or-equal, then less-or-equal, then equalities.
			for (int i=0; i<lens.geq.size(); i++) {
				double[] a = (double[]) lens.geq.elementAt(i);
				simp.set_geq(a);
				}

			for (int i=0; i<lens.leq.size(); i++) {
				double[] a = (double[]) lens.leq.elementAt(i);
				simp.set_leq(a);
				}

			for (int i=0; i<lens.eq.size(); i++) {
				double[] a = (double[]) lens.eq.elementAt(i);
				simp.set_eq(a);
				}


			// see what we got

			System.out.println ("Simplex "+lens.nunk+" "+lens.geq.size()
				+" "+lens.leq.size()+" "+lens.eq.size());

		}

		// run FSM, updating as needed

		public void find_model() throws ErrorMsg, InterruptedException
		{
			System.out.println("Now for models");

			// On a resumed run the sampler may still be alive, so it is started only once.
			if (!simp.isAlive()) simp.start(mods);

			for (;;) {

				// for multiple models, see how we are doing

				plotPix.update(lens);

				// Mass, potential and arrival plots are refreshed only once at least one model has
				// been averaged in.
				if (nummod>0) {
					plotMass.update(lens);
					plotPoten.update(lens);
					plotArriv.update(lens);
					}

				if (nummod==0) sol = simp.nextSolution();
				// The exit check follows the plot refresh, so the plots show the final average;
				// mods 0 ends after a single draw.
				if (nummod >= mods) break;

				// take another model and add to previous ones

				double[] b = simp.nextSolution();
				// Incremental mean: with nummod 2, sol[i] 3 and b[i] 6, sol[i] becomes (2*3+6)/3 =
				// 4.
				for (int i=0; i<sol.length; i++)
					sol[i] = (nummod*sol[i]+b[i])/(nummod+1);

				// update and go on

				Dual.message("");

				// Lens updates run while holding the lens monitor; test_constraints gets the
				// running mean, while update gets only the newest draw and its index.
				synchronized(lens)
				{
					lens.test_constraints(sol);
					lens.update_mass();
					lens.update_poten();
					lens.update(b, nummod);

				}


				nummod++;
			}

		}


// Given nodePt (the node in the image plane), this will return
// the point (in the image plane) of the corresponding pixel on
// the source plane

		public double[] sourceCoord(double[] nodePt, double z)
		{
			// Before setup lens is null and this throws; Synthimg catches that and keeps the pixel
			// in place.
			return lens.src_plane(nodePt, z);
		}
	}
