// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request off the main thread on one shared DefaultHttpClient (so its interceptors and cookie store act
 * on every request) and calls the listener on the main thread.
 */
public class AbHttpClient {

	private final Context context;
	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String encode = "UTF-8";

	public AbHttpClient(Context context) {
		this.context = context;
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
	}

	public CookieStore getCookieStore() {
		return httpClient.getCookieStore();
	}

	public void get(String url, AbRequestParams params, AbHttpResponseListener l) {
		if (params != null && !params.urlParams.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs(params), encode);
		}
		execute(new HttpGet(url), l);
	}

	public void post(String url, AbRequestParams params, AbHttpResponseListener l) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			try {
				post.setEntity(entity(params));
			} catch (IOException e) {
				fail(l, 0, null, e);
				return;
			}
		}
		execute(post, l);
	}

	public void setTimeout(int millis) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), millis);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), millis);
	}

	/** Accepts self-signed server certificates on https when open. */
	public void setOpenEasySSL(boolean open) {
		try {
			SSLSocketFactory factory = open
					? new SSLSocketFactory(new TrustSelfSignedStrategy(), SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)
					: SSLSocketFactory.getSocketFactory();
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, factory));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public void setUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
	}

	public void shutdown() {
		executor.shutdownNow();
		httpClient.getConnectionManager().shutdown();
	}

	private List<NameValuePair> pairs(AbRequestParams params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	private HttpEntity entity(AbRequestParams params) throws IOException {
		if (params.fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(pairs(params), encode);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName(encode));
		ContentType text = ContentType.create("text/plain", encode);
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
			builder.addBinaryBody(e.getKey(), e.getValue());
		}
		return builder.build();
	}

	private void execute(final HttpUriRequest request, final AbHttpResponseListener l) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					final int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (status != 200) {
						fail(l, status, entity == null ? null : EntityUtils.toString(entity, encode), null);
						return;
					}
					final Runnable success;
					if (l instanceof AbStringHttpResponseListener) {
						final String body = entity == null ? "" : EntityUtils.toString(entity, encode);
						success = new Runnable() {
							@Override
							public void run() {
								((AbStringHttpResponseListener) l).onSuccess(status, body);
							}
						};
					} else if (l instanceof AbBinaryHttpResponseListener) {
						final byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
						success = new Runnable() {
							@Override
							public void run() {
								((AbBinaryHttpResponseListener) l).onSuccess(status, body);
							}
						};
					} else if (l instanceof AbFileHttpResponseListener) {
						final File file = save(request, entity);
						success = new Runnable() {
							@Override
							public void run() {
								((AbFileHttpResponseListener) l).onSuccess(status, file);
							}
						};
					} else {
						EntityUtils.consume(entity);
						success = null;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (success != null) {
								success.run();
							}
							l.onFinish();
						}
					});
				} catch (Exception e) {
					request.abort();
					fail(l, 0, e.getMessage(), e);
				}
			}
		});
	}

	private File save(HttpUriRequest request, HttpEntity entity) throws IOException {
		String name = Uri.parse(request.getURI().toString()).getLastPathSegment();
		File file = new File(context.getCacheDir(), name == null ? "download" : name);
		OutputStream out = new FileOutputStream(file);
		try {
			if (entity != null) {
				entity.writeTo(out);
			}
		} finally {
			out.close();
		}
		return file;
	}

	private void fail(final AbHttpResponseListener l, final int status, final String content, final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onFailure(status, content, error);
				l.onFinish();
			}
		});
	}
}
