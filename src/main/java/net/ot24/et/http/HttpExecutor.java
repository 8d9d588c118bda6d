/*
 * Sends one HTTP request built by Builder and hands back the body both through the Listener and as
 * a Result. create stores the builder's Params object in the executor, and post/get run
 * tryExecute. That method follows up to two 301/302 redirects by rewriting P.hostUrl and
 * P.dosqlUrl. Under it, writeRequestData retries connect-and-write with a growing pause, and
 * readResponseData checks the status and reads the body. Timings gathered in httpInfo are reported
 * through CallInfoUtil after each body read.
 */
package net.ot24.et.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ot24.et.call.CallInfoUtil;
import net.ot24.et.entity.HttpInfo;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Strings;

public class HttpExecutor {

	private static final String POST = "POST";
	private static final String GET = "GET";
	private static final String DEFAULT_CHARSET = "utf-8";

	/**
	 * 返回结果
	 */
	public static interface Listener {
		public void OnResponse(boolean success, byte[] content);
	}

	public static class Result {
		public boolean success = false;
		public byte[] response = null;

		public Result(boolean suc, byte[] resp) {
			this.success = suc;
			this.response = resp;
		}
	}

	/**
	 * Default listener, so post and get can call P.listener without a null check.
	 */
	static Listener EMPTY_LISTENER = new Listener() {
		@Override
		public void OnResponse(boolean success, byte[] content) {
		}
	};

	static class Params {
		Context ctx = null;
		String hostUrl = "";
		String dosqlUrl = "";
		String request = "";
		Listener listener = EMPTY_LISTENER;
		/**
		 * Number of connect-and-write attempts per round in writeRequestData.
		 */
		int tryTimes = 3;

		HttpExecutor apply(HttpExecutor h) {
			h.P = this;
			return h;
		}
	}

	public static class Builder {

		Params p = new Params();

		public Builder(Context ctx) {
			p.ctx = ctx;
		}

		public Builder setHostUrl(String url) {
			p.hostUrl = url;
			return this;
		}

		public Builder setDosqlUrl(String url) {
			p.dosqlUrl = url;
			return this;
		}

		public Builder setTryTimes(int tryTimes) {
			// Values below 1 are ignored and the previous count is kept.
			if (tryTimes >= 1) {
				p.tryTimes = tryTimes;
			}
			return this;
		}

		public Builder setResponseListener(Listener listener) {
			p.listener = listener;
			return this;
		}

		/**
		 * Pairs with an empty or null name or value are skipped, and others are joined with "&" as
		 * given, without encoding: adding ("a","1") then ("b","2") yields "a=1&b=2".
		 */
		public Builder addRequest(String request, String content) {
			if (request == null || request.length() <= 0 || content == null
					|| content.length() <= 0) {
				return this;
			}

			if (p.request.length() > 0) {
				p.request += "&";
			}
			p.request += request + "=" + content;
			return this;
		}

		public HttpExecutor create() {
			// The Params object is shared, not copied, so builder calls made after create still
			// change this executor.
			return p.apply(new HttpExecutor());
		}

	}

	private HttpExecutor() {
	}

	/**
	 * Collects timings and sizes across every attempt made by this executor.
	 */
	HttpInfo httpInfo = new HttpInfo();

	Params P;

	public Result post() {
		boolean success = true;
		byte[] response = null;
		try {
			response = tryExecute(POST, P.request.getBytes(DEFAULT_CHARSET));
			// A body containing the current hostUrl is treated as an interstitial page, and the
			// request is sent exactly once more.
			if (isChinaMobileChargeHint(new String(response))) {
				response = tryExecute(POST, P.request.getBytes(DEFAULT_CHARSET));
			}
		} catch (Exception e) {
			// On failure the body becomes the exception message bytes (or an empty array), which
			// Session.parseResponse later tries to read as a status code.
			String cause = e.getMessage();
			if (cause != null) {
				response = cause.getBytes();
			} else {
				response = "".getBytes();
			}
			success = false;
		}
		P.listener.OnResponse(success, response);
		return new Result(success, response);
	}

	public Result get() {
		boolean success = true;
		byte[] response = null;
		try {
			response = tryExecute(GET, null);
			if (isChinaMobileChargeHint(new String(response))) {
				response = tryExecute(GET, null);
			}
		} catch (Exception e) {
			// Unlike post, a failed get reports a null body.
			success = false;
		}
		P.listener.OnResponse(success, response);
		return new Result(success, response);
	}

