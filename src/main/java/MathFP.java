/**
 * Fixed-point math with 24 fraction bits, so 1.0 is 16777216 and 1.5 is 25165824.
 */
public class MathFP
{
	public static long [] sin = new long [360]; //degrees
	public static long [] asin = new long [201];

	public static final long PI = 52707178;

	public static final long MAX_VALUE = Long.MAX_VALUE;
	public static final long MIN_VALUE = -Long.MAX_VALUE;

	/**
Returns the greater of the two specified values (arguments).
Parameters:
- a - an argument.
- b - another argument.
Returns:
- g - the greater of the two values
*/
	public static long max (long a, long b) {
		return a >= b ? a : b;
	}

	// Fixed pt fvariables.
    private final static int _fbits = 24; // 24 bits to fractional part.
    private final static int _digits = 8;
    private final static long _one = 1<<_fbits;
    private final static long _fmask = _one - 1;
    private final static long _dmul = 100000000L;
    private final static long _flt = 0x00000000L;
    private final static long _pi = (long) (3.14159265 * _one);
    private final static long _sqrt = calcSqrt (_one);

	/**
	 * If either operand has no fraction bits, a plain multiply by its integer part is exact. 1.5
	 * times 2.0 gives 25165824 * 2 = 50331648, which is 3.0.
	 */
	public static long mul (long xl, long yl) {
		//Check for intpart * fracpart form.
		if ((xl & _fmask) == 0) return (xl >> _fbits) * yl;
		if ((yl & _fmask) == 0) return xl * (yl >> _fbits);
		
		int sign = 0;
		if (((xl < 0) && (yl > 0)) || ((xl > 0) && (yl < 0))) sign = 1;
		if (xl < 0) xl = -xl;
		if (yl < 0) yl = -yl;
		
		// Adjust ll to ensure that l op r does not overflow.
		int shift = _fbits;
		long omask = _fmask;
		// Both operands are shifted down together until their product fits in 63 bits, giving up
		// low fraction bits.
		while (max (xl, yl) >= (1L << (63 - shift))) {
			xl = (xl >> 1);
			yl = (yl >> 1);
			shift--;
			omask = omask >> 1;
		}
		
		long result = (((xl >> shift) * (yl >> shift)) << shift) +
			(((xl & omask) * (yl & omask) >> shift) +
			 ((xl & ~omask) * (yl & omask) >> shift) +
			 ((xl & omask) * (yl & ~omask) >> shift)) << (_fbits - shift);
		// A negative magnitude here means the sum overflowed, so it saturates to a large positive
		// value before the sign is applied.
		if (result < 0) {
			result = 0x7FFFFFFFFDFFFFFFL;
		}
		return (sign == 1) ? -result : result;
	}

    public static long div (long xl, long yl) {
		// Check divide by one (fixed pt). 
		if (yl == _one) return xl;
		// Check for intpart / fracpart form.
		if ((yl & _fmask) == 0) return xl / (yl >> _fbits);
		
		int sign = 0;
		if (((xl < 0) && (yl > 0)) || ((xl > 0) && (yl < 0))) sign = 1;
		if (xl < 0) xl = -xl;
		if (yl < 0) yl = -yl;
		
		// Adjust ll to ensure that l op r does not overflow.
		int shift = _fbits;
		while (max (xl, yl) >= (1L << (63 - shift))) {
			xl = xl >> 1;
			yl = yl >> 1;
			shift--;
		}
		long result = ((xl << shift) / yl) << (_fbits - shift);
		return (sign == 1) ? -result : result;
	}

    public static long abs (long p) {
		return (p < 0) ? -p : p;
	}

    public static long sqrt (long p) {
		// The integer root of a value scaled by 2^24 is scaled by only 2^12, so it is multiplied
		// by calcSqrt(_one), which is 4096. For 4.0: 8192 * 4096 = 33554432, which is 2.0.
		return calcSqrt (p) * _sqrt;
    }

	private static long calcSqrt (long p) {
		long n = 0; //sqrt approx
		
		// Sets bits one at a time from bit 30 down, keeping each bit only while n * n stays at or
		// below p. The Sx == 0 pass changes nothing and ends the loop.
		for (long Sx = 0x40000000L; ; Sx = Sx >> 1) {
			n = n ^ Sx;
			if ((n * n) > p) n = n ^ Sx;
			if (Sx == 0) break;
		}
		return n;
	}

	public static long trueSin (long x) {
		// translate degress to circle
		long degrees = x % (360 * _one);
		if (degrees < 0) degrees = (360 * _one) + degrees;
		
		long reduced = degrees;
		
		// fold 90 <= x < 270 onto -90 < x <= 90
		if ((degrees >= 90 * _one) && (degrees < 270 * _one)) {
			reduced = 180 * _one - degrees;
		}
		
		// map 270 <= x < 360 to -90 <= x < 0
		else if ((degrees >= 270 * _one) && (degrees < 360 * _one)) {
			reduced = -(360 * _one - degrees);
		}
		
		// Maps the folded angle in [-90, 90] degrees to a quarter-turn fraction in [-1, 1].
		long rad = reduced / 90;
		long radSquared = mul (rad, rad);
	  	return mul (mul (mul (mul (-73190, radSquared) + 1333581, radSquared) - 10836755, radSquared) + 26353564, rad);
	}

	public static long sin (long x) {
		// x is whole degrees, not fixed point.
		int i = ((int)x) % 360;
		if (i < 0) i = 360 + i; // reflect -90 - -360 as 270 - 360.
		
		return sin [i];
	}

    public static long trueAsin (long x) {
		if (abs (x) > (1 * _one)) throw new ArithmeticException ("Bad Input"); // -1 to 1 only
		
		int sign = 0; //if x is below 0
		if (x < 0) sign = 1;
		
		//hand off to positive value
		x = abs (x);
		
		long u = mul (mul (mul (mul (145103, x) - 599880, x) + 1420468, x) - 3592413, x) + 26353447;
		x = (_pi / 2) - mul (sqrt (1 * _one - x), u);
		
		return (sign == 1) ? -x : x; //return with opposite if x is negative
	}

	public static long asin (long x) {
		// x must lie in [-1, 1]; the table steps by 0.01. For 0.5: 8388608 * 100 >> 24 = 50, so
		// the index is 150.
		return asin [(int)(((x * 100) >> _fbits) + 100)];
	}
	
	public static long cos (long x) {
		return sin (90 - x);
	}

	public static long atan (long x) {
		// Any exception, including an out-of-range table index, falls back to index 100.
		try {
			return asin (div (x, sqrt (_one + mul (x, x))));
		} catch (Exception e) {
			return asin (0); // fall back to the table entry for zero
		}
	}

	// Fills the tables once; placed last so that _one and _sqrt are set before it runs.
	static {
		for (int i = 0; i < 360; i++) sin [i] = trueSin (i * _one);
		for (int i = 0; i <= 200; i++) asin [i] = trueAsin ((i - 100) * _one / 100);
	}
}
