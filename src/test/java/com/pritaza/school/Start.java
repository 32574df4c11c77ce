package com.pritaza.school;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.pritaza.school.activity.LoadActivity;

/**
 * The app in its host: starts the stand-in server, launches the launcher activity, lets the splash
 * run and prints every screen the app opens. Then it takes commands from standard input:
 * "tap WORD" taps what shows WORD (a text, hint or button word; a list row by its text),
 * "type HINT TEXT" fills the field with that hint, "dialog WORD" presses a dialog button,
 * "open CLASS" starts a screen by its Intent, "back", "show", "wait MS" and "quit". Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private AppDriver app;

	@Test
	public void run() throws Exception {
		app = new AppDriver(System.out);
		app.launch(LoadActivity.class, new Intent());
		app.settle(3000);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String lastToast = app.toast();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split("\\s+", 3);
			try {
				switch (words[0]) {
				case "tap":
					tap(app.top().getWindow().getDecorView(), words[1]);
					break;
				case "type":
					type(app.top().getWindow().getDecorView(), words[1], words.length > 2 ? words[2] : "");
					break;
				case "dialog":
					Dialog dialog = ShadowDialog.getLatestDialog();
					for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
						TextView button = ((AlertDialog) dialog).getButton(which);
						if (button != null && button.getText().toString().equals(words[1])) {
							button.performClick();
						}
					}
					break;
				case "open":
					@SuppressWarnings("unchecked")
					Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) Class.forName(words[1]);
					app.launch(screen, new Intent());
					break;
				case "back":
					app.top().onBackPressed();
					break;
				case "show":
					System.out.println("== " + app.top().getClass().getName() + "\n" + AppDriver.texts(app.top().getWindow().getDecorView()));
					break;
				case "wait":
					app.settle(Long.parseLong(words[1]));
					break;
				default:
					System.out.println("commands: tap WORD, type HINT TEXT, dialog WORD, open CLASS, back, show, wait MS, quit");
				}
			} catch (RuntimeException e) {
				System.out.println("(" + e + ")");
			}
			app.settle(1500);
			if (app.toast() != null && !app.toast().equals(lastToast)) {
				System.out.println("(toast) " + app.toast());
			}
			lastToast = app.toast();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("(dialog) " + AppDriver.texts(dialog.getWindow().getDecorView()));
			}
		}
	}

	private static boolean shows(View view, String word) {
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		return view.isShown() && (word.equals(String.valueOf(text)) || word.equals(String.valueOf(hint))
				|| word.equals(String.valueOf(view.getContentDescription())));
	}

	/** Taps the first view showing the word: its nearest clickable ancestor, or its list row. */
	private boolean tap(View view, String word) {
		if (shows(view, word)) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					return list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				if (v.isClickable()) {
					return v.performClick();
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), word)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean type(View view, String hint, String text) {
		if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
			((EditText) view).setText(text);
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (type(((ViewGroup) view).getChildAt(i), hint, text)) {
					return true;
				}
			}
		}
		return false;
	}
}
