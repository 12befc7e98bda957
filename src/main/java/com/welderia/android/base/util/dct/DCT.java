/*
 * Holds the constants Ck = cos(kπ/16) for k = 1 to 7, shared by implementing classes such as FDCT.
 */
package com.welderia.android.base.util.dct;

public interface DCT {
	
	static final double C1 = 0.98078528;
	static final double C2 = 0.923879532;
	static final double C3 = 0.831469612;
	static final double C4 = 0.707106781;
	static final double C5 = 0.555570233;
	static final double C6 = 0.382683432;
	static final double C7 = 0.195090322;

}
