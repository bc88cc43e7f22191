package com.bixolon.comms.port;

/**
 * validates status bytes
 */
public class CSBValidate {

	/** valid values at position 0 of the first status set */
	static boolean matchesTypeA(byte CSB_1stByte) {

		// Each matcher accepts a fixed set of byte values for one position. dataParser tracks the
		// position and calls the matcher for that position.
		if ((CSB_1stByte == 20) || (CSB_1stByte == 92) || (CSB_1stByte == 60) || (CSB_1stByte == 28)
				|| ((CSB_1stByte == 16)) || ((CSB_1stByte == 88)) || ((CSB_1stByte == 56)) || ((CSB_1stByte == 24))
				|| ((CSB_1stByte == 48)) || ((CSB_1stByte == 52)) || ((CSB_1stByte == 84)))
			return true;

		else
			return false;
	}

	/** valid values at position 1 of the first status set */
	static boolean matchesTypeB(byte CSB_1stByte) {

		if ((CSB_1stByte == 0) || (CSB_1stByte == 32) || (CSB_1stByte == 64) || (CSB_1stByte == 96)
				|| (CSB_1stByte == 2) || (CSB_1stByte == 8))
			return true;
		else
			return false;
	}

	/** valid values at position 2 of the first status set */
	static boolean matchesTypeC(byte CSB_1stByte) {

		if ((CSB_1stByte == 0) || (CSB_1stByte == 3) || (CSB_1stByte == 12) || (CSB_1stByte == 15))
			return true;
		else
			return false;
	}

	/** valid value at position 3 of the first status set */
	static boolean matchesTypeD(byte CSB_1stByte) {

		// Position 3 accepts only 15, which TypeC also accepts at position 2.
		if (CSB_1stByte == 15)
			return true;
		else
			return false;

	}

	/** valid value at position 0 of the second status set */
	static boolean matchesTypeE(byte CSB_2ndByte) {

		// 53 is not a TypeA value, so a byte of 53 at the start of a run can only begin a second
		// set.
		if (CSB_2ndByte == 53)
			return true;
		else
			return false;
	}

	/** valid values at position 1 of the second status set */
	static boolean matchesTypeF(byte CSB_2ndByte) {

		if ((CSB_2ndByte == 64) || (CSB_2ndByte == 65) || (CSB_2ndByte == 66) || (CSB_2ndByte == 68)
				|| (CSB_2ndByte == 72) || (CSB_2ndByte == 76) || (CSB_2ndByte == 96))

			return true;

		else
			return false;
	}

	/** valid values at position 2 of the second status set */
	static boolean matchesTypeG(byte CSB_2ndByte) {

		if ((CSB_2ndByte == 64) || (CSB_2ndByte == 65) || (CSB_2ndByte == 66))
			return true;
		else
			return false;
	}

	/** valid value at position 3 of the second status set */
	static boolean matchesTypeH(byte CSB_2ndByte) {

		// A complete second set always ends with 0.
		if (CSB_2ndByte == 0)
			return true;
		else
			return false;
	}
}
