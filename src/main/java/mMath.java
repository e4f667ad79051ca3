public class mMath {

	/**
	 * Rational approximation of atan, used here only for arguments of magnitude up to tan(pi/8),
	 * about 0.414.
	 */
	private static double atanSeries(double p) {
		double p_sq = p * p;
		return p * (((((16.15364129822302 * p_sq + 268.42548195503974)
				* p_sq + 1153.029351540485)
				* p_sq + 1780.406316433197)
				* p_sq + 896.7859740366387)
				/ ((((((p_sq + 58.95697050844462) * p_sq + 536.2653740312153) * p_sq
						+ 1666.7838148816338) * p_sq)
						+ 2079.33497444541) * p_sq + 896.7859740366387));
	}

	private static double atanReduced(double x) {
		// Range reduction formulas
		// arctan(x) = pi/2 - arctan(1/x),
		// arctan(x) = pi/4 + arctan((x-1)/(x+1))

		// The thresholds are tan(pi/8) and tan(3pi/8), so for non-negative x the series argument
		// stays within plus or minus 0.414. For example, atanReduced(1) = pi/4 + atanSeries(0).
		if (x < 0.41421356237309503) {
			return atanSeries(x);
		} else if (x > 2.414213562373095) {
			return PIO2 - atanSeries(1 / x);
		} else {
			return PIO4 + atanSeries((x - 1.0) / (x + 1.0));
		}
	}

	/**
	 * Returns the arc tangent of an angle, in the range of -pi/2 through pi/2.
	 * Special cases:
	 * <ul>
	 * <li>If the argument is NaN, then the result is NaN.
	 * <li>If the argument is zero, then the result is a zero with the same sign
	 * as the argument.
	 * <li>If the argument is infinite, then the result is the closest available
	 * value to pi/2 with the same sign as the argument.
	 * </ul>
	 */
	public static double atan(double x) {
		// Zero and NaN take the negated branch. The series keeps the sign of zero, so -0.0 maps to
		// -0.0.
		if (x > 0)
			return atanReduced(x);
		else
			return -atanReduced(-x);
	}

	/**
	 * Converts rectangular coordinates (x, y) to polar (r, <i>theta</i>). This
	 * method computes the phase <i>theta</i> by computing an arc tangent of
	 * y/x in the range of -<i>pi</i> to <i>pi</i>.
	 */
	public static double atan2(double y, double x) {
		double result = 0;
		// True when x is zero or too small to change y, e.g. x=1e-20, y=1; theta is then plus or
		// minus pi/2, and (0,0) gives +pi/2.
		if (x + y == y)
			result = y >= 0 ? PIO2 : -PIO2;
		else {
			result = atan(y / x);
			// In the left half-plane the result is shifted by pi: atan2(1,-1) = -pi/4 + pi =
			// 3pi/4, and atan2(0,-1) gives pi.
			if (x < 0)
				result = result <= 0 ? result + PI : result - PI;
		}
		return result;
	}

	private static final double PI = 3.14159265358979323846;
	private static final double PIO2 = 1.57079632679489661923;
	private static final double PIO4 = 0.78539816339744830961;

	/**
	 * Returns the arc sine of an angle, in the range of -pi/2 through pi/2.
	 * Special cases:
	 * <ul>
	 * <li>If the argument is NaN or its absolute value is greater than 1, then
	 * the result is NaN.
	 * <li>If the argument is zero, then the result is a zero with the same sign
	 * as the argument.
	 * </ul>
	 */
	public static double asin(double a) {
		double result = 0;
		double sign = 1.0;
		if (a < 0.0) {
			a = -a;
			sign = -1.0;
		}
		if (a > 1.0) {
			result = Double.NaN;
		} else {
			double t = Math.sqrt(1.0 - a * a);
			// Near 1, t approaches 0 and a/t grows large; using t/a keeps the atan argument near
			// or below 1.
			if (a > 0.7) {
				result = (PIO2 - atan(t / a));
			} else {
				result = atan(a / t);
			}
			result *= sign;
		}
		return result;
	}

	public static double acos(double a) {
		// Since acos(a) = pi/2 - asin(a), acos(0) = pi/2 and acos(1) = 0.
		if (a > 1 || a < -1)
			return Double.NaN;
		return PIO2 - asin(a);
	}
}
