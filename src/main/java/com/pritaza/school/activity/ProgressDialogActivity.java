/*
 * Shows a progress layout while a background task empties the image loader's caches and two cache
 * directories, then shows a toast and closes itself.
 */
package com.pritaza.school.activity;

import java.io.File;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritaza.school.main.R;

/**
 * 清除缓存时显示的进度框：清除图片缓存和缓存文件夹，完成后关闭
 */
public class ProgressDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog_layout);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The loader's caches are cleared only when it has been initialized.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiscCache();
				}
				delete(new File(Environment.getExternalStorageDirectory(), "imageCache"));
				delete(getCacheDir());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Toast.makeText(ProgressDialogActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
				finish();
			}
		}.execute();
	}

	/**
	 * Deletes everything below file but keeps file itself; listFiles gives null for a plain file
	 * or a missing path, so those are skipped.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
				// The child is deleted after its contents because File.delete fails on a non-empty
				// directory.
				child.delete();
			}
		}
	}
}
