/*
 * Reads and writes whole files as UTF-8 text. readStream drains any stream into a byte array and
 * closes it, even when reading fails. readTextFile hands its FileInputStream to readStream, which
 * does the closing.
 */
package com.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写(UTF-8)
 */
public class FileUtils {

	public static String readTextFile(File file) throws IOException {
		return new String(readStream(new FileInputStream(file)), "UTF-8");
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * FileOutputStream without append truncates the file, so the text replaces any earlier
	 * content.
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
