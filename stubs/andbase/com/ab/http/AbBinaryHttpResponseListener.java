// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.http;

/** Gets the body of a 200 answer as bytes. */
public abstract class AbBinaryHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, byte[] content);
}
