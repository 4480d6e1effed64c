/*
 * Pins MathUtil's integer trig, rounding and rectangle helpers to exact values, including the edge
 * rules: which angles fold together, how halves round and whether touching edges count.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void sinAndCosFoldEveryAngleOntoTheTable() {
		int[] angles = { 0, 30, 100, 210, 300, 360, 450, -30, -390, -720 };
		// Sines are scaled by 10000, so 30 gives 5000; 100 and 450 fold to 80 and 90, and
		// negatives wrap, so -390 matches -30.
		int[] sines = { 0, 5000, 9848, -5000, -8660, 0, 10000, -5000, -5000, 0 };
		for (int i = 0; i < angles.length; i++) {
			assertEquals("sin " + angles[i], sines[i], MathUtil.sin(angles[i]));
		}
		assertEquals(5000, MathUtil.cos(60));
		assertEquals(-10000, MathUtil.cos(180));
	}

	@Test
	public void integerRulesGiveTheStatedResults() {
		assertEquals(3, MathUtil.sqrt(10));
		assertEquals(4, MathUtil.sqrt(16));
		// sqrt floors; 3037000499 is the largest root whose square fits in a long.
		assertEquals(3037000499L, MathUtil.sqrt(Long.MAX_VALUE));
		assertEquals(6, MathUtil.gcd(12, 18));
		assertEquals(7, MathUtil.gcd(0, 7));
		// round divides and rounds halves up: 7/2 = 3.5 gives 4.
		assertEquals(4, MathUtil.round(7, 2));
		assertEquals(2, MathUtil.round(5, 3));
		// a third is under a half
		assertEquals(1, MathUtil.round(4, 3));
		assertEquals(-60, MathUtil.atan(-150));
		assertEquals(0, MathUtil.atan(0));
		assertEquals(10, MathUtil.atan(9));
		assertEquals(89, MathUtil.atan(5000));
	}

	@Test
	public void rectangleTestsAndMergeBox() {
		// rectIn counts the edges, rectIntersect does not
		assertTrue(MathUtil.rectIn(10, 20, new int[] { 0, 0, 10, 20 }));
		assertTrue(MathUtil.rectIn(0, 0, 10, 20, 10, 20));
		assertFalse(MathUtil.rectIn(0, 0, 10, 20, 11, 5));
		assertFalse(MathUtil.rectIntersect(new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 5, 5 }));
		assertTrue(MathUtil.rectIntersect(0, 0, 10, 10, 9, 9, 5, 5));
		assertTrue(MathUtil.rectContain(0, 0, 10, 10, 2, 2, 8, 8));
		assertFalse(MathUtil.rectContain(0, 0, 10, 10, 2, 2, 9, 8));

		// mergeBox grows box to the union: adding 5,5,10,10 gives right and bottom 15; then
		// -5,20,2,2 pulls left to -5 and bottom to 22, so the width becomes 20.
		int[] box = { 0, 0, 10, 10 };
		MathUtil.mergeBox(box, new int[] { 5, 5, 10, 10 });
		assertArrayEquals(new int[] { 0, 0, 15, 15 }, box);
		MathUtil.mergeBox(box, new int[] { -5, 20, 2, 2 });
		assertArrayEquals(new int[] { -5, 0, 20, 22 }, box);
		// A zero-width box is ignored, and an all-zero box takes the other one as is.
		MathUtil.mergeBox(box, new int[] { 100, 100, 0, 9 });
		assertArrayEquals(new int[] { -5, 0, 20, 22 }, box);
		int[] empty = { 0, 0, 0, 0 };
		MathUtil.mergeBox(empty, new int[] { 3, 4, 5, 6 });
		assertArrayEquals(new int[] { 3, 4, 5, 6 }, empty);
	}
}
