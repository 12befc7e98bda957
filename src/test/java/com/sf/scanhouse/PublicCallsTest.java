/*
 * Calls two utility classes directly, with no screen. It round-trips text through ZipEncrypt's
 * gzip and zip and checks what its main prints, and it runs FDCT's 8x8 forward transform on a flat
 * block.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.util.ZipEncrypt;
import com.welderia.android.base.util.dct.FDCT;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The public calls with no screen: com.util.ZipEncrypt and the 8x8 forward DCT. */
public class PublicCallsTest {

	@Test
	public void zipEncryptRoundTripsAndItsMainShowsIt() throws Exception {
		byte[] text = "斯科拉斯科拉蒂法圣诞快斯科拉斯科拉蒂法圣诞快".repeat(20).getBytes(StandardCharsets.UTF_8);
		byte[] gz = ZipEncrypt.gzip(text);
		// The leading bytes tell the formats apart: gzip starts with 0x1f 0x8b and a zip archive
		// starts with PK. A text repeated twenty times must also shrink.
		assertTrue(gz.length < text.length && gz[0] == 0x1f && (gz[1] & 0xff) == 0x8b);
		assertArrayEquals(text, ZipEncrypt.gunzip(gz));
		byte[] zip = ZipEncrypt.zip(text);
		assertTrue(zip.length < text.length && zip[0] == 'P' && zip[1] == 'K');
		assertArrayEquals(text, ZipEncrypt.unzip(zip));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced by a UTF-8 capture and restored in finally.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8.name()));
		try {
			ZipEncrypt.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString(StandardCharsets.UTF_8.name()).split("\n");
		// The original text is taken from main's own output rather than assumed, so the test does
		// not depend on the text main uses.
		String original = lines[0].substring("原文：".length());
		byte[] bytes = original.getBytes(); // main's own (default) charset
		String restored = "解密：" + bytes.length + "," + new String(bytes);
		assertEquals(2, Arrays.stream(lines).filter(restored::equals).count()); // after zip and after gzip
	}

	@Test
	public void flatBlockGivesOnlyTheDcTerm() {
		double[][] block = new double[8][8];
		for (double[] row : block) {
			Arrays.fill(row, 100);
		}
		double[][] c = FDCT.fDctTransform(block);
		assertEquals(800, c[0][0], 1e-4); // 8 x the value
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (i + j > 0) {
					// Every coefficient other than the DC term must be zero, up to rounding.
					assertEquals(0, c[i][j], 1e-9);
				}
			}
		}
		assertEquals(100, block[3][5], 0); // the input is left as it was
	}
}
