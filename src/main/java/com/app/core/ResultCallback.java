/*
 * Single-method hook through which asynchronous work returns its result.
 */
package com.app.core;

public interface ResultCallback<T> {
	void onResult(T result);
}
