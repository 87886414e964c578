/*
 * Shares one Random for picking an ad network and a random list position.
 */
package com.welrifen.free.util;

import java.util.Random;

public class RandomUtil {

	private static Random random = new Random();

	/**
	 * Picks the ad network, 1 to 7.
	 */
	public static int getRandomAdvertiseConstant() {
		return random.nextInt(7) + 1;
	}

	/**
	 * A 0-based position among the items numbered min to max, so (count, 1) gives a cursor
	 * position from 0 to count-1.
	 */
	public static int getRandomNumber(int max, int min) {
		// For example, (10, 3) gives 2 + nextInt(8), which is 2 to 9.
		return min - 1 + random.nextInt(max - min + 1);
	}
}
