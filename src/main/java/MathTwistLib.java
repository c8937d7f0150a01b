/**
 * Integer math helpers on values scaled by 1000. sin and cos read scaled tables and interpolate
 * linearly between entries, sinInv searches the sin table in reverse, and sqrt refines a
 * power-of-ten seed by averaging.
 */
public class MathTwistLib {

    /**
     * Division truncates toward zero, so 1500 gives 1 and -1500 gives -1.
     */
    static int floor(int num) {
        return num / 1000;
    }

    static int min(int val1, int val2) {
        if (val1 > val2) {
            return val2;
        } else {
            return val1;
        }
    }

    /**
     * Negative input takes the root of its magnitude and negates the result. The seed a is the
     * power of ten just below val, and b is val / a; ten rounds then average a with b. For 50 the
     * seed is a 10, b 5, next a 7, b 7, giving 7.
     */
    public static int sqrt(int val) {
        int i;
        int a = 46341; // no int has a larger root: the seed when no bracket is found below
        int flag = 0;
        if (val == 0) {
            return 0;
        }
        if (val < 0) {
            flag = 1;
            val *= -1;
        }
        int b = 0;
        try {
            for (i = 10; i < 1000000000; i *= 10) {
                if (val / i <= 1) {
                    a = i / 10;
                    b = val / a;
                    break;
                }
            }
        } catch (Exception ex) {
            System.out.println("Milo  " + ex);
        }
        try {
            for (i = 0; i < 10; i++) {
                a = avg(a, b);
                b = val / a;
            }
        } catch (Exception ex) {
            System.out.println("Milo funyyy   " + ex + "   " + val);
        }
        if (flag == 1) {
            return (a * -1);
        }
        return a;
    }

    public static int avg(int x, int y) {
        return ((x + y) / 2);
    }

    public static int abs(int a) {
        if (a < 0) {
            return a * -1;
        } else {
            return a;
        }
    }
    static final int sin_arr[] = {0, 173, 342, 500, 642, 766, 866, 939, 984, 1000, 984, 939, 866, 766, 642, 500, 342, 173, 0, -174, -343, -500, -643, -767, -867, -940, -985, -1000, -985, -940, -867, -767, -643, -500, -343, -174, -1, 173, 342};
    static final int cos_arr[] = {1000, 984, 939, 866, 766, 642, 500, 342, 173, 0, -174, -343, -500, -643, -767, -867, -940, -985, -1000, -985, -940, -867, -767, -643, -500, -343, -174, -1, 173, 342, 500, 642, 766, 866, 939, 984, 1000, 984, 939};

    /**
     * ang / 10 picks the entry and ang % 10 interpolates toward the next one, so ang must be 0 to
     * 379. sin(45) = 642 + (766 - 642) * 5 / 10 = 704.
     */
    public static int sin(int ang) {
        int angle = ang / 10;
        int angle_mod = ang % 10;
        return sin_arr[angle] + ((sin_arr[angle + 1] - sin_arr[angle]) * angle_mod) / 10;
    }

    public static int cos(int ang) {
        int angle = ang / 10;
        int angle_mod = ang % 10;
        return cos_arr[angle] + ((cos_arr[angle + 1] - cos_arr[angle]) * angle_mod) / 10;
    }

    /**
     * Finds the first rising pair among indices 0 to 34 (falling pair if not positive) that
     * brackets val, or uses 0 if none. It returns index * 10 plus the interpolated step.
     * sinInv(800, true) brackets at 5: 50 + 340 / 100 = 53.
     */
    public static int sinInv(int val, boolean positive) {
        int i;
        int startAng = 0;
        for (i = 0; i < 35; i++) {
            if (positive && sin_arr[i] <= val && sin_arr[i + 1] >= val) {
                startAng = i;
                break;
            }
            if (!positive && sin_arr[i] >= val && sin_arr[i + 1] <= val) {
                startAng = i;
                break;
            }
        }
        if (val == 800) {
            System.out.println("START ANGLE  " + startAng + "   " + sin_arr[startAng] + "   " + (((val - sin_arr[startAng]) * 10) / (sin_arr[startAng + 1] - sin_arr[startAng])));
        }
        return ((startAng * 10) + (((val - sin_arr[startAng]) * 10) / (sin_arr[startAng + 1] - sin_arr[startAng])));
    }

    /**
     * Same search, returning only the bracketing index.
     */
    public static int sinInv1(int val, boolean positive) {
        int i;
        int startAng = 0;
        for (i = 0; i < 35; i++) {
            if (positive && sin_arr[i] <= val && sin_arr[i + 1] >= val) {
                startAng = i;
                break;
            }
            if (!positive && sin_arr[i] >= val && sin_arr[i + 1] <= val) {
                startAng = i;
                break;
            }
        }
        System.out.println("VAL  =   "+val+"  startAng   "+startAng);
        return startAng ;
    }
}
