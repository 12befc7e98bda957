// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.http;

/** Callbacks of one request, all run on the main thread: onStart, then onSuccess or onFailure, then onFinish. */
public abstract class AbHttpResponseListener {

	public abstract void onStart();

	public abstract void onFinish();

	public abstract void onFailure(int statusCode, String content, Throwable error);
}
