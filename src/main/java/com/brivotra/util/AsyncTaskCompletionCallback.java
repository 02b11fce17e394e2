/*
 * Callback that receives an untyped result when an asynchronous task completes.
 */
package com.brivotra.util;

public interface AsyncTaskCompletionCallback {
	void onAsyncTaskComplete(Object result);
}