	private byte[] tryExecute(String httpMethod, byte[] postMsg)
			throws IOException, HttpRedirectException {

		byte[] respMsg = null;
		boolean needFollowRedirect = false;
		// Connection reuse is switched off on platforms older than Froyo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		// 最大请求次数(含原来的请求和301/302重定向)
		final int MAX_REDIRECT_COUNT = 3;
		HttpURLConnection conn = null;

		// Three rounds at most: the original request plus up to two redirects.
		for (int i = 0; i < MAX_REDIRECT_COUNT; i++) {
			try {
				conn = writeRequestData(httpMethod, postMsg);
				respMsg = readResponseData(conn);
				needFollowRedirect = false;
				break;
			}
			catch (HttpRedirectException ex) {
				needFollowRedirect = true;
				// conn is set here because HttpRedirectException comes only from readResponseData,
				// after writeRequestData returned a connection; the header name is tried in three
				// spellings.
				String newHostUrl = conn.getHeaderField("Location");
				if (Strings.isEmpty(newHostUrl)) {
					newHostUrl = conn.getHeaderField("location");
				}
				if (Strings.isEmpty(newHostUrl)) {
					newHostUrl = conn.getHeaderField("LOCATION");
				}
				// An absolute Location gives the scheme and host, and the path, of the next request.
				URL location = newHostUrl != null && newHostUrl.contains("://") ? new URL(newHostUrl) : null;
				if (location != null) {
					newHostUrl = location.getProtocol() + "://" + location.getAuthority();
				}
				// A redirect to the same host stops the loop with respMsg still null, so the
				// empty-response IOException below is thrown.
				if (Strings.notEquals(newHostUrl, P.hostUrl)) {
					P.hostUrl = newHostUrl;
					if (location != null) {
						P.dosqlUrl = location.getFile().replaceFirst("^/", "");
					}
				} else {
					needFollowRedirect = false;
				}
				if (!needFollowRedirect) {
					break;
				}
			} catch (IOException ex) {
				throw ex;
			} catch (Exception ex) {
				Log.e("tryExecute", ex.toString());
				ex.printStackTrace();
				throw new IOException(ex.toString());
			} finally {
				// The connection is disconnected after every round, including success, since the
				// body has already been read.
				closeQuietly(conn);
			}
		}

		// An empty body, or running out of redirect rounds, ends as an IOException.
		if (respMsg == null || respMsg.length <= 0) {
			throw new IOException("Empty Response Message!");
		}
		return respMsg;
	}

	/**
	 * 是否是中国移动的提示信息(响应内容中包含hostUrl)，这种信息直接再发送一次。返回值: true: 需要再次发送。 false：不是
	 */
	private boolean isChinaMobileChargeHint(String respMessage) {
		return (respMessage != null && respMessage.length() > 0 && respMessage
				.indexOf(P.hostUrl) != -1);
	}

	private HttpURLConnection writeRequestData(String httpMethod,
			byte[] postMsg) throws IOException {
		boolean sendSuc = false;
		HttpURLConnection conn = null;
		int sendTimes = 0;

		// Pauses grow by one second per failure: with tryTimes 3 the sequence is attempt, 1 s,
		// attempt, 2 s, attempt, then "Send Request Fail". Session uses 1, giving one attempt and
		// no pause.
		while (sendTimes < P.tryTimes) {
			conn = null;
			try {
				if (postMsg == null) {
					conn = newConnection(httpMethod, 0);
				} else {
					conn = newConnection(httpMethod, postMsg.length);
				}

				sendSuc = tryWriteRequestData(conn, postMsg);
			} catch (IOException ex) {
				sendSuc = false;
				closeQuietly(conn);
			}
			sendTimes++;

			// On success the loop exits with the connection still open, since the caller reads the
			// response from it.
			if (sendSuc || sendTimes >= P.tryTimes) {
				break;
			}
			closeQuietly(conn);
			sleep(sendTimes * 1000);
		}

		if (!sendSuc || conn == null) {
			closeQuietly(conn);
			throw new IOException("Send Request Fail");
		}
		return conn;
	}

