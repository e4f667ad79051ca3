/*
 * Compares mMath's atan, atan2, asin and acos with java.lang.Math to within 1e-9. It also checks
 * that M.randomRange stays in its half-open range and that M.randomBoolean returns both values.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * mMath against java.lang.Math, and M's random helpers.
 */
public class MathTest
{
	@Test
	public void inverseTrigonometry()
	{
		double[] xs = {-50, -2.5, -1, -0.3, 0, 0.2, 0.414, 0.9, 1, 2.4142, 3, 1e6};
		for(int i = 0; i < xs.length; i++)
		{
			assertEquals(Math.atan(xs[i]), mMath.atan(xs[i]), 1e-9);
			// x values of -1.5 and 0.7 cover both half-planes for each y.
			assertEquals(Math.atan2(xs[i], -1.5), mMath.atan2(xs[i], -1.5), 1e-9);
			assertEquals(Math.atan2(xs[i], 0.7), mMath.atan2(xs[i], 0.7), 1e-9);
		}
		// An x of 0 tests the vertical axis on each side.
		assertEquals(Math.PI / 2, mMath.atan2(1, 0), 1e-12);
		assertEquals(-Math.PI / 2, mMath.atan2(-1, 0), 1e-12);
		// Steps of 0.125 are exact in binary, so -1, 0 and 1 are hit exactly.
		for(double a = -1; a <= 1; a += 0.125)
		{
			assertEquals(Math.asin(a), mMath.asin(a), 1e-9);
			assertEquals(Math.acos(a), mMath.acos(a), 1e-9);
		}
		// Inputs outside [-1, 1] give NaN.
		assertTrue(Double.isNaN(mMath.asin(1.5)));
		assertTrue(Double.isNaN(mMath.acos(-1.5)));
	}

	@Test
	public void randomHelpers()
	{
		boolean seenTrue = false, seenFalse = false, seenHigh = false;
		for(int i = 0; i < 1000; i++)
		{
			float r = M.randomRange(2f, 5f);
			assertTrue(r >= 2f && r < 5f);
			if(r > 4f)seenHigh = true;
			float s = M.randomRange(0f, 0.5f);
			assertTrue(s >= 0f && s < 0.5f);
			if(M.randomBoolean())seenTrue = true;
			else seenFalse = true;
		}
		assertTrue(seenTrue && seenFalse && seenHigh);
		// Equal bounds return that bound.
		assertEquals(3f, M.randomRange(3f, 3f), 0f);
	}
}
