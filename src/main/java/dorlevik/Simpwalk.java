/*
 * Rows come in through set_geq, set_leq and set_eq. start turns them once into the solver's
 * constraint set and launches nthreads daemon threads, each filling a queue that holds two models.
 * nextSolution takes from those queues in turn, and interrupt stops every chain. A chain whose
 * solver reports the rows infeasible or unbounded puts an ErrorMsg in its queue, and nextSolution
 * throws it.
 */
package dorlevik;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.linear.UnboundedSolutionException;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

import qgd.util.ErrorMsg;

// samples the polytope that the rows bound: each thread walks a chain of its own, every model
// a random step from the last towards the vertex that maximises a random objective;
// the models are taken from the chains in turn
public class Simpwalk
{
	/**
	 * next counts the models taken so far and picks the queue the next one comes from.
	 */
	int nthreads, nunk, next;
	Random ran;
	ArrayList<double[]> ge = new ArrayList<double[]>(), eq = new ArrayList<double[]>();
	LinearConstraintSet rows;
	Thread[] chains;
	ArrayBlockingQueue<Object>[] queues;
	/**
	 * Set by start and cleared by interrupt; it follows those calls, not whether the threads still
	 * run.
	 */
	boolean alive = false;

	Simpwalk(int nthreads) { this.nthreads = nthreads; }

	void init(int nunk) { this.nunk = nunk; }

	void initRan(int seed) { ran = new Random(seed); }

	void set_geq(double[] a) { ge.add(a); }

	/**
	 * A row a <= 0 is stored negated as -a >= 0, so ge holds both kinds and start needs only GEQ
	 * and EQ constraints.
	 */
	void set_leq(double[] a) { ge.add(Lens.comb(-1, a, 0, a)); }

	void set_eq(double[] a) { eq.add(a); }

	// a row: a[0] + a[1..nunk].x  rel  0
	LinearConstraint row(double[] a, Relationship rel)
	{
		// Moving a[0] to the right gives a[1..nunk].x rel -a[0]; the stored leq row {1, -1, -1, 0}
		// becomes -x - y >= -1.
		return new LinearConstraint(java.util.Arrays.copyOfRange(a, 1, nunk + 1), rel, -a[0]);
	}

	void start(int mods)
	{
		ArrayList<LinearConstraint> c = new ArrayList<LinearConstraint>();
		for (double[] a : ge) c.add(row(a, Relationship.GEQ));
		for (double[] a : eq) c.add(row(a, Relationship.EQ));
		// The solver only sees rows added before this point.
		rows = new LinearConstraintSet(c);
		alive = true;
		chains = new Thread[nthreads];
		queues = new ArrayBlockingQueue[nthreads];
		for (int t=0; t<nthreads; t++) {
			// Capacity 2 lets a chain run at most two models ahead; put then blocks until
			// nextSolution takes one.
			ArrayBlockingQueue<Object> queue = queues[t] = new ArrayBlockingQueue<Object>(2);
			// Each chain's generator is seeded from ran, so one initRan seed repeats the same
			// models; initRan must come before start.
			Random r = new Random(ran.nextLong());
			chains[t] = new Thread(() -> walk(queue, r));
			chains[t].setDaemon(true);
			chains[t].start();
		}
	}

	void walk(ArrayBlockingQueue<Object> queue, Random r)
	{
		try {
			double[] x = vertex(r);
			for (;;) {
				double[] v = vertex(r);
				double u = r.nextDouble();
				// x and v both satisfy every row, so any point between them does too; u in [0,1)
				// moves x that fraction of the way, and x[0] stays 1.
				for (int n=1; n<=nunk; n++) x[n] += u*(v[n] - x[n]);
				// Cloned because x changes in place on the next step.
				queue.put(x.clone());
			}
		}
		catch (InterruptedException e) {}
		catch (NoFeasibleSolutionException | UnboundedSolutionException e) {
			queue.clear();		// the walk ends: its message comes next
			// After clear only this thread adds to the queue, so offer has room.
			queue.offer(new ErrorMsg(e instanceof UnboundedSolutionException
				? "The constraints leave the model unbounded" : "No model fits the constraints"));
		}
	}

	// the vertex, [0] = 1, that maximises a random objective; the solver's rare inexact answers are passed over
	double[] vertex(Random r) throws InterruptedException
	{
		for (;;) {
			// This check and queue.put are where a chain notices interrupt; interrupted also
			// clears the flag.
			if (Thread.interrupted()) throw new InterruptedException();
			double[] c = new double[nunk], v = new double[nunk + 1];
			for (int n=0; n<nunk; n++) c[n] = r.nextGaussian();
			System.arraycopy(new SimplexSolver().optimize(new MaxIter(1000000), new LinearObjectiveFunction(c, 0),
				rows, GoalType.MAXIMIZE).getPoint(), 0, v, 1, nunk);
			// v[0] = 1 makes Lens.dot add each row's constant term in fits.
			v[0] = 1;
			if (fits(v)) return v;
		}
	}

	boolean fits(double[] v)
	{
		for (double[] a : ge) if (Lens.dot(a, v) < -1e-7) return false;
		for (double[] a : eq) if (Math.abs(Lens.dot(a, v)) > 1e-7) return false;
		return true;
	}

	boolean isAlive() { return alive; }

	// the next model
	double[] nextSolution() throws ErrorMsg, InterruptedException
	{
		// With nthreads 2, models 0, 2, 4 come from chain 0 and 1, 3 from chain 1; take waits
		// until that chain has one.
		Object m = queues[next % nthreads].take();
		next++;
		if (m instanceof ErrorMsg) throw (ErrorMsg) m;
		return (double[]) m;
	}

	void interrupt()
	{
		alive = false;
		// chains is null until start; each chain then ends through the InterruptedException from
		// put or vertex.
		if (chains != null) for (Thread t : chains) t.interrupt();
	}
}