	private HttpURLConnection newConnection(String method, int msgLen)
			throws IOException {
		String reqUrl;
		HttpURLConnection conn = null;
		String proxyHost = Proxy.getDefaultHost();
		if (!isWifiOn() && proxyHost != null) { // 有设置代理
			int proxyPort = Proxy.getDefaultPort();
			// A port of -1 means none was configured, so 80 is used.
			if (proxyPort == -1) {
				proxyPort = 80;
			}
			reqUrl = "http://" + proxyHost + ":" + proxyPort + "/"
					+ P.dosqlUrl;
			D.i(reqUrl);
			httpInfo.setUrl(P.dosqlUrl);
			conn = (HttpURLConnection) (new URL(reqUrl).openConnection());
			conn.setRequestProperty("X-Online-Host", P.hostUrl.replaceFirst("^[a-z]+://", ""));
		} else {
			reqUrl = (P.hostUrl.contains("://") ? "" : "http://") + P.hostUrl + "/" + P.dosqlUrl;
			D.i(reqUrl);
			httpInfo.setUrl(P.dosqlUrl);
			conn = (HttpURLConnection) (new URL(reqUrl).openConnection());
		}
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		if (Strings.equals(POST, method)) {
			conn.setRequestProperty("Content-Length", Integer.toString(msgLen));
		}
		if (Strings.equals(method, POST)) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);

		// The method is set only for POST; GET relies on HttpURLConnection's default method.
		if (Strings.equals(method, POST)) {
			conn.setRequestMethod(method);
		}
		conn.setUseCaches(false);
		return conn;
	}

	private boolean isWifiOn() {
		boolean res = false;
		ConnectivityManager conMan = (ConnectivityManager) P.ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMan == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State wifi = wifiInfo.getState();
			// A Wi-Fi connection still in progress already counts as on, so the proxy route is
			// skipped.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Returns false when connect or the body write throws IOException; recorded timings cover only
	 * the steps that completed.
	 */
	private boolean tryWriteRequestData(HttpURLConnection conn, byte[] postMsg) {
		boolean sendSuc = true;
		OutputStream os = null;
		try {
			long start = System.currentTimeMillis();
			conn.connect();
			long spend = System.currentTimeMillis() - start;
			httpInfo.connectSpendTime(spend);
			if (postMsg != null) {
				start = System.currentTimeMillis();
				os = conn.getOutputStream();
				os.write(postMsg);
				spend = System.currentTimeMillis() - start;
				httpInfo.writeSpendTimeAndLength(spend, postMsg.length);
			}
		} catch (IOException ex) {
			sendSuc = false;
		} finally {
			closeQuietly(os);
		}
		return sendSuc;
	}

	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// just ignore
		}
	}

	private byte[] readResponseData(HttpURLConnection conn)
			throws HttpRedirectException, IOException {
		String response = "";
		long start = System.currentTimeMillis();
		// 301 and 302 raise HttpRedirectException for tryExecute to follow, and any other non-200
		// code becomes an IOException carrying the code.
		int respCode = conn.getResponseCode();
		long spend = System.currentTimeMillis() - start;
		httpInfo.getResponseCodeSpendTime(spend);
		if (respCode == HttpURLConnection.HTTP_MOVED_PERM
				|| respCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			throw new HttpRedirectException(respCode);
		} else if (respCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("response code is:" + respCode);
		}
		InputStream is = null;
		try {
			start = System.currentTimeMillis();
			is = conn.getInputStream();
			// The body is decoded with the platform default charset and re-encoded with it on
			// return.
			response = toString(is);
			spend = System.currentTimeMillis() - start;
			httpInfo.readSpendTimeAndLength(spend, response.getBytes().length);
			CallInfoUtil.oneHttp(httpInfo);
		} catch (IOException ex) {
			throw ex;
		} finally {
			closeQuietly(is);
		}
		return response.getBytes();
	}

	/**
	 * Reads one character at a time until end of stream, closing the reader even on failure.
	 */
	private static String toString(InputStream is) throws IOException {
		StringBuffer buf = new StringBuffer();
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is);
			int eachChar = reader.read();
			while (eachChar != -1) {
				buf.append((char) eachChar);
				eachChar = reader.read();
			}
		} finally {
			closeQuietly(reader);
		}
		return buf.toString();
	}

	static void closeQuietly(HttpURLConnection conn) {
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception ex2) {
				// just ignore
			}
		}
	}

	static void closeQuietly(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex2) {
				// just ignore
			}
		}
	}

	static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex2) {
				// just ignore
			}
		}
	}

	static void closeQuietly(InputStreamReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception ex2) {
				// just ignore
			}
		}
	}

	/**
	 * Carries the redirect status code (301 or 302).
	 */
	static class HttpRedirectException extends Exception {
		int respCode = 0;

		public HttpRedirectException(int code) {
			super("redirect:" + code);
			this.respCode = code;
		}
	}

}
