/*
 * Sends multipart POST requests through a supplied HttpClient and reports start, response or error
 * to a Listener, passing back the caller's token with each report. send picks the thread: a new
 * thread when async, otherwise the caller's. The postToMain flag given to send is kept in a field
 * and read by the dispatch methods. Each report therefore either runs directly or is handed to
 * ThreadUtils.post. A null listener means no reports are delivered.
 */
package com.telbenex.wallpaper.market.config.request;

import com.android.internal.http.multipart.MultipartEntity;
import com.telbenex.wallpaper.commonutils.ThreadUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HttpRequester {
	private HttpClient client;
	private Listener listener;
	
	private boolean postToMain = true;
	private boolean gzip = false;

	public HttpRequester(HttpClient client, Listener listener) {
		this.client = client;
		this.listener = listener;
	}
	
	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public void send(final String url, final MultipartForm form, final boolean async, final boolean postToMain,
			final Object token) {
		this.postToMain = postToMain;
		
		if (async) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					execute(url, form, token);
				}
			});
			thread.start();
		} else {
			execute(url, form, token);
		}
	}

	/**
	 * 执行网络请求
	 */
	private void execute(final String url, final MultipartForm form, final Object token) {

		// Start is reported before the request is built, so onStart fires even when the URL or
		// form later fails.
		dispatchStart(token);

		HttpResponse response;
		try {
			HttpPost post = new HttpPost(url);
			// This only adds the request header; nothing here decompresses the response handed to
			// the listener.
			if(gzip) post.addHeader("Accept-Encoding", "gzip");

			// Building the entity is inside the try, so a failure in form.toParts or in the entity
			// reaches dispatchError just like a network failure.
			post.setEntity(new MultipartEntity(form.toParts(), post.getParams()));
			response = client.execute(post);
			
			dispatchResponse(token, response);
		} catch (Exception e) {
			dispatchError(token, e);
		}
	}

	private void notifyStart(Object token) {
		if (listener != null) {
			listener.onStart(token);
		}
	}

	private void notifyResponse(Object token, HttpResponse response) {
		if (listener != null) {
			listener.onResponse(token, response);
		}
	}

	private void notifyError(Object token, Exception e) {
		if (listener != null) {
			listener.onError(token, e);
		}
	}
	
	private void dispatchStart(final Object token) {
		if(postToMain) {
			postRunnable(new Runnable() {
				
				@Override
				public void run() {
					notifyStart(token);
				}
			});
		} else {
			notifyStart(token);
		}
	}
	
	private void dispatchResponse(final Object token, final HttpResponse response) {
		if(postToMain) {
			postRunnable(new Runnable() {
				
				@Override
				public void run() {
					notifyResponse(token, response);
				}
			});
		} else {
			notifyResponse(token, response);
		}
	}
	
	private void dispatchError(final Object token, final Exception e) {
		if(postToMain) {
			postRunnable(new Runnable() {
				
				@Override
				public void run() {
					notifyError(token, e);
				}
			});
		} else {
			notifyError(token, e);
		}
	}
	
	private void postRunnable(Runnable runnable) {
		ThreadUtils.post(0, runnable);
	}

	public static interface Listener {
		void onStart(Object token);

		void onError(Object token, Exception ex);

		void onResponse(Object token, HttpResponse response);
	}
}
