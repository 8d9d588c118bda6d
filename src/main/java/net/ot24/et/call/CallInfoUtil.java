/*
 * Logs one HTTP request's timings and byte counts, as HttpInfo formats them, under LogDebug's Http
 * type.
 */
package net.ot24.et.call;

import net.ot24.et.entity.HttpInfo;
import net.ot24.et.log.LogDebug;

public class CallInfoUtil {

	/**
	 * 记录一次 http 请求的耗时与长度
	 */
	public static void oneHttp(HttpInfo httpInfo) {
		LogDebug.log(LogDebug.LogType.Http, httpInfo.toString());
	}
}
