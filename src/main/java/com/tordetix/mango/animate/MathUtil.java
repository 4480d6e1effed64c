/*
 * Integer-only math helpers for the animation code. Sine and cosine use whole degrees and return
 * values scaled by 10000 from a quarter-wave table. Boxes are int[] of x, y, width, height, used
 * by the merge, point-in and intersection tests. There are also big-endian byte readers, a bitwise
 * square root, gcd, rounding division and a coarse arctangent.
 */
package com.tordetix.mango.animate;

public class MathUtil {

	public MathUtil(){}
	
	/**
	 * π scaled by 10000, the same scale as SIN_TABLE.
	 */
	public static final int PI = 31416;
	/**
	 * Indexed by whole degrees 0-90. sin folds other angles into this range.
	 */
	public static final int SIN_TABLE[] = { 0, // sine(0) * 10000
		175, // sine(1) * 10000
		349, // sine(2) * 10000
		523, // sine(3) * 10000
		698, // sine(4) * 10000
		872, // sine(5) * 10000
		1045, // sine(6) * 10000
		1219, // sine(7) * 10000
		1392, // sine(8) * 10000
		1564, // sine(9) * 10000
		1736, // sine(10) * 10000
		1908, // sine(11) * 10000
		2079, // sine(12) * 10000
		2250, // sine(13) * 10000
		2419, // sine(14) * 10000
		2588, // sine(15) * 10000
		2756, // sine(16) * 10000
		2924, // sine(17) * 10000
		3090, // sine(18) * 10000
		3256, // sine(19) * 10000
		3420, // sine(20) * 10000
		3584, // sine(21) * 10000
		3746, // sine(22) * 10000
		3907, // sine(23) * 10000
		4067, // sine(24) * 10000
		4226, // sine(25) * 10000
		4384, // sine(26) * 10000
		4540, // sine(27) * 10000
		4695, // sine(28) * 10000
		4848, // sine(29) * 10000
		5000, // sine(30) * 10000
		5150, // sine(31) * 10000
		5299, // sine(32) * 10000
		5446, // sine(33) * 10000
		5592, // sine(34) * 10000
		5736, // sine(35) * 10000
		5878, // sine(36) * 10000
		6018, // sine(37) * 10000
		6157, // sine(38) * 10000
		6293, // sine(39) * 10000
		6428, // sine(40) * 10000
		6561, // sine(41) * 10000
		6691, // sine(42) * 10000
		6820, // sine(43) * 10000
		6947, // sine(44) * 10000
		7071, // sine(45) * 10000
		7193, // sine(46) * 10000
		7314, // sine(47) * 10000
		7431, // sine(48) * 10000
		7547, // sine(49) * 10000
		7660, // sine(50) * 10000
		7771, // sine(51) * 10000
		7880, // sine(52) * 10000
		7986, // sine(53) * 10000
		8090, // sine(54) * 10000
		8192, // sine(55) * 10000
		8290, // sine(56) * 10000
		8387, // sine(57) * 10000
		8480, // sine(58) * 10000
		8572, // sine(59) * 10000
		8660, // sine(60) * 10000
		8746, // sine(61) * 10000
		8829, // sine(62) * 10000
		8910, // sine(63) * 10000
		8988, // sine(64) * 10000
		9063, // sine(65) * 10000
		9135, // sine(66) * 10000
		9205, // sine(67) * 10000
		9272, // sine(68) * 10000
		9336, // sine(69) * 10000
		9397, // sine(70) * 10000
		9455, // sine(71) * 10000
		9511, // sine(72) * 10000
		9563, // sine(73) * 10000
		9613, // sine(74) * 10000
		9659, // sine(75) * 10000
		9703, // sine(76) * 10000
		9744, // sine(77) * 10000
		9781, // sine(78) * 10000
		9816, // sine(79) * 10000
		9848, // sine(80) * 10000
		9877, // sine(81) * 10000
		9903, // sine(82) * 10000
		9925, // sine(83) * 10000
		9945, // sine(84) * 10000
		9962, // sine(85) * 10000
		9976, // sine(86) * 10000
		9986, // sine(87) * 10000
		9994, // sine(88) * 10000
		9998, // sine(89) * 10000
		10000, // sine(90) * 10000
	};

	/**
	 * Reads four bytes big-endian, with the first byte most significant.
	 */
	public static int getInt(byte []data,int pos){
		return ((data[pos] & 0xFF) << 24)|((data[pos + 1] & 0xFF) << 16)|((data[pos + 2] & 0xFF) << 8)|((data[pos + 3] & 0xFF));
	}
	
	public static short getShort(byte []data,int pos){
		return (short)(((data[pos] & 0xFF) << 8)|(data[pos + 1] & 0xFF));
	}
	
	public static boolean rectIntersect(int[] r1, int[] r2){
		return rectIntersect(r1[0],r1[1],r1[2],r1[3],r2[0],r2[1],r2[2],r2[3]);
	}
	
