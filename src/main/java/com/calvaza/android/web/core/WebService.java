package com.calvaza.android.web.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP client. Every request sends the map entries as form fields, each value as
 * String.valueOf(value). The transport is HttpURLConnection: the platform's own legacy copy of
 * org.apache.http clashes with HttpClient's connection classes (SSLConnectionSocketFactory), so
 * only HttpClient's message, entity and encoding classes are used.
 */
public class WebService {

	/**
	 * Java system property that, when set, replaces the server part (scheme, host and port) of
	 * every request URL, e.g. "http://127.0.0.1:8080". The path stays as the code gives it.
	 */
	public static final String SERVER_URL_PROPERTY = "calvaza.server.url";

	public final String url;

	private WebService(String url) {
		this.url = resolveUrl(url);
	}

	public static WebService getInstance(String url) {
		return new WebService(url);
	}

	/**
	 * Every request URL goes through here, WebManager.postData's included.
	 */
	public static String resolveUrl(String url) {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		URI uri = URI.create(url);
		return server + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
	}

	/**
	 * POST as application/x-www-form-urlencoded; returns the response body.
	 */
	public String webInvoke(Map<String, Object> params) throws IOException {
		return EntityUtils.toString(getHttpResponse(params).getEntity(), "UTF-8");
	}

	public String webInvokeM(Map<String, Object> params) throws IOException {
		return webInvoke(params);
	}

	/**
	 * The same POST as webInvoke, but the whole response is returned, so the caller can read the
	 * X-WS header and the body. The body is already read into memory, so nothing stays open.
	 */
	public HttpResponse getHttpResponse(Map<String, Object> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream output = conn.getOutputStream();
		output.write(URLEncodedUtils.format(toPairs(params), "UTF-8").getBytes("UTF-8"));
		output.close();
		return read(conn);
	}

	/**
	 * GET with the params as query string. Returns the X-WS header value when responseFromHeader
	 * is set, otherwise the body.
	 */
	public String webGet(String methodName, Map<String, Object> params, boolean responseFromHeader)
			throws IOException {
		String target = (methodName == null || methodName.length() == 0) ? url : url + "/" + methodName;
		HttpURLConnection conn = (HttpURLConnection) new URL(target + "?"
				+ URLEncodedUtils.format(toPairs(params), "UTF-8")).openConnection();
		HttpResponse response = read(conn);
		if (responseFromHeader) {
			Header header = response.getFirstHeader("X-WS");
			return header != null ? header.getValue() : null;
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * Status, headers and the whole body of the reply; an HTTP error status throws IOException.
	 */
	private static HttpResponse read(HttpURLConnection conn) throws IOException {
		try {
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, conn.getResponseCode(),
					conn.getResponseMessage());
			InputStream input = conn.getInputStream();
			response.setEntity(new ByteArrayEntity(IOUtils.toByteArray(input)));
			input.close();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				// the status line comes with a null name
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						response.addHeader(field.getKey(), value);
					}
				}
			}
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private static List<NameValuePair> toPairs(Map<String, Object> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		return pairs;
	}
}
