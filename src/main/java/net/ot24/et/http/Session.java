/*
 * Turns a JSON request into a form field, posts it through HttpExecutor with one connection
 * attempt, and turns the body back into JSON. Both directions apply the same ZipType: compress
 * then base64 with a key string for gZip and zipLib, base64 alone for base64Only, or raw text.
 * Failed requests become HttpCodeException when the returned text is a positive integer, else
 * IOException.
 */
package net.ot24.et.http;

import android.content.Context;

import java.io.IOException;
import java.util.zip.DataFormatException;

import net.ot24.et.log.LogDebug;
import net.ot24.et.utils.ArrayUtils;
import net.ot24.et.utils.Base64;
import net.ot24.et.utils.Contract;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session {

	/**
	 * 压缩方式
	 * 
	 */
	public enum ZipType {
		/**
		 * gZip方式
		 */
		gZip,
		/**
		 * zipLib方式
		 */
		zipLib,
		/**
		 * 不使用压缩也不使用base64
		 */
		noUseZipAndBase64,
		/**
		 * base64方式
		 */
		base64Only
	}

	/**
	 * 请求格式 请求业务处理
	 * 
	 * @throws HttpCodeException
	 * @throws DataFormatException
	 */
	public static JSONObject post(Context context, String baseurl, String url,
			JSONObject job, Session.ZipType zipType, String base64key)
			throws IOException, JSONException, HttpCodeException,
			DataFormatException {
		String s = "request = \n" + job.toString(4) + "  \n url = http://"
				+ baseurl + "/" + url;
		D.i(s);
		LogDebug.log(LogDebug.LogType.Http, s);
		String request = createRequest(job, zipType, base64key);
		// The encoded JSON is sent as the single form field "request", with one connection attempt
		// and no retry pause.
		HttpExecutor.Result result = new HttpExecutor.Builder(context)
				.setTryTimes(1).setDosqlUrl(url).setHostUrl(baseurl)
				.addRequest("request", request).create().post();
		JSONObject pr = parseResponse(result, zipType, base64key);
		String s1 = "response = \n" + pr.toString(4);
		D.i(s1);
		LogDebug.log(LogDebug.LogType.Http, s1);
		LogDebug.flowLog(context);
		return pr;
	}

	/**
	 * Unlike the other members this is an instance method, and any failure surfaces only as "http
	 * error".
	 */
	public String get(Context context, String baseurl, String url)
			throws IOException, HttpCodeException {
		HttpExecutor.Result result = new HttpExecutor.Builder(context)
				.setTryTimes(1).setDosqlUrl(url).setHostUrl(baseurl).create()
				.get();
		if (!result.success) {
			throw new IOException("http error");
		}
		return new String(result.response);
	}

	public static String createRequest(JSONObject job) throws IOException {
		// Shorthand using zipLib and a fixed key string for the base64 variant.
		return createRequest(
				job,
				ZipType.zipLib,
				"STUabcdDEFstABCZhijKLMNgQRY789!.PHIJklmOr2345601uvwxyzGVWXefnopq");
	}

	/**
	 * 压缩成base64格式的字符串
	 * 
	 * @param job
	 * @param zipType
	 *            ，压缩方式
	 * @param base64key
	 *            ，base64算法变动字符串
	 * @throws IOException
	 */
	public static String createRequest(JSONObject job, Session.ZipType zipType,
			String base64key) throws IOException {
		String jsonReq = job.toString();
		byte[] zipReq;
		String re = null;
		// An empty JSON text is rejected before any encoding.
		Contract.ensure(Strings.notEmpty(jsonReq), "nullOrEmptry(jsonReq");
		// Encoding steps per type must match what parseResponse decodes for the same zipType and
		// key, or the response cannot be read back.
		switch (zipType) {
			case gZip:
				zipReq = ZipUtil.gZip(jsonReq);
				re = new String(Base64.encodeToByte(base64key, zipReq));
				break;
			case zipLib:
				zipReq = ZipUtil.ziplib(jsonReq.getBytes());
				re = new String(Base64.encodeToByte(base64key, zipReq));
				break;
			case base64Only:
				re = new String(Base64.encodeToByte(base64key, jsonReq.getBytes()));
				break;
			case noUseZipAndBase64:
				re = jsonReq;
				break;
		}
		return re;
	}

	/**
	 * 解压响应
	 * 
	 * @throws DataFormatException
	 * 
	 */
	public static JSONObject parseResponse(HttpExecutor.Result httpResp,
			Session.ZipType zipType, String base64key) throws IOException,
			JSONException, HttpCodeException, DataFormatException {
		if (httpResp != null && httpResp.success) {
			if (ArrayUtils.isEmpty(httpResp.response)) {
				throw new IOException("No response text");
			} else {
				String jsonStr = "";
				try {
					byte[] decodeSrc;
					switch (zipType) {
						case gZip:
							decodeSrc = Base64.decodeFromByte(base64key,
									httpResp.response);
							jsonStr = new String(ZipUtil.unGZip(decodeSrc));
							break;
						case zipLib:
							decodeSrc = Base64.decodeFromByte(base64key,
									httpResp.response);
							jsonStr = new String(ZipUtil.ubZiplib(decodeSrc));
							break;
						case base64Only:
							decodeSrc = Base64.decodeFromByte(base64key,
									httpResp.response);
							jsonStr = new String(decodeSrc);
							break;
						case noUseZipAndBase64:
							jsonStr = new String(httpResp.response);
							break;
					}
				}
				// DataFormatException格式不匹配
				catch (DataFormatException e) {
					throw new DataFormatException(e.toString());
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
				if (jsonStr == null) {
					throw new IOException("zib decompress is null");
				} else {
					return new JSONObject(jsonStr);
				}
			}
		} else {
			// A null result or body gives "http error:null".
			String text = httpResp == null || httpResp.response == null ? null : new String(httpResp.response);
			try {
				// Example: text "404" throws HttpCodeException("404"); "0" or "-5" gives
				// IOException "http error:0" and so on; text such as "response code is:500" (the
				// message post stores on failure) or null fails parseInt and also gives
				// IOException.
				int httpCode = Integer.parseInt(text);
				if (httpCode > 0) {
					throw new HttpCodeException("" + httpCode);
				} else {
					throw new IOException("http error:" + text);
				}
			} catch (NumberFormatException e) {
				throw new IOException("http error:" + text);
			}
		}
	}

	/**
	 * The message holds the numeric HTTP code as text.
	 */
	public static class HttpCodeException extends Exception {
		public HttpCodeException(String code) {
			super(code);
		}
	}
}
