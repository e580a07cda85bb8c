import java.util.Random;

public final class MathUtil {
    private static Random random = new Random();

    // Sine table for 0..90 degrees, in units of 1/256.
    private static final int[] sineTable = new int[]{
            0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87,
            91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157,
            161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209,
            212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243,
            244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256};

    // clamps value to [lo, hi]
    public static int clamp(int value, int lo, int hi) {
        (new StringBuffer()).append("min ").append(lo).append(" is larger than max ").append(hi).append(" in CGame.limit").toString();
        // hi is tested first, so when lo > hi, values above hi return hi; for example, clamp(5,
        // 10, 0) gives 0.
        if (value > hi) {
            return hi;
        }
        if (value < lo) {
            return lo;
        }
        return value;
    }

    // inclusive random int in [lo, hi]
    public static int randomRange(int lo, int hi) {
        if (hi == lo) {
            return lo;
        }
        // Ensure lo < hi (swap if necessary)
        if (hi < lo) {
            int temp = lo;
            lo = hi;
            hi = temp;
        }
        // Uses: abs(random.nextInt()) % (hi - lo + 1) + lo
        int result;
        if ((result = random.nextInt()) < 0) {
            result = -result;
        }
        int modulo;
        return (modulo = result % (hi - lo + 1)) + lo;
    }

    // floor(log2(n)) via branchy binary search
    public static int log2(int n) {
        // Returns 0 for any n <= 1, including zero and negatives. For example, 1000 passes 256
        // (+8), fails 4096 and 1024, and passes 512 (+1), giving 9.
        int result = 0;
        int threshold = 256;
        if (n >= 65536) {
            result = 16;
            threshold = 16777216;
        }
        if (n >= threshold) {
            result += 8;
            threshold <<= 4;
        } else {
            threshold >>= 4;
        }
        if (n >= threshold) {
            result += 4;
            threshold <<= 2;
        } else {
            threshold >>= 2;
        }
        if (n >= threshold) {
            result += 2;
            threshold <<= 1;
        } else {
            threshold >>= 1;
        }
        if (n >= threshold) {
            result++;
        }
        return result;
    }

    // alpha-max-plus-beta-min hypotenuse approx: 246/256 * max + 102/256 * min
    public static int approxHypot(int a, int b) {
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        int min;
        int max;
        if (a < b) {
            min = a;
            max = b;
        } else {
            min = b;
            max = a;
        }
        // multiplications via shifts/adds: ((max<<8)+(max<<3)-(max<<4)-(max<<1)+(min<<7)-(min<<5)+(min<<3)-(min<<1))>>8
        int result = ((max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1)) >> 8;
        return result;
    }

    // sine of an angle in degrees, in units of 1/256, from the quarter-wave table
    public static int sin(int deg) {
        // Java's % keeps the sign of deg, so 360 is added before reducing again. For example, -30
        // becomes 330, which returns -sineTable[30] = -127.
        int a = 360 + deg % 360;
        int idx = a % 360;
        if (idx >= 0 && idx <= 90) {
            return sineTable[idx];
        }
        if (idx > 90 && idx <= 180) {
            return sineTable[180 - idx];
        }
        if (idx > 180 && idx <= 270) {
            return -sineTable[idx - 180];
        }
        return -sineTable[360 - idx];
    }

    // cosine as a 90-degree-shifted sine lookup
    public static int cos(int deg) {
        return sin(90 - deg);
    }

    // multiplies by 100; the second argument is unused
    public static final int scale100(int v, int k) {
        // 25600 >> 8 is 100. v beyond ±83886 overflows the intermediate product.
        return v * 25600 >> 8;
    }

    // 8.8 fixed-point division
    public static final int fixedDivide(int a, int b) {
        // For example, fixedDivide(3, 2) = 768 / 2 = 384, which is 1.5 in 8.8. A b of 0 throws
        // ArithmeticException, and |a| of 2^23 or more overflows the shift.
        return (a << 8) / b;
    }
}
