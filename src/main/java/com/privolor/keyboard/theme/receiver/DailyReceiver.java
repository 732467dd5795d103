/*
 * Schedules itself once a day. On each alarm it walks the user's progress flags in order:
 * wallpaper set, wallpaper applied, keyboard set, keyboard obtained. The first unmet step picks
 * both the action extra that Main reads and the notification text. When every step is done, no
 * notification is posted.
 */
package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import prefs.UserPrefs;

// Daily alarm whose reminder notification opens Main at the user's next unfinished step.
public class DailyReceiver extends BroadcastReceiver {

	/**
	 * FLAG_UPDATE_CURRENT makes a reused PendingIntent carry the newest intent's extras, which
	 * matters for the notification's action extra.
	 */
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	private static final String CHANNEL = "daily_reminder";

	// The same PendingIntent replaces the earlier alarm, so repeated calls keep one alarm.
	public static void schedule(Context context) {
		// This is an inexact RTC alarm: it first fires about a day from now, then daily, and does
		// not wake the device.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyReceiver.class), FLAGS);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		int text = R.string.screens_daily_wallpaper;
		if (!UserPrefs.isSetWallpaperClicked(context)) {
			action = "action_open_set_wallpaper_screen";
		} else if (!UserPrefs.isApplyWallpaperClicked(context) && !UserPrefs.isApplyLiveWallpaperClicked(context)) {
			// Example: the wallpaper was set but neither a wallpaper nor a live wallpaper was
			// applied, so the exit-popup action is chosen with the wallpaper text.
			action = "action_open_remind_lw_exit_popup";
		} else {
			text = R.string.screens_daily_keyboard;
			if (!UserPrefs.isSetKeyboardClicked(context)) {
				action = "action_open_set_keyboard_screen";
			} else if (!UserPrefs.isGetKeyboardClicked(context) && !Main.isWaveKeyboardInstalled(context)) {
				// The keyboard-download reminder is skipped when the keyboard app is already
				// installed, even if its get button was never pressed.
				action = "action_open_remind_kb_exit_popup";
			} else {
				// All steps are done, so it returns before any channel or notification is created.
				return;
			}
		}
		Intent open = new Intent(context, Main.class).putExtra("extra_local_notification_action", action)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				context.getString(R.string.screens_daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
		// A fixed id means each day's reminder replaces the previous one if that one is still
		// shown.
		manager.notify(2468, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_stat_default)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(text))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, FLAGS))
				.build());
	}
}
