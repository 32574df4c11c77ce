package com.pritaza.school;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pritaza.school.activity.LoadActivity;
import com.pritaza.school.activity.LoginActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.MD5;

import standin.Backend;
import standin.StandInServer;

/**
 * Runs the app as its host would: opens each activity the app starts, drops the finished ones,
 * and lets the main looper and the app's threads run. Used by the tests and by Start.
 */
public class AppDriver {
	public final Backend server;
	public final List<Activity> screens = new ArrayList<>();
	/** Intents the app started for other apps (browser, settings, gallery). */
	public final List<Intent> external = new ArrayList<>();
	/** The screen that started each screen and external intent, and its request code (-1: none). */
	private final Map<Object, Starter> starters = new IdentityHashMap<>();
	private final PrintStream log;

	public AppDriver(PrintStream log) {
		this.log = log;
		try {
			server = StandInServer.start().backend;
			com.easemob.applib.controller.HXSDKHelper.getInstance().logout(true, null);
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
			// The phone's home screen, which the app goes to on Back.
			ResolveInfo home = new ResolveInfo();
			home.activityInfo = new ActivityInfo();
			home.activityInfo.packageName = "com.android.launcher";
			home.activityInfo.name = "com.android.launcher.Launcher";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Starter {
		final Activity screen;
		final int requestCode;

		Starter(Activity screen, int requestCode) {
			this.screen = screen;
			this.requestCode = requestCode;
		}
	}

	/** The phone's media store as far as the system asks it: a file handed to the camera is scanned to its own address. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A fresh install: registers the phone, starts the app and logs in on the login screen. */
	public MainActivity signIn(String phone, String password) throws Exception {
		register(phone, password);
		launch(LoadActivity.class, new Intent());
		waitFor(com.pritaza.school.activity.MainActivity.class);
		click(R.id.guide_start);
		waitFor(LoginActivity.class);
		return logIn(phone, password);
	}

	/** Logs in on the login screen, opened anew if it is not the top one. */
	public MainActivity logIn(String phone, String password) {
		if (!(top() instanceof LoginActivity)) {
			launch(LoginActivity.class, new Intent());
		}
		type(R.id.login_edit_phone, phone);
		type(R.id.login_edit_pwd, password);
		click(R.id.login_btn_login);
		return waitFor(MainActivity.class);
	}

	/** Registers an account on the server as the registration screen would. */
	public String register(String phone, String password) throws Exception {
		server.api("login", "verify", params("phoneNumber", phone), null);
		server.api("login", "phoneRegister", params("phoneNumber", phone, "password", MD5.MD5(password), "registerCode",
				server.codeFor(phone)), null);
		return String.valueOf(server.userByPhone(phone).id);
	}

	static Map<String, String> params(String... pairs) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		opened(activity);
		return activity;
	}

	private void opened(Activity activity) {
		screens.add(activity);
		if (log != null) {
			log.println("== " + activity.getClass().getName());
			log.println(texts(activity.getWindow().getDecorView()));
		}
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	/** Lets the app run for about ms of its clock, opening every activity it starts. */
	public void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
				boolean forThis = forResult != null && forResult.intent == next;
				if (forThis) {
					shadowOf(top()).getNextStartedActivityForResult();
				}
				Starter starter = new Starter(top(), forThis ? forResult.requestCode : -1);
				if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					if (log != null) {
						log.println("(to another app) " + next);
					}
					external.add(next);
					starters.put(next, starter);
					continue;
				}
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					Activity screen = Robolectric.buildActivity(cls, next).setup().get();
					starters.put(screen, starter);
					opened(screen);
				} catch (ClassNotFoundException | RuntimeException e) {
					if (log != null) {
						log.println("(not opened: " + next + ": " + e + ")");
						e.printStackTrace(log);
					}
				}
			}
			for (Activity done : new ArrayList<>(screens)) {
				if (done.isFinishing()) {
					screens.remove(done);
					// As Android does, a screen started for a result hands it back when it finishes.
					Starter starter = starters.remove(done);
					if (starter != null && starter.requestCode >= 0 && !starter.screen.isFinishing()) {
						shadowOf(starter.screen).callOnActivityResult(starter.requestCode, shadowOf(done).getResultCode(),
								shadowOf(done).getResultIntent());
					}
				}
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Answers the top screen's pending picture requests (gallery, camera, crop) with the picture,
	 * as those screens would: the gallery hands back its address, the camera and the crop write it
	 * where the request asks.
	 */
	public void pick(File picture) throws IOException {
		for (int i = external.size() - 1; i >= 0; i--) {
			Intent request = external.get(i);
			Starter starter = starters.get(request);
			String action = String.valueOf(request.getAction());
			boolean gallery = action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT);
			boolean crop = action.equals("com.android.camera.action.CROP");
			if (starter == null || starter.screen != top() || starter.requestCode < 0
					|| !(gallery || crop || action.equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
				continue;
			}
			external.remove(i);
			starters.remove(request);
			if (!gallery) {
				Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			shadowOf(top()).callOnActivityResult(starter.requestCode, Activity.RESULT_OK,
					gallery ? new Intent().setData(Uri.fromFile(picture)) : crop ? new Intent() : null);
			settle(300);
			i = external.size();
		}
	}

	/** Settles until the top screen is of the given class, for at most ten seconds. */
	public <T extends Activity> T waitFor(Class<T> cls) {
		for (int i = 0; i < 100 && !cls.isInstance(top()); i++) {
			settle(100);
		}
		if (!cls.isInstance(top())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the top screen is " + top());
		}
		return cls.cast(top());
	}

	public void click(int id) {
		View view = top().findViewById(id);
		view.performClick();
		settle(300);
	}

	/** Touches the middle of the view as a finger would: the touch goes to whatever there takes it. */
	public void touch(View view) {
		touch(view, view.getWidth() / 2f);
	}

	/** Sets a rating bar to N stars as a finger would, touching the Nth star near its right end. */
	public void rate(RatingBar bar, int stars) {
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		touch(bar, bar.getPaddingLeft() + width * (stars - 0.1f) / bar.getNumStars());
	}

	/** Pulls the list down from its top as a finger would, to refresh it. */
	public void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		settle(2000);
	}

	/** Taps the 查看更多 footer of the list, then waits for the next page. */
	public void more(android.widget.ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		settle(2000);
	}

	/** Touches the view x pixels from its left edge, halfway down. */
	private void touch(View view, float across) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + across, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
	}

	public void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses a button of the dialog shown last. */
	public void answer(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(which).performClick();
		settle(300);
	}

	/** The texts of the dialog shown last. */
	public String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Chooses an item of the list dialog shown last. */
	public void choose(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		settle(300);
	}

	/** Sends a request as another device of the user would, and returns the reply. */
	public String api(String c, String a, String... params) throws Exception {
		return new String(server.api(c, a, params(params), null).body, "UTF-8");
	}

	/** The texts a person sees on the screen: texts, hints and the words of image buttons. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append('[').append(shown).append("] ");
			}
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			out.append('<').append(view.getContentDescription()).append("> ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
