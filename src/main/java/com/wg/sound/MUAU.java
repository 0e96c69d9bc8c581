package com.wg.sound;

/**
 * MuAuPlayer's states (DIS: unloaded, LOAD: loaded) and its sound effect ids; AU_n is n.
 */
public class MUAU {
	public static final int DIS = 0;
	public static final int LOAD = 1;

	public static final int AU_0 = 0;
	public static final int AU_1 = 1;
	public static final int AU_2 = 2;
	public static final int AU_3 = 3;
	public static final int AU_4 = 4;
	public static final int AU_5 = 5;
	public static final int AU_6 = 6;
	public static final int AU_7 = 7;
	public static final int AU_8 = 8;
	public static final int AU_9 = 9;
	public static final int AU_10 = 10;
}
