package com.mibedor.bellepos.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date pickers that write the chosen date as yyyy-MM-dd into a TextView, and checks on such dates.
 * Each picker opens on the date the TextView shows, or on the date named by the method when the
 * text is not a date.
 */
public class DatePickUtil {

	private static final String FORMAT = "yyyy-MM-dd";
	private static final long DAY = 24L * 60 * 60 * 1000;

	public interface OnDateCallBack {
		void onDateCallBack(String date);
	}

	/** Opens on the shown date, else today. */
	public static DatePickerDialog showDateDialog(Context context, TextView tv) {
		return dateDialog(context, tv, null, null);
	}

	/** Opens on the shown date, else a week ago. */
	public static DatePickerDialog showPreviousWeekDateDialog(Context context, TextView tv) {
		DatePickerDialog dialog = dateDialog(context, tv, null, null);
		if (parse(tv.getText().toString().trim()) == null) {
			Calendar week = DateUtil.getPreviousWeekDate();
			dialog.updateDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DAY_OF_MONTH));
		}
		return dialog;
	}

	/** Like showDateDialog, and passes the chosen date to callBack too. */
	public static DatePickerDialog showOfDateDialog(Context context, TextView tv, OnDateCallBack callBack) {
		return dateDialog(context, tv, callBack, null);
	}

	/** Out-of-stock date: opens on the shown date, else today. */
	public static DatePickerDialog OutshowDateDialog(Context context, TextView tv) {
		return dateDialog(context, tv, null, null);
	}

	/** Out-of-stock date: opens on the shown date, else on current (yyyy-MM-dd). */
	public static DatePickerDialog OutshowDateDialog(Context context, TextView tv, String current) {
		return dateDialog(context, tv, null, current);
	}

	/**
	 * Transfer date: from current (yyyy-MM-dd) to 15 days after it, the range that checkDate2 and
	 * checkDateTime accept.
	 */
	public static DatePickerDialog TransshowDateDialog(Context context, TextView tv, String current) {
		DatePickerDialog dialog = dateDialog(context, tv, null, current);
		Date from = parse(current);
		if (from != null) {
			dialog.getDatePicker().setMinDate(from.getTime());
			dialog.getDatePicker().setMaxDate(from.getTime() + 15 * DAY);
		}
		return dialog;
	}

	/**
	 * Stock-take date: after the account closing date closeDate (when given) and not after today,
	 * the range that the checks with checkDate3 accept.
	 */
	public static DatePickerDialog addInventoryShowDateDialog(Context context, TextView tv, String closeDate) {
		DatePickerDialog dialog = dateDialog(context, tv, null, null);
		Date close = parse(closeDate);
		if (close != null) {
			dialog.getDatePicker().setMinDate(close.getTime() + DAY);
		}
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		return dialog;
	}

	private static DatePickerDialog dateDialog(Context context, final TextView tv, final OnDateCallBack callBack, String defaultDate) {
		Calendar calendar = Calendar.getInstance();
		Date shown = parse(tv.getText().toString().trim());
		if (shown == null) {
			shown = parse(defaultDate);
		}
		if (shown != null) {
			calendar.setTime(shown);
		}
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
				tv.setText(date);
				if (callBack != null) {
					callBack.onDateCallBack(date);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private static Date parse(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whole days from a to b; rounded, so a daylight-saving hour does not count. */
	private static long days(Date a, Date b) {
		return Math.round((b.getTime() - a.getTime()) / (double) DAY);
	}

	/** True when from is not after to; false when either is not a date. */
	public static boolean checkDate(String from, String to) {
		Date f = parse(from), t = parse(to);
		return f != null && t != null && !f.after(t);
	}

	/** True when date is before current. */
	public static boolean checkDate2(String date, String current) {
		Date d = parse(date), c = parse(current);
		return d != null && c != null && d.before(c);
	}

	/** True when date is after date2. */
	public static boolean checkDate3(String date, String date2) {
		Date d = parse(date), d2 = parse(date2);
		return d != null && d2 != null && d.after(d2);
	}

	/** True when date is more than 15 days after current. */
	public static boolean checkDateTime(String date, String current) {
		Date d = parse(date), c = parse(current);
		return d != null && c != null && days(c, d) > 15;
	}

	/** True when to is at most days days after from. */
	public static boolean checkDateTimeInDays(String from, String to, int days) {
		Date f = parse(from), t = parse(to);
		return f != null && t != null && days(f, t) <= days;
	}
}
