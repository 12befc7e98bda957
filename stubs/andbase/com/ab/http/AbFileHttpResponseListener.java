// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.http;

import java.io.File;

/** Gets the body of a 200 answer saved to a file named after the url's last segment. */
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, File file);
}
