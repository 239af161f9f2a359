/*
 * Wraps the network library behind one interface so it can be swapped. GET and POST send a
 * parameter map and report the response string or an error text through Callback. download saves
 * to a directory and file name and reports progress, the File or an error through FileCallback.
 */
package com.BELRALIA.product.util;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * <p>描述：请求管理器，方便替换不同的网络请求框架</p>
 */
public interface HttpManager extends Serializable {

	void asyncGet(String url, Map<String, String> parameters, Callback callback);

	void asyncPost(String url, Map<String, String> parameters, Callback callback);

	void download(String url, String destDir, String destFileName, FileCallback callback);

	interface FileCallback {

		void onBefore();

		void onResponse(File file);

		void onProgress(float progress, long total);

		void onError(String errorInfo);
	}

	interface Callback {

		void onResponse(String response);

		void onError(String errorInfo);
	}
}
