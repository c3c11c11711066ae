/*
 * Reads a stream to its end into bytes and decodes them as a string, closing the stream in every
 * case.
 */
package org.cyridor.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：读取输入流
 */
public class StreamU {
	public static String readInputStream(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			byte[] data = bos.toByteArray();
			bos.close();
			// Decodes with the platform charset first and re-decodes as GB2312 only when the text
			// contains "gb2312" but not "utf-8". An IOException returns null.
			String temp = new String(data);
			if (temp.contains("utf-8")) {
				return temp;
			} else if (temp.contains("gb2312")) {
				return new String(data, "gb2312");
			} else {
				return temp;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
