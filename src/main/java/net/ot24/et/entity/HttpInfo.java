/*
 * Collects one request's URL and per-phase timings and byte counts through separate setters, then
 * toString lays them out one phase per line for logging.
 */
package net.ot24.et.entity;

/**
 * 一次 http 请求的地址、耗时(ms)与长度(字节)
 */
public class HttpInfo {

	String url;
	long connectSpendTime;
	long writeSpendTime;
	int writeLength;
	long responseCodeSpendTime;
	long readSpendTime;
	int readLength;

	public void setUrl(String url) {
		this.url = url;
	}

	public void connectSpendTime(long spend) {
		connectSpendTime = spend;
	}

	public void writeSpendTimeAndLength(long spend, int length) {
		writeSpendTime = spend;
		writeLength = length;
	}

	public void getResponseCodeSpendTime(long spend) {
		responseCodeSpendTime = spend;
	}

	public void readSpendTimeAndLength(long spend, int length) {
		readSpendTime = spend;
		readLength = length;
	}

	@Override
	public String toString() {
		// Unset numbers print as 0 and an unset url as null; for example, a connect time of 12
		// gives the line connect:12ms.
		return "url:" + url + "\nconnect:" + connectSpendTime + "ms\nwrite:"
				+ writeSpendTime + "ms " + writeLength + "B\nresponseCode:"
				+ responseCodeSpendTime + "ms\nread:" + readSpendTime + "ms "
				+ readLength + "B";
	}
}
