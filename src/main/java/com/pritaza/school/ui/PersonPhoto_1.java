/*
 * Shows a user's photo album as a grid and, only for the signed-in user, lets a picked image be
 * uploaded into it. onCreate decides whose album it is from the "from" extra, wires the buttons
 * and grid, and starts photoAsyncTask. A picked image returns through onActivityResult, which
 * copies it to a cache file and runs the task again with that path. The task fills its own lists
 * off the UI thread, and onPostExecute swaps them into urls and photos, which the grid adapter and
 * the gallery launch both read by the same index.
 */
package com.pritaza.school.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UploadImage;

/**
 * 相册：自己的相册可以添加照片，别人的相册（"from"为OtherUserDetail，"userId"）只能看
 */
public class PersonPhoto_1 extends BaseActivity {
	private static final String imageUrl = "http://cdn.example/";
	/**
	 * Kept parallel to photos, so index i of both belongs to the same server row and a grid
	 * position can go straight to the gallery as an index into this list.
	 */
	private final ArrayList<String> urls = new ArrayList<String>();
	private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
	private String userId;
	private String token;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_photo);
		SharedPreferences sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		token = sp.getString("token", null);
		// A missing "from" extra counts as my own album; only "OtherUserDetail" switches to the
		// userId extra. The token is always the signed-in user's own.
		boolean mine = !"OtherUserDetail".equals(getIntent().getStringExtra("from"));
		userId = mine ? sp.getString("userId", null) : getIntent().getStringExtra("userId");
		View add = findViewById(R.id.photo_add);
		add.setVisibility(mine ? View.VISIBLE : View.GONE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			}
		});
		findViewById(R.id.photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		adapter = new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A failed download leaves a null entry, whose cell still counts in the grid and
				// shows no image.
				ImageView image = (ImageView) View.inflate(PersonPhoto_1.this, R.layout.users_image, null);
				image.setImageBitmap(photos.get(position));
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PersonPhoto_1.this, GalleryUrlActivity.class);
				intent.putExtra("list_img", urls);
				intent.putExtra("position", position);
				startActivity(intent);
				// Zero resources turn off the enter and exit animations.
				overridePendingTransition(0, 0);
			}
		});
		new photoAsyncTask().execute();
	}

	/**
	 * Loads the user's photos: the http "imageurl" of each getPersonInfo row. With a picked image
	 * it first uploads it and adds it to the album.
	 */
	private class photoAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Results are gathered here and handed to the activity's lists only in onPostExecute, on
		 * the UI thread, so the adapter never sees a half-filled list.
		 */
		private final ArrayList<String> newUrls = new ArrayList<String>();
		private final ArrayList<Bitmap> newPhotos = new ArrayList<Bitmap>();

		@Override
		protected Boolean doInBackground(String... picked) {
			if (picked.length > 0) {
				// The upload comes first and addPhoto then records the returned name, so the
				// reload below already includes the new photo.
				Map<String, String> map = (Map<String, String>) UploadImage.up(picked[0]);
				NetUtils.loginOfGet("?m=home&c=PersonInfo&a=addPhoto&token=" + token + "&userId=" + userId
						+ "&imageurl=" + imageUrl + map.get("name"));
			}
			try {
				// A failed request gives null, which JSONArray rejects, so the task ends in the
				// failure toast and the album on screen stays as it was.
				JSONArray array = new JSONArray(NetUtils.loginOfGet("?m=home&c=PersonInfo&a=getPersonInfo&userId="
						+ userId + "&token=" + token));
				for (int i = 0; i < array.length(); i++) {
					String url = array.getJSONObject(i).getString("imageurl");
					if (url.startsWith("http:")) {
						newUrls.add(url);
						newPhotos.add(NetUtils.decodeImage(url));
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (!ok) {
				Toast.makeText(PersonPhoto_1.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Contents are replaced rather than the lists themselves, because the adapter and the
			// gallery click hold these final lists.
			urls.clear();
			urls.addAll(newUrls);
			photos.clear();
			photos.addAll(newPhotos);
			adapter.notifyDataSetChanged();
			((TextView) findViewById(R.id.photo_count)).setText(photos.size() + "张照片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// UploadImage.up takes a file path, so the picked content Uri is first copied into
			// this cache file; each pick overwrites it.
			File file = new File(getCacheDir(), "albumPhoto.jpg");
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			// Both streams are closed before the task reads the file, so the upload sees the
			// complete copy.
			new photoAsyncTask().execute(file.getPath());
		} catch (Exception e) {
			Toast.makeText(this, "读取照片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opened from my profile ("judge" 1), which closed itself, so going back reopens it.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getIntExtra("judge", 0) == 1) {
			startActivity(new Intent(this, PersonInfo.class));
		}
		finish();
	}
}
