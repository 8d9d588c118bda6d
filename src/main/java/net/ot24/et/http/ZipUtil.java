/*
 * Compresses and restores whole byte arrays in memory, as gzip streams or as raw zlib data, moving
 * data through 1024-byte buffers.
 */
package net.ot24.et.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

/**
 * 压缩: gZip 与 zlib
 */
public class ZipUtil {

	public static byte[] gZip(String str) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		// getBytes uses the platform default charset, so decoding unGZip's result needs that same
		// charset.
		gzip.write(str.getBytes());
		// close writes the gzip trailer; reading bos before it would give truncated output.
		gzip.close();
		return bos.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			int n;
			while ((n = gzip.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}

	public static byte[] ziplib(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// After finish, deflate keeps filling buf until the whole stream is written; each call
		// returns the byte count to copy.
		while (!deflater.finished()) {
			bos.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return bos.toByteArray();
	}

	/**
	 * 数据损坏或不完整时抛出 DataFormatException
	 */
	public static byte[] ubZiplib(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero bytes out with the input exhausted or a dictionary needed means the data
				// ends early; without this check the loop would spin forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				bos.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return bos.toByteArray();
	}
}
