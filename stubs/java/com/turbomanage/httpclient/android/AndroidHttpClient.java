/*
 * Stand-in for basic-http-client's Android AndroidHttpClient, which no registry here serves;
 * written from WebFragment's calls. Requests, parameters, headers and retries are the served
 * AsyncHttpClient's own: this class only runs each request off the main thread and hands the
 * result to the callback on the main thread.
 */
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class AndroidHttpClient extends AsyncHttpClient {

	public AndroidHttpClient() {
		super(new AsyncRequestExecutorFactory() {
			@Override
			public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
				return new AsyncRequestExecutor() {
					@Override
					public void execute(final HttpRequest request) {
						final Handler mainHandler = new Handler(Looper.getMainLooper());
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpResponse response = null;
								Exception error = null;
								try {
									response = client.tryMany(request);
								} catch (Exception e) {
									error = e;
								}
								final HttpResponse result = response;
								final Exception failure = result == null && error == null
										? new Exception("No response from " + request.getPath()) : error;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result != null) {
											callback.onComplete(result);
										} else {
											callback.onError(failure);
										}
									}
								});
							}
						}).start();
					}
				};
			}
		});
	}

}
