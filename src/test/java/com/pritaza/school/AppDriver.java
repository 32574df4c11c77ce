package com.pritaza.school;

import static org.robolectric.Shadows.shadowOf;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	private final PrintStream log;

	public AppDriver(PrintStream log) {
		this.log = log;
		try {
			server = StandInServer.start().backend;
			// The tab fragments keep the first activity they meet in a static field; each test is
			// a new start of the app.
			for (String fragment : new String[] { "MainTasksFragment", "LeifengTest" }) {
				java.lang.reflect.Field field = Class.forName("com.pritaza.school.main." + fragment).getDeclaredField("fragmentActivity");
				field.setAccessible(true);
				field.set(null, null);
			}
			com.easemob.applib.controller.HXSDKHelper.getInstance().logout(true, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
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
				if (next.getComponent() == null) {
					external.add(next);
					continue;
				}
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					opened(Robolectric.buildActivity(cls, next).setup().get());
				} catch (ClassNotFoundException | RuntimeException e) {
					if (log != null) {
						log.println("(not opened: " + next + ": " + e + ")");
						e.printStackTrace(log);
					}
				}
			}
			screens.removeIf(Activity::isFinishing);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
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
