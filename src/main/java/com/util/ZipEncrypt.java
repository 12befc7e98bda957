/*
 * Compresses and decompresses byte arrays in memory, either as a GZIP stream (gzip and gunzip) or
 * as a ZIP archive holding one entry named "0" (zip and unzip). Each method works only on its
 * argument and builds its own streams, so the methods share no state. None of them throws on bad
 * input. gzip and gunzip return an empty array for null or empty input, while zip and unzip return
 * null for it. unzip, gunzip and zip return an empty array when they catch an IOException. main
 * round-trips one string literal through both pairs and prints the sizes and contents.
 */
package com.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipEncrypt {
	public static byte[] gzip(byte[] data) {
		byte[] b = null;
		if (data != null && data.length != 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = null;
			try {
				gzip = new GZIPOutputStream(bos);
				gzip.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the GZIP stream writes its trailer into bos, which is why the bytes are
				// taken only after this finally block.
				if (gzip != null) {
					try {
						gzip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// If write threw, the stack trace was printed and whatever bytes reached bos are still
			// returned.
			b = bos.toByteArray();
		} else {
			b = new byte[0];
		}
		return b;
	}

	public static byte[] gunzip(byte[] compressed) {
		byte[] b = null;
		if (compressed != null && compressed.length != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = null;
			GZIPInputStream gzipIn = null;
			try {
				in = new ByteArrayInputStream(compressed);
				// Construction reads the GZIP header at once, so input that is not GZIP data fails
				// here and the catch yields an empty array.
				gzipIn = new GZIPInputStream(in);
				byte[] buffer = new byte[1024];
				// Despite its name, offset holds the count of bytes just read, not a position;
				// writing only that many stops a short last chunk from copying leftover bytes from
				// buffer.
				int offset = -1;
				while ((offset = gzipIn.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				b = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				b = new byte[0];
			} finally {
				// Each close sits in its own try, so a failure in one still lets the later closes
				// run; their exceptions are dropped.
				try {
					if (gzipIn != null) {
						gzipIn.close();
					}
				} catch (IOException e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			b = new byte[0];
		}
		return b;
	}

	public static final byte[] zip(byte[] data) {
		byte[] b = null;
		if (data != null && data.length != 0) {
			ByteArrayOutputStream out = null;
			ZipOutputStream zout = null;
			try {
				out = new ByteArrayOutputStream();
				zout = new ZipOutputStream(out);
				// Only one entry is written, and unzip reads back just the first entry whatever
				// its name, so the two methods pair up.
				zout.putNextEntry(new ZipEntry("0"));
				zout.write(data);
				zout.closeEntry();
				// finish() appends the central directory, so the bytes taken here form a complete
				// archive.
				zout.finish();
				b = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				b = new byte[0];
			} finally {
				try {
					if (zout != null) {
						zout.close();
					}
				} catch (IOException e) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
		// Unlike gzip, null or empty input gives null here, so callers must check before using the
		// result's length.
		return b;
	}

	public static final byte[] unzip(byte[] compressed) {
		byte[] b = null;
		if (compressed != null && compressed.length != 0) {
			ByteArrayOutputStream out = null;
			ByteArrayInputStream in = null;
			ZipInputStream zin = null;
			try {
				out = new ByteArrayOutputStream();
				in = new ByteArrayInputStream(compressed);
				zin = new ZipInputStream(in);
				// This moves the stream to the first entry, and the reads that follow stop at that
				// entry's end, so any later entries are ignored.
				zin.getNextEntry();
				byte[] buffer = new byte[1024];
				int offset = -1;
				while ((offset = zin.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				b = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				b = new byte[0];
			} finally {
				try {
					if (zin != null) {
						zin.close();
					}
				} catch (IOException e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return b;
	}

	public static void main(String[] args) {
		String str = "\u65af\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1\u62c9\u8482\u6cd5\u5723\u8bde\u5feb\u79d1\u62c9\u65af\u79d1";
		System.out.println("原文：" + str);
		System.out.println("======zizp========");
		// getBytes and new String both use the platform default charset, so the decompressed text
		// printed below matches str; the compressed bytes printed as a String are not meaningful
		// text.
		byte[] rel = zip(str.getBytes());
		System.out.println("加密：" + rel.length + "," + new String(rel));
		rel = unzip(rel);
		System.out.println("解密：" + rel.length + "," + new String(rel));
		System.out.println("======gzizp========");
		rel = gzip(str.getBytes());
		System.out.println("加密：" + rel.length + "," + new String(rel));
		rel = gunzip(rel);
		System.out.println("解密：" + rel.length + "," + new String(rel));
	}

}
