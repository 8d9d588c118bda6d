/*
 * Checks that the data partition has at least 10 × 1024 × 1024 = 10,485,760 bytes free, as
 * available blocks times block size.
 */
package net.ot24.et.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryUtil {

	/**
	 * 数据分区至少要剩余的空间
	 */
	static final long MIN_FREE_BYTES = 10 * 1024 * 1024;

	/**
	 * 数据分区的剩余空间是否足够
	 */
	public static boolean isEnoughSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= MIN_FREE_BYTES;
	}
}
