/* Stand-in for the image-upload SDK (see README): the result of one upload. */
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
