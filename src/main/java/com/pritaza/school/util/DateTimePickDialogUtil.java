/*
 * Shows a dialog with a date picker above a 24-hour time picker, both started from a parsed
 * initial time. On confirm it writes the chosen moment back into the EditText in the same pattern.
 * One calendar is shared by the constructor and every dialog from an instance, so a later dialog
 * opens at the last confirmed value.
 */
package com.pritaza.school.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 日期时间选择对话框，时间的格式为"yyyy年MM月dd日 HH:mm"
 */
public class DateTimePickDialogUtil {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		try {
			// If the text does not match the pattern, the calendar keeps its creation time and the
			// pickers open at now.
			calendar.setTime(format.parse(initDateTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The dialog title is the field's current text.
		return new AlertDialog.Builder(activity).setTitle(inputDate.getText()).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calendar and DatePicker months are both zero-based, so the value passes
						// through unchanged.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
