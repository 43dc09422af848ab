// Replacement for xUtils 2 (not served by any registry): HTTP requests on a background thread,
// answered through the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * xUtils keeps GET answers in its own memory cache for the expiry set. Here
 * configDefaultHttpCacheExpiry only turns on HttpURLConnection caching, which stores nothing
 * unless a response cache is installed.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final int timeout;
	private long cacheExpiry;

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					final String body = request(method, url, params);
					answer = new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					};
				} catch (final Exception e) {
					answer = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e
									: new HttpException(e.toString()), e.getMessage());
						}
					};
				}
				final Runnable deliver = answer;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// Unlike xUtils, whose cancel aborts the request, a cancelled handler here
						// lets the request run to its end and only drops the answer.
						if (!handler.isCancelled())
							deliver.run();
					}
				});
			}
		});
		return handler;
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
		String charset = params == null ? "UTF-8" : params.getCharset();
		String form = params == null ? "" : params.encode();
		if (method == HttpRequest.HttpMethod.GET && form.length() > 0)
			url += (url.contains("?") ? "&" : "?") + form;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(cacheExpiry > 0);
		conn.setRequestMethod(method.name());
		if (method == HttpRequest.HttpMethod.POST) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(charset));
			out.close();
		}
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300)
			throw new HttpException(code + " " + conn.getResponseMessage());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString(charset);
	}
}
