/*
 * Both public methods share one private close through Closeable; a failed close is logged as a
 * warning, so callers can use them in finally blocks without their own try.
 */
package com.zenvorio.sdk.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams that may be null, swallowing the IOException.
 */
public class IOUtils {
	public static void closeInputStream(InputStream is) {
		close(is);
	}

	public static void closeOutputStream(OutputStream os) {
		close(os);
	}

	private static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			LogUtils.w("IOUtils", "close failed: " + e);
		}
	}
}
