package com.bixolon.comms.port;

/**
 * validates status bytes
 */
public class CSBValidate {

	/** valid values at position 0 of the first status set */
	static boolean matchesFirstSetByte0(byte checkData) {

		// Each matcher accepts a fixed set of byte values for one position. dataParser tracks the
		// position and calls the matcher for that position.
		if ((checkData == 20) || (checkData == 92) || (checkData == 60) || (checkData == 28)
				|| ((checkData == 16)) || ((checkData == 88)) || ((checkData == 56)) || ((checkData == 24))
				|| ((checkData == 48)) || ((checkData == 52)) || ((checkData == 84)))
			return true;

		else
			return false;
	}

	/** valid values at position 1 of the first status set */
	static boolean matchesFirstSetByte1(byte checkData) {

		if ((checkData == 0) || (checkData == 32) || (checkData == 64) || (checkData == 96)
				|| (checkData == 2) || (checkData == 8))
			return true;
		else
			return false;
	}

	/** valid values at position 2 of the first status set */
	static boolean matchesFirstSetByte2(byte checkData) {

		if ((checkData == 0) || (checkData == 3) || (checkData == 12) || (checkData == 15))
			return true;
		else
			return false;
	}

	/** valid value at position 3 of the first status set */
	static boolean matchesFirstSetByte3(byte checkData) {

		// Position 3 accepts only 15, which position 2 also accepts.
		if (checkData == 15)
			return true;
		else
			return false;

	}

	/** valid value at position 0 of the second status set */
	static boolean matchesSecondSetByte0(byte checkData) {

		// 53 is not valid at position 0 of the first set, so a byte of 53 at the start of a run can
		// only begin a second set.
		if (checkData == 53)
			return true;
		else
			return false;
	}

	/** valid values at position 1 of the second status set */
	static boolean matchesSecondSetByte1(byte checkData) {

		if ((checkData == 64) || (checkData == 65) || (checkData == 66) || (checkData == 68)
				|| (checkData == 72) || (checkData == 76) || (checkData == 96))

			return true;

		else
			return false;
	}

	/** valid values at position 2 of the second status set */
	static boolean matchesSecondSetByte2(byte checkData) {

		if ((checkData == 64) || (checkData == 65) || (checkData == 66))
			return true;
		else
			return false;
	}

	/** valid value at position 3 of the second status set */
	static boolean matchesSecondSetByte3(byte checkData) {

		// A complete second set always ends with 0.
		if (checkData == 0)
			return true;
		else
			return false;
	}
}
