/*
 * Launches Main with different intents (a link, notification data, reward and action extras) and
 * checks preferences, logged events, opened screens and posted notifications. Notifications are
 * read back by id from the shadow notification manager. tapped returns the intent saved in a
 * notification's content intent, so that intent can be fed back as a new launch. started gathers
 * the startup intent held in away plus everything else queued and then resets away, so it gives
 * each launch's intents only once; opened searches that list.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import common.AppInfo;
import prefs.UserPrefs;
import reward.RewardStatus;
import storage.PrefStore;
import util.AppLinks;

import java.util.ArrayList;
import java.util.List;

/** Opening the app from links and notifications, and the reminders it posts. */
public class LaunchTest extends AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Each test copies this intent with new Intent(open) before adding data or extras, so the
	 * shared field stays unchanged.
	 */
	final Intent open = new Intent(app, Main.class);
	/**
	 * Each query parameter maps to one value that deepLink expects stored; the referrer is sent
	 * percent-encoded as a%20b.
	 */
	final Uri link = Uri.parse("https://link/?keyboardapp=com.k&firstbutton=kb&mainfeature=lw&color=red&referrerfbad=a%20b");

	Notification posted(int id) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	Intent tapped(int id) {
		// getSavedIntent returns the intent the pending intent was made with, which is what a tap
		// would launch.
		return shadowOf(posted(id).contentIntent).getSavedIntent();
	}

	// What Main started: where startup went, then the rest.
	List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		// When away is set, this loop collects it and everything after it; when away is null, it
		// does nothing and the next loop collects the queue.
		for (Intent i = away; i != null; i = nextStarted()) all.add(i);
		for (Intent i; (i = nextStarted()) != null; ) all.add(i);
		// Resetting away stops a later call from returning the same startup intent again.
		away = null;
		return all;
	}

	Intent opened(String screen) {
		for (Intent i : started()) if (i.getComponent() != null && i.getComponent().getClassName().endsWith(screen)) return i;
		return null;
	}

	// A link's values are stored and logged, the referrer URL-encoded, its colour sending test_deeplink.
	@Test
	public void deepLink() throws Exception {
		launch(new Intent(open).setData(link));
		assertEquals("com.k", UserPrefs.getKeyboardAppId(app));
		assertTrue(UserPrefs.isMainFeatureLw(app) && "kb".equals(UserPrefs.getFirstButton(app)) && "red".equals(UserPrefs.getColor(app)));
		// The private field is read through reflection; the space sent as %20 comes back as + once
		// re-encoded.
		assertEquals("a+b", field(Main.class, "referrerFbAd").get(main));
		assertTrue(log("Firebase").contains("logEvent test_deeplink") && log("Firebase").contains("App_Name=com.k"));
		ShadowLog.clear();
		// A new intent carrying the same link while Main runs, followed by pause and resume, logs
		// FB_Deep_Link.
		controller.newIntent(new Intent(open).setData(link)).pause().resume();
		assertTrue(log("Firebase").contains("FB_Deep_Link"));
	}

	// A notification with text shows it in the dialog, whose button opens what it offers.
	@Test
	public void notificationDialog() {
		WaveNotification n = new WaveNotification();
		n.action = "url";
		n.text = "New themes";
		n.url = "https://example.org/themes";
		launchToMainScreen(new Intent(open).putExtra("extra_notification_data", n));
		// Makes https view intents resolvable, so the dialog button's link can start.
		app("s", Intent.ACTION_VIEW, "https");
		assertEquals("New themes", shadowOf(dialog()).getMessage().toString());
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(n.url, nextStarted().getDataString());
	}

	// The daily alarm is set once; fired, its notification opens Main at the next step, the wallpaper screen.
	@Test
	public void dailyAlarm() {
		launchToMainScreen();
		// A second pause and resume must not schedule another alarm, so exactly one is expected.
		controller.pause().resume();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
		assertEquals(DailyReceiver.class.getName(), fired.getComponent().getClassName());
		// Running the receiver with the alarm's own intent posts notification 2468.
		new DailyReceiver().onReceive(app, fired);
		Intent tap = tapped(2468);
		// The first Main is torn down, so the notification's intent starts a fresh one.
		controller.pause().stop().destroy();
		ShadowLog.clear();
		launchToMainScreen(tap);
		assertNotNull(opened("WallpaperActivity"));
		assertTrue(log("Firebase").contains("logEvent Notification_Remind_Lw Bundle[{action=click, case=A"));
	}

	// Launched with the reward, Main opens the wallpaper screen with it and the reward is taken.
	@Test
	public void reward() {
		// With extra_reward_action on the launch, Main passes it on to the wallpaper screen and
		// consumes the reward.
		launchToMainScreen(new Intent(open).putExtra("extra_reward_action", true));
		Intent wallpapers = opened("WallpaperActivity");
		assertTrue(wallpapers.getBooleanExtra("extra_reward_action", false));
		assertFalse(RewardStatus.hasReward(app));
	}

	// Once, with the keyboard app installed: a notification that opens the store page.
	@Test
	public void ratingNotification() {
		launch(open);
		// ratingTask is run directly; without the keyboard app it posts nothing.
		main.ratingTask.run();
		assertNull(posted(12345));
		install(AppLinks.WAVE_KEYBOARD_PACKAGE);
		main.ratingTask.run();
		assertEquals("market://details?id=" + AppInfo.getAppId(), tapped(12345).getDataString());
		// A rating_notification value of 1 marks the notification as posted, so after it is
		// cancelled a later run does not post again.
		assertEquals("1", prefs.getString("rating_notification", ""));
		app.getSystemService(NotificationManager.class).cancelAll();
		main.ratingTask.run();
		assertNull(posted(12345));
	}

	// 1234/4321: stored on RESULT_OK only, events sent in three ways every time, the toast on the next resume.
	@Test
	public void wallpaperSet() {
		launch(open);
		ShadowLog.clear();
		// A cancelled 4321 result stores nothing but still logs the events.
		main.onActivityResult(4321, Activity.RESULT_CANCELED, null);
		controller.pause().resume();
		assertEquals("", PrefStore.getString(app, "wallpaper_set"));
		// Splitting the joined logs on the event name gives one more piece than there are matches,
		// so the result is the number of times it was logged, three.
		assertEquals(3, (log("Firebase") + "\n" + log("Flurry")).split("logEvent WallpaperSet").length - 1);
		// Request 1234 with RESULT_OK stores default; 4321 with RESULT_OK stores alternate.
		main.onActivityResult(1234, Activity.RESULT_OK, null);
		assertEquals("default", PrefStore.getString(app, "wallpaper_set"));
		controller.pause().resume();
		// The success toast shows only on the resume after the result.
		assertEquals(main.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
		main.onActivityResult(4321, Activity.RESULT_OK, null);
		assertEquals("alternate", PrefStore.getString(app, "wallpaper_set"));
	}

	// The daily notification follows progress: the wallpaper sheet once set, the keyboard sheet, then none once done.
	@Test
	public void dailyActions() {
		// The steps keep their state from one to the next: each done entry is set before the
		// receiver runs, and expected is the action on the resulting notification, where null
		// means none was posted.
		String[] expected = {"action_open_remind_lw_exit_popup", "action_open_set_keyboard_screen", "action_open_remind_kb_exit_popup", null};
		String[] done = {"set_wallpaper_clicked", null, "set_keyboard_clicked", "get_keyboard_clicked"};
		for (int i = 0; i < 4; i++) {
			// Applied through the paired live wallpaper's set button.
			if (done[i] == null) Main.openLiveWallpaperSettings(app);
			else prefs.edit().putBoolean(done[i], true).commit();
			// Cancelling first means a null from posted shows that this run posted nothing.
			app.getSystemService(NotificationManager.class).cancelAll();
			new DailyReceiver().onReceive(app, null);
			assertEquals(expected[i], posted(2468) == null ? null : tapped(2468).getStringExtra("extra_local_notification_action"));
		}
	}

	// The promo shows a day after the first launch; the keyboard reminder action shows its sheet without a leave button;
	// an app_screen notification opens its screen, an unknown one nothing; the call-screen extra opens the carousel.
	@Test
	public void launchBranches() {
		launch(open);
		// On a first launch the promo dialog is not shown.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));
		controller.pause().stop().destroy();
		// Moving the last-shown time back two days (2 × 86,400,000 ms) makes the next launch show
		// the promo.
		prefs.edit().putLong("wave_promo_last_shown", System.currentTimeMillis() - 2 * 86400000L).commit();
		launch(open);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));
		controller.pause().stop().destroy();
		launchToMainScreen(new Intent(open).putExtra("extra_local_notification_action", "action_open_remind_kb_exit_popup"));
		assertTrue(log("Firebase").contains("Notification_Remind_Kb"));
		assertEquals(main.getString(R.string.screens_kb_get), shadowOf(dialog()).getMessage().toString());
		// The keyboard reminder sheet hides its leave button.
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		controller.pause().stop().destroy();
		WaveNotification n = new WaveNotification();
		n.action = "app_screen";
		n.screen = "more_themes";
		// The notification's screen and the call-screen extra are both handled in the same launch.
		launchToMainScreen(new Intent(open).putExtra("extra_notification_data", n).putExtra("extra_open_call_screen_themes", true));
		List<Intent> started = started();
		assertTrue(started.toString().contains("MoreThemesActivity") && started.toString().contains("CallscreensCarouselActivity"));
		controller.pause().stop().destroy();
		// An unknown screen opens nothing and shows no dialog.
		n.screen = "unknown";
		launchToMainScreen(new Intent(open).putExtra("extra_notification_data", n));
		assertFalse(started().toString().contains("MoreThemesActivity"));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));
	}
}
