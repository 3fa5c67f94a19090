/*
 * Sends one HTTP request to a URL with optional string parameters and returns the response body as
 * a string. The constructor picks GET or POST. getRemoteInfo builds a configured HttpClient, asks
 * getRequest for the request, executes it and reads the body. Non-200 statuses come back as a
 * small JSON error string, and any exception inside getRemoteInfo yields an empty string instead
 * of propagating.
 */
package com.jalsalio.pinghua.net;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @功能描述 访问http的封装
 * */
public class HttpCallable {
	public static final int NET_SUCCESS = 1;
	public static final int NET_FAILED = 2;
	public static final int NET_TIMEOUT = 3;
	static int timeout = 3000;
	/**
	 * getRequest compares only against METHOD_POST, so any other method value, including
	 * METHOD_GET, produces a GET.
	 */
	public static int METHOD_GET = 1;
	public static int METHOD_POST = 2;
	private String url;
	/**
	 * May be null, in which case no parameters are sent; the two-argument constructor leaves it
	 * null.
	 */
	private HashMap<String, String> parameter;
	private int method;

	public HttpCallable(int method, String _url,
			HashMap<String, String> _parameter) {
		super();
		this.url = _url;
		this.parameter = _parameter;
		this.method = method;
	}

	public HttpCallable(int method, String _url) {
		super();
		this.url = _url;
		this.method = method;
	}

	private HttpUriRequest getRequest() {
		HttpRequestBase request = null;
		if (method == METHOD_POST) {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			if (this.parameter != null) {
				for (String key : this.parameter.keySet()) {
					listParams.add(new BasicNameValuePair(key, parameter.get(key)));
				}
			}
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(listParams, "UTF-8");

				request = new HttpPost(url);
				((HttpPost) request).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				// The checked encoding error is rethrown unchecked, and the catch in getRemoteInfo
				// turns it into an empty result.
				throw new RuntimeException(e.getMessage(), e);
			}
		} else {
			if (url.indexOf("?") < 0) {
				url = url + "?";
			}
			if (this.parameter != null) {
				for (String key : this.parameter.keySet()) {
					try {
						url = url + "&" + key + "="
								+ URLEncoder.encode(parameter.get(key), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			request = new HttpGet(this.url);
		}
		return request;
	}

	public String getRemoteInfo() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are both 10 seconds, set on the params before the client
			// is built from them.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParameters);

			defaultHttpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			defaultHttpClient
					.getParams()
					.setParameter(CoreProtocolPNames.USER_AGENT,
							"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
			defaultHttpClient.getParams().setParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);
			defaultHttpClient.getParams().setParameter(
					CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
			HttpUriRequest request = getRequest();
			HttpResponse httpResponse = defaultHttpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				StringBuilder builder = new StringBuilder();
				// readLine strips line terminators, so a multi-line body comes back joined into
				// one line.
				for (String s = reader.readLine(); s != null; s = reader
						.readLine()) {
					builder.append(s);
				}
				return builder.toString();
			} else {
				// Any status other than 200 is reported as JSON; for example, 404 gives success
				// false, code 404 and message "未知错误：404".
				int StatuCode = httpResponse.getStatusLine().getStatusCode();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", null);
				jsonObject.put("success", false);
				jsonObject.put("code", StatuCode);
				jsonObject.put("message", "未知错误：" + StatuCode);
				return jsonObject.toJSONString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers must treat an empty string as failure.
		return "";
	}

}
