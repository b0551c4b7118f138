/*
 * Blocking Apache HttpClient helpers that each build a fresh DefaultHttpClient, send one request
 * and return the response body as a String. doGet, doPost and the two multipart uploads read the
 * body only on status 200 and join its lines without separators. Other statuses and failures
 * become the marker strings "error" or "exception", which callers must compare against.
 * doPostWithJSON delegates to doPost, while httpPostWithJSON sends a raw JSON body and returns
 * null on failure.
 */
package com.velmelio.dfss.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Synchronous HTTP helpers for communicating with the server
 */
public class HttpRequest {
	/** Debug label */
	@SuppressWarnings("unused")
	private static final String TAG = "HttpRequest";

	/**
	 * Used only by httpPostWithJSON: the first as the entity's content type, the second in its
	 * content-encoding header.
	 */
	private static final String CONTENT_TYPE_TEXT_JSON = "text/json";
	private static final String APPLICATION_JSON = "application/json";


	/**
	 * make a HTTP GET request
	 * 
	 * @param url
	 *            the server url
	 * @return result
	 */
	public static String doGet(String url) {
		// Only the connect timeout, 50000 ms, is set, so reading the response uses the client's
		// default; each call builds its own client and shares no connections.
		HttpGet httpGet = new HttpGet(url);
		String result;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpClient hc = new DefaultHttpClient(httpParams);
		try {
			HttpResponse ht = hc.execute(httpGet);
			// Non-200 statuses and both exception types all yield "error" here, so a caller cannot
			// tell an HTTP error from a network failure; the POST helpers return "exception" for
			// the latter.
			if (ht.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = ht.getEntity();
				InputStream is = he.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				result = "";
				String temp;
				// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
				while ((temp = br.readLine()) != null) {
					result += temp;
				}
				is.close();
				br.close();
				return result;
			} else {
				result = "error";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "error";
		} catch (IOException e) {
			e.printStackTrace();
			result = "error";
		}
		return result;
	}

	/**
	 * The file part named "head" is added only when file is non-null; the data part is sent as
	 * UTF-8 text, and if building it throws, the request goes without a data part.
	 */
	public static String doPostWithMultiData(String url, String data, File file) {
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multiEntity = new MultipartEntity();
		ContentBody fileBody;
		if (file != null) {
			fileBody = new FileBody(file);
			multiEntity.addPart("head", fileBody);
		}
		try {
			StringBody dataBody = new StringBody(data, Charset.forName("UTF-8"));
			multiEntity.addPart("data", dataBody);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpPost.setEntity(multiEntity);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpClient hc = new DefaultHttpClient(httpParams);
		try {
			HttpResponse ht = hc.execute(httpPost);
			if (ht.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = ht.getEntity();
				InputStream is = he.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String result = "";
				String temp;
				while ((temp = br.readLine()) != null) {
					result += temp;
				}
				is.close();
				br.close();
				return result;
			} else {
				return "error";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "exception";
		} catch (IOException e) {
			e.printStackTrace();
			return "exception";
		}
	}

	/**
	 * upload file to the server by HTTP POST
	 * 
	 */
	public static String uploadFile(String url, File file) {
		// Sends the file as the single multipart part "file", with the same 50000 ms connect
		// timeout and the same result markers as doPostWithMultiData.
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multiEntity = new MultipartEntity();
		ContentBody fileBody = new FileBody(file);
		multiEntity.addPart("file", fileBody);
		httpPost.setEntity(multiEntity);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpClient hc = new DefaultHttpClient(httpParams);
		try {
			HttpResponse ht = hc.execute(httpPost);
			if (ht.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = ht.getEntity();
				InputStream is = he.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String result = "";
				String temp;
				while ((temp = br.readLine()) != null) {
					result += temp;
				}
				is.close();
				br.close();
				return result;
			} else {
				return "error";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "exception";
		} catch (IOException e) {
			e.printStackTrace();
			return "exception";
		}
	}

	/**
	 * make a HTTP post request with post is json string
	 * 
	 * @param urlAddress
	 *            the urlAddress
	 * @param param
	 *            the json param
	 * @return result
	 */
	@SuppressWarnings("deprecation")
	public static String doPostWithJSON(String urlAddress, String param) {
		// The JSON is not sent as a raw body: it becomes the value of form field "data",
		// URL-encoded by doPost, so {"a":1} travels as data=%7B%22a%22%3A1%7D.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramJSON = new BasicNameValuePair("data", param);
		paramList.add(paramJSON);
		return doPost(urlAddress, paramList);
	}

	public static String doPost(String urlAddress, List<NameValuePair> paramList) {
		HttpPost httpPost = new HttpPost(urlAddress);
		HttpEntity he;
		try {
			// Fields are form-URL-encoded in UTF-8 in list order; if this throws, no entity is set
			// and the POST goes out with an empty body.
			he = new UrlEncodedFormEntity(paramList, "utf-8");
			httpPost.setEntity(he);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpParams httpParams = new BasicHttpParams();
		// The connect timeout here is 10000 ms, a fifth of the 50000 ms used by the GET and
		// multipart helpers.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpClient hc = new DefaultHttpClient(httpParams);
		try {
			HttpResponse ht = hc.execute(httpPost);
			if (ht.getStatusLine().getStatusCode() == 200) {
				HttpEntity het = ht.getEntity();
				InputStream is = het.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String result = "";
				String temp;
				while ((temp = br.readLine()) != null) {
					result += temp;
				}
				is.close();
				br.close();
				return result;
			} else {
				return "error";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "exception";
		} catch (IOException e) {
			e.printStackTrace();
			return "exception";
		}
	}

	/**
	 * make a HTTP post request with post is json string
	 * 
	 * @param url
	 *            the url
	 * @param json
	 *            the json param
	 * @return result
	 */
	public static String httpPostWithJSON(String url, String json) {
		// Sends json as the raw UTF-8 body and reads the response whatever its status code,
		// appending "\n" after each line, so "a\nb" comes back as "a\nb\n". The client is built
		// without HttpParams, so none of the connect timeouts above apply.
		try {
			URLEncoder.encode(json, "UTF-8");

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			StringEntity se = new StringEntity(json, "UTF-8");
			se.setContentType(CONTENT_TYPE_TEXT_JSON);
			se.setContentEncoding(new BasicHeader("Content-Type", APPLICATION_JSON));
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8 * 1024);
			StringBuilder entityStringBuilder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				entityStringBuilder.append(line + "\n");
			}
			return entityStringBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, so failure shows as null here rather
		// than as the marker strings the other helpers return.
		return null;
	}

}
