/*
 * Builds an alert from the quiet_time layout and fills its checkbox and two time pickers from the
 * push client's quiet time state at construction. The state is written back only when OK is
 * pressed; closing the dialog any other way leaves the push client unchanged. Times pass through
 * hour and minute only: showTime reads them in the device's time zone, and readTime puts them on
 * today's date.
 */
package com.renravel.nfl.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.urbanairship.push.PushManager;
import com.renravel.nfl09.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Quiet time for push notifications: whether it is on and its start and end times. Shows what the
 * push client holds; OK saves it there.
 */
public class QuietDialog extends AlertDialog {

	private final CheckBox enabled;
	private final TimePicker start;
	private final TimePicker end;

	public QuietDialog(Context context) {
		super(context);
		setTitle(R.string.quiet_time);

		View view = LayoutInflater.from(context).inflate(R.layout.quiet_time, null);
		enabled = (CheckBox) view.findViewById(R.id.quietEnabled);
		start = (TimePicker) view.findViewById(R.id.quietStart);
		end = (TimePicker) view.findViewById(R.id.quietEnd);
		setView(view);

		PushManager pushManager = PushManager.shared();
		enabled.setChecked(pushManager.isQuietTimeEnabled());
		// interval[0] is the start and interval[1] the end; with no stored interval the pickers
		// keep their layout defaults, and OK then saves those as the interval.
		Date[] interval = pushManager.getQuietTimeInterval();
		if (interval != null) {
			showTime(start, interval[0]);
			showTime(end, interval[1]);
		}

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				save();
			}
		});
	}

	private void save() {
		PushManager pushManager = PushManager.shared();
		pushManager.setQuietTimeEnabled(enabled.isChecked());
		// The times are saved even with the checkbox off, so turning quiet time on later keeps
		// them.
		pushManager.setQuietTimeInterval(readTime(start), readTime(end));
	}

	private static void showTime(TimePicker picker, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	private static Date readTime(TimePicker picker) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
		calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
		calendar.set(Calendar.SECOND, 0);
		// Zeroing seconds and milliseconds makes a picker at 22:30 give today at exactly
		// 22:30:00.000 local time.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
