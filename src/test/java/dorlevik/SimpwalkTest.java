/*
 * Builds a three-unknown polytope sampled by two chains, and checks that models keep the rows,
 * differ, repeat by seed, and that rows with no solution give ErrorMsg.
 */
package dorlevik;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import qgd.util.ErrorMsg;

public class SimpwalkTest
{
	// x, y >= 0, x + y <= 1, z = x + y, and one more row
	static Simpwalk walk(int seed, double[] row)
	{
		Simpwalk s = new Simpwalk(2);
		s.init(3);
		s.initRan(seed);
		s.set_geq(new double[] {0, 1, 0, 0});
		s.set_geq(new double[] {0, 0, 1, 0});
		s.set_geq(row);
		// -1 + x + y <= 0, that is x + y <= 1; the eq row below is x + y - z = 0.
		s.set_leq(new double[] {-1, 1, 1, 0});
		s.set_eq(new double[] {0, 1, 1, -1});
		s.start(10);
		return s;
	}

	@Test
	public void modelsObeyTheRowsAndDiffer() throws Exception
	{
		// 1 >= 0, which every point meets.
		double[] any = {1, 0, 0, 0}, last = {};
		Simpwalk s = walk(1, any);
		for (int n=0; n<10; n++) {
			double[] m = s.nextSolution();
			assertTrue(m[1] >= -1e-9 && m[2] >= -1e-9 && m[1] + m[2] <= 1 + 1e-9);
			assertEquals(m[1] + m[2], m[3], 1e-9);
			assertFalse(Arrays.equals(last, m));
			last = m;
		}
		// One seed gives the same first model.
		assertArrayEquals(walk(1, any).nextSolution(), walk(1, any).nextSolution(), 0);
		assertFalse(Arrays.equals(walk(1, any).nextSolution(), walk(2, any).nextSolution()));
	}

	@Test(expected = ErrorMsg.class)
	public void rowsWithNoSolutionGiveErrorMsg() throws Exception
	{
		// x >= 2 clashes with x + y <= 1, so the chain queues an ErrorMsg.
		walk(1, new double[] {-2, 1, 0, 0}).nextSolution();		// x >= 2
	}
}
