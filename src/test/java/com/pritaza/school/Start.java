package com.pritaza.school;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.pritaza.school.activity.LoadActivity;

/**
 * The app in its host: starts the stand-in server, launches the launcher activity, lets the splash
 * run and prints every screen the app opens. Then it takes commands from standard input:
 * "tap WORD" taps what shows WORD (a text, hint, button word or id name; a list row by its text),
 * "tap LIST N" taps row N of a list or grid by its id name, "hold ..." long-presses instead, "type HINT TEXT" fills the field with that hint or id name,
 * "rate NAME N" gives N stars on a rating bar,
 * "select WORD" picks a spinner's entry, "scroll" pages down the list on screen, "pick PATH"
 * answers the gallery, camera and crop requests with a picture, "dialog WORD" presses a dialog's
 * button or item, "open CLASS" starts a screen by its Intent, "back" sends the Back key, "show",
 * "wait MS" and "quit". Run it with the README's start command.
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
			String[] words = line.trim().split("\\s+", 2);
			String word = words.length > 1 ? words[1] : "";
			if (app.top() == null) {
				System.out.println("(the app has closed)");
				break;
			}
			View screen = app.top().getWindow().getDecorView();
			try {
				switch (words[0]) {
				case "tap":
				case "hold":
					boolean hold = words[0].equals("hold");
					View shown = first(screen, v -> shows(v, word) && press(v, hold, false));
					String[] row = word.split("\\s+");
					View list = shown != null || !word.matches(".+ \\d+") ? null : first(screen, v -> v instanceof AdapterView && shows(v, row[0]));
					if (list != null) {
						// "LIST N": row N of the list or grid with that id name, for rows that show no word
						shown = ((AdapterView<?>) list).getChildAt(Integer.parseInt(row[1]) - ((AdapterView<?>) list).getFirstVisiblePosition());
					}
					report(shown != null && press(shown, hold, true));
					break;
				case "type":
					String[] field = word.split("\\s+", 2);
					View edit = first(screen, v -> v instanceof EditText && shows(v, field[0]));
					if (edit != null) {
						((EditText) edit).setText(field.length > 1 ? field[1] : "");
					}
					report(edit != null);
					break;
				case "rate":
					// "rate NAME N": N stars on the rating bar with that id name, touched as a finger would.
					String[] stars = word.split("\\s+");
					View bar = first(screen, v -> v instanceof RatingBar && shows(v, stars[0]));
					if (bar != null) {
						app.rate((RatingBar) bar, Integer.parseInt(stars[1]));
					}
					report(bar != null);
					break;
				case "select":
					// Picks the entry showing the word in the spinner on screen that holds it.
					View spinner = first(screen, v -> v instanceof AbsSpinner && position((AbsSpinner) v, word) >= 0);
					if (spinner != null) {
						((AbsSpinner) spinner).setSelection(position((AbsSpinner) spinner, word));
					}
					report(spinner != null);
					break;
				case "scroll":
					// Pages down the first list on screen that has more below: its last row shown comes to the top.
					AbsListView scrolled = (AbsListView) first(screen, v -> v instanceof AbsListView && v.canScrollVertically(1));
					if (scrolled != null) {
						int last = scrolled.getLastVisiblePosition();
						scrolled.setSelection(last > scrolled.getFirstVisiblePosition() ? last : last + 1);
					}
					report(scrolled != null);
					break;
				case "pick":
					app.pick(new File(word));
					break;
				case "dialog":
					AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
					boolean found = false;
					for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
						TextView button = dialog.getButton(which);
						if (!found && button != null && button.getText().toString().equals(word)) {
							found = button.performClick();
						}
					}
					CharSequence[] items = found || dialog.getListView() == null ? null : shadowOf(dialog).getItems();
					for (int i = 0; !found && items != null && i < items.length; i++) {
						if (word.equals(String.valueOf(items[i]))) {
							shadowOf(dialog).clickOnItem(i);
							found = true;
						}
					}
					report(found);
					break;
				case "open":
					@SuppressWarnings("unchecked")
					Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(word);
					app.launch(cls, new Intent());
					break;
				case "back":
					// The Back key goes to the top screen as the system sends it: down, then up.
					for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
						app.top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
					}
					break;
				case "show":
					System.out.println("== " + app.top().getClass().getName() + "\n" + AppDriver.texts(screen));
					break;
				case "wait":
					app.settle(Long.parseLong(word));
					break;
				default:
					System.out.println("commands: tap WORD, tap LIST N, hold WORD, type HINT TEXT, rate NAME N, select WORD, scroll, pick PATH, dialog WORD,"
							+ " open CLASS, back, show, wait MS, quit");
				}
			} catch (RuntimeException | java.io.IOException e) {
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

	private static void report(boolean done) {
		if (!done) {
			System.out.println("(nothing on the screen answers that)");
		}
	}

	/** Whether the view is shown with the word as its text, hint, description or id name. */
	private static boolean shows(View view, String word) {
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		String id = null;
		try {
			id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			// an id the code made, with no name
		}
		return view.isShown() && (word.equals(String.valueOf(text)) || word.equals(String.valueOf(hint))
				|| word.equals(String.valueOf(view.getContentDescription())) || word.equals(id));
	}

	/** The first shown view, in the screen's order, that passes the test. */
	private static View first(View view, Predicate<View> test) {
		if (!view.isShown()) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Whether a finger on the view reaches something that answers (the nearest clickable view around
	 * it, else the list row holding it); with act, taps or long-presses it.
	 */
	private static boolean press(View view, boolean hold, boolean act) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (hold ? v.isLongClickable() : v.isClickable()) {
				return !act || (hold ? v.performLongClick() : v.performClick() || true);
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				long id = list.getItemIdAtPosition(position);
				if (hold) {
					return list.getOnItemLongClickListener() != null
							&& (!act || list.getOnItemLongClickListener().onItemLongClick(list, v, position, id));
				}
				return !act || list.performItemClick(v, position, id);
			}
		}
		return false;
	}

	private static int position(AbsSpinner spinner, String word) {
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			if (word.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}
}
