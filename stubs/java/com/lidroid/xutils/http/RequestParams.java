package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's RequestParams (the library is not served here): the query-string and
 * form-body parameters of one request, encoded as UTF-8.
 */
public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/**
	 * Only string values are taken here, while xUtils 2's RequestParams also has addBodyParameter
	 * overloads that take a file.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String getQueryString() {
		return encode(queryParams);
	}

	public String getBodyString() {
		return encode(bodyParams);
	}

	// name=value&name=value，null值按空串发送
	private static String encode(List<String[]> list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : list) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