	/***
	 * 合并两个box
	 * */
	public static void mergeBox(int[] box1, int[] box2){
		// A width of 0 marks an empty box. An empty box2 leaves box1 unchanged, and an empty box1
		// takes box2's values. Otherwise box1 becomes the union. For example, {0,0,10,10} merged
		// with {5,5,10,10} gives {0,0,15,15}.
		if(box2[2] == 0){
			return;
		}
		
		if(box1[2] == 0){
			box1[0] = box2[0];
			box1[1] = box2[1];
			
			box1[2] = box2[2];
			box1[3] = box2[3];
			
			return;
		}else{
			int x0 = box1[0];
			int y0 = box1[1];
			
			box1[0] = x0 < box2[0] ? x0 : box2[0];
			box1[1] = y0 < box2[1] ? y0 : box2[1];
			
			box1[2] = (((box1[2] + x0) > (box2[2] + box2[0])) ? (box1[2] + x0) : (box2[2] + box2[0])) - box1[0];
			box1[3] = (((box1[3] + y0) > (box2[3] + box2[1])) ? (box1[3] + y0) : (box2[3] + box2[1])) - box1[1];
		}
	}
	
	public static boolean rectIn(int x,int y,int[] box){
		// Edges count as inside: x from box[0] through box[0]+box[2] inclusive, and likewise for
		// y.
		return box[0] <= x && (box[0] + box[2]) >= x && box[1] <= y && (box[1] + box[3]) >= y;
	}

	/**
	 * Computes the floor square root one result bit at a time, testing bit pairs from 2^62 down.
	 * For example, sqrt(10) returns 3. A negative a never passes the comparison, so it returns 0.
	 */
	public static long sqrt(long a){
		long ans = 0;
		long bit ;

		// Set bit to highest order bit of a.
		bit = 1L << 62;

		// Essential calculation.
		while (bit > 0) {
			if (a >= (ans + bit)) {
				a -= (ans + bit);
				ans = (ans >> 1) + bit;
			} else {
				ans = ans >> 1;
			}
			// Next bit
			bit = bit >> 2;
		}
		
		return ans;
	}
	
	public static int distance(int x1, int y1, int x2, int y2){
		return (int)MathUtil.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}
	
	
    /**
     * n is in degrees. A negative n is lifted by whole turns, e.g. -30 → 330, which lands in the
     * last quadrant as -SIN_TABLE[30] = -5000. Each quadrant mirrors into the 0-90 table.
     */
    public static int sin(final int n) {
        int num = n;
        if (n < 0) {
            num = n + (-n / 360 + 1) * 360;
        }
        num %= 360; // 0-359

        if (num < 0)
            return 0;

        if (num >= 0 && num <= 90) {
            return SIN_TABLE[num];
        } else if (num > 90 && num <= 180) {
            return SIN_TABLE[180 - num];
        } else if (num > 180 && num <= 270) {
            return -SIN_TABLE[num - 180];
        } else if (num > 270 && num < 360) {
            return -SIN_TABLE[360 - num];
        } else {
            return 0;
        }
    }

    public static int cos(final int n) {
        // Uses cos(n) = sin(90 − n), so the result is on the same 10000 scale.
        return sin(90 - n);
    }

    /**
     * Euclid's algorithm. For gcd(12, 18): 18 % 12 = 6, then 12 % 6 = 0, so it returns 6. If one
     * argument is 0, the other is returned.
     */
    public static int gcd(int m, int n){
        if(m == 0) return n; 
        if(n == 0) return m; 
        int min = m < n ? m : n; 
        int max = m < n ? n : m; 
        // 辗转相除
        while(min != 0){ 
            int r = max % min; 
            max = min; 
            min = r; 
        } 
        return max; 
    }

    /**
     * Rounds i/j half up for non-negative inputs. For example, round(7, 2): 7 % 2 * 2 = 2 ≥ 2, so
     * it returns 4.
     */
    public static int round(int i,int j){
    	if(i % j * 2 >= j)return i / j + 1;
    	
    	return i / j;
    }
    
    /**
     * 求反正切，返回近似角度
     */
    public static int atan(int n) {
    	// n is a tangent scaled by 100, and each threshold is the tangent of a bucket midpoint.
    	// For example, 1143 ≈ tan 85° × 100 and 99 ≈ tan 45° × 100. The result is a multiple of 10
    	// (or 89) with n's sign, e.g. 150 → 60 and -150 → -60.
    	int sign = n  > 0 ? 1 : -1;
        n *= sign;
        if (n > 1143) {
            n = 89;
        } else if (n > 373) {
            n = 80;
        } else if (n > 214) {
            n = 70;
        } else if (n > 142) {
            n = 60;
        } else if (n > 99) {
            n = 50;
        } else if (n > 70) {
            n = 40;
        } else if (n > 46) {
            n = 30;
        } else if (n > 26) {
            n = 20;
        } else if (n > 8) {
            n = 10;
        } else {
            n = 0;
        }
        return n * sign;
    }

    /**
     * 检查矩形2是否完全位于矩形1内
     * */
    public static boolean rectContain(
    		int x1, int y1, int w1, int h1,
    		int x2, int y2, int w2, int h2){
    	
    	// Edges may touch, so rectangle 2 may share borders with rectangle 1.
    	return (x1 <= x2 && x1 + w1 >= x2 + w2) && (y1 <= y2 && y1 + h1 >= y2 + h2);
    }
    
    /**
     * 检查点(x, y)是否在左上角为(x1, y1)、宽高为(w1, h1)的矩形内
     * */
    public static boolean rectIn(int x1, int y1, int w1, int h1, int x, int y){
    	return (x1 <= x && x1 + w1 >= x) && (y1 <= y && y1 + h1 >= y);
    }
    
	/**
	 * 检查两区域是否相交
	 * */
	public static boolean rectIntersect(
			int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2){
		
		// The comparisons are strict, so rectangles that only share an edge do not intersect.
		return(w1 + x1 > x2 && x1 < x2 + w2 && h1 + y1 > y2 && y1 < y2 + h2);
	}

	
}
