/* Stand-in for the chat SDK (see README): the callback of an asynchronous chat call. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
