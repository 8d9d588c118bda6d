/*
 * Writes content as UTF-8, overwriting or appending, and closes the stream even when write throws.
 */
package net.ot24.et.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 写文本文件, 不存在的目录会被创建
	 * 
	 * @param append
	 *            true: 追加到文件末尾
	 */
	public static void writeTxtFile(File file, boolean append, String content)
			throws IOException {
		File dir = file.getParentFile();
		// A file with no parent path skips directory creation.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream os = new FileOutputStream(file, append);
		try {
			os.write(content.getBytes("utf-8"));
		} finally {
			os.close();
		}
	}
}
