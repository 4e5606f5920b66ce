/*
 * Drives local notifications, server pushes and background-task notices through to the shadow
 * NotificationManager. Each test either schedules through PatiFriends, which sets an alarm, or
 * posts straight through AlarmReceiver. Scheduled alarms are then fired by hand and the main
 * looper is drained before the posted notification is read back by id. Whether ForestActivity is
 * in front decides what gets posted, so tests that need background behaviour pause and stop the
 * controller first. setUp launches a fresh activity before every test.
 */
package com.mivivo.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sydevo.forestbali4gsp.AppTest;
import com.sydevo.forestbali4gsp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class NotificationTest extends AppTest
{
	/**
	 * Application context; post hands this same context to AlarmReceiver, so its notifications
	 * land in the shadow manager captured below.
	 */
	private Context context = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void setUp()
	{
		// Leaves ForestActivity resumed in front, with the bridge built on callback pointer 77;
		// that is why game calls here read "Name(77, ...)".
		launch(launcherIntent());
	}

	/**
	 * Fires every alarm scheduled so far, then idles the main looper so that work queued by the
	 * firing has run before a test inspects notifications.
	 */
	private void fireAll()
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		idle();
	}

	/**
	 * Null when nothing was posted under that id, or when it was cancelled.
	 */
	private Notification posted(int id)
	{
		return notifications.getNotification(id);
	}

	/**
	 * String.valueOf turns a missing extra into the text "null" instead of throwing, so a missing
	 * field shows up as a failed string comparison.
	 */
	private static String extra(Notification n, String key)
	{
		return String.valueOf(n.extras.get(key));
	}

	/**
	 * Posts at once without an alarm; the boolean result says whether the contents were accepted.
	 */
	private boolean post(String contents)
	{
		return AlarmReceiver.createLocalNotification(context, contents, false);
	}

	@Test
	public void localNotificationIsScheduledAndPostedWhenInBackground() throws Exception
	{
		// Stopping clears the foreground flag, so this plain notification, which lacks
		// forcedLocalNotification, is allowed to post.
		controller.pause().stop();
		long before = System.currentTimeMillis();
		// The contents are single-quoted JSON and the delay is in seconds, so 60 must put the
		// trigger at least 60000 ms past the time taken just before.
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'M','cmsg':'C','sound':'sound/sfx_77.mp3','notiId':42}", 60);

		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= before + 60000);
		// Scheduling increments a serial number stored under LocalNotiSN in the PatiPlatform
		// preferences and kept equal to the instance field.
		int serial = context.getSharedPreferences("PatiPlatform", Context.MODE_PRIVATE).getInt("LocalNotiSN", 0);
		assertTrue(serial > 0 && serial == PatiFriends.getInstance().mLocalNotiSN);

		fireAll();
		Notification n = posted(42);
		// The title comes from title, the content text from cmsg and the ticker from msg, which
		// gives "T C M".
		assertEquals("T C M", extra(n, Notification.EXTRA_TITLE) + " " + extra(n, Notification.EXTRA_TEXT) + " " + n.tickerText);
		// "sound/sfx_77.mp3" has to come out as the raw resource sfx_77 inside the app package.
		assertEquals("android.resource://com.sydevo.forestbali4gsp/" + R.raw.sfx_77, n.sound.toString());
		// Tapping the notification opens ForestActivity with the original contents in the
		// notificationContent extra, so notiId 42 survives the round trip.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.sydevo.forestbali4gsp.ForestActivity", open.getComponent().getClassName());
		assertEquals(42, new JSONObject(open.getStringExtra("notificationContent")).getInt("notiId"));
	}

	@Test
	public void inFrontOnlyForcedNotificationIsPosted()
	{
		// The activity is still in front here; even with delay 0 the notification goes through the
		// alarm, and only the one with forcedLocalNotification true gets posted.
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'plain','notiId':1}", 0);
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'forced','notiId':2,'forcedLocalNotification':true}", 0);
		fireAll();
		assertNull(posted(1));
		assertEquals("forced", extra(posted(2), Notification.EXTRA_TEXT));
	}

	@Test
	public void invalidContentsPostNothing()
	{
		// These are refused in turn: no title, no msg, and an unknown key; none of them may leave
		// a notification.
		assertFalse(post("{'msg':'M'}"));
		assertFalse(post("{'title':'T'}"));
		assertFalse(post("{'title':'T','msg':'M','unregistered':1}"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void styleChoiceAndFallbacks()
	{
		// With style 2 and no bigText, the big text falls back to msg and the big title to title,
		// and bigSummary becomes the summary, giving "M T S".
		post("{'title':'T','msg':'M','notiId':2,'styleType':2,'bigSummary':'S'}");
		assertEquals("android.app.Notification$BigTextStyle M T S", extra(posted(2), Notification.EXTRA_TEMPLATE) + " "
				+ extra(posted(2), Notification.EXTRA_BIG_TEXT) + " " + extra(posted(2), Notification.EXTRA_TITLE_BIG) + " " + extra(posted(2), Notification.EXTRA_SUMMARY_TEXT));
		// 그림이 없는 3 은 2 가 된다. 범위 밖의 값은 1 이다.
		post("{'title':'T','msg':'M','notiId':3,'styleType':3,'bigText':'B'}");
		// Here bigText is given, so it replaces msg as the big text.
		assertEquals("android.app.Notification$BigTextStyle B", extra(posted(3), Notification.EXTRA_TEMPLATE) + " " + extra(posted(3), Notification.EXTRA_BIG_TEXT));
		// With bigPicture present, style 3 gives the picture template, even though the test never
		// creates the file at that path.
		post("{'title':'T','msg':'M','notiId':4,'styleType':3,'bigPicture':'/sdcard/big.png'}");
		assertEquals("android.app.Notification$BigPictureStyle", extra(posted(4), Notification.EXTRA_TEMPLATE));
		// Out-of-range 9 becomes 1, the inbox style; the post is made twice so that more than one
		// line is stacked, since the clearInbox case below shows that a single line gets no
		// template.
		post("{'title':'T','msg':'M','notiId':5,'styleType':9}");
		post("{'title':'T','msg':'M','notiId':5,'styleType':9}");
		assertEquals("android.app.Notification$InboxStyle", extra(posted(5), Notification.EXTRA_TEMPLATE));
	}

	@Test
	public void stackedLinesCountAndClearInbox()
	{
		// Earlier stacked lines are cleared so that the count below starts from zero.
		AlarmReceiver.clearPushLines(context);
		// Seven posts without a notiId, all stacked under AlarmReceiver.NOTIFICATION_ID.
		for (int i = 1; i <= 7; i++)
			post("{'title':'T','msg':'m" + i + "'}");
		Notification n = posted(AlarmReceiver.NOTIFICATION_ID);
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		// Worked numbers: of 7 lines, 5 are shown newest first (m7 down to m3), number holds the
		// full 7, and the summary counts the 7 - 5 = 2 hidden lines as "+2 more".
		assertEquals("5 m7 m3 7 +2 more", lines.length + " " + lines[0] + " " + lines[4] + " " + n.number + " " + extra(n, Notification.EXTRA_SUMMARY_TEXT));
		// clearInbox 는 줄을 처음부터 다시 쌓는다: 한 줄이면 스타일이 없다.
		post("{'title':'T','msg':'new','clearInbox':true}");
		assertNull(posted(AlarmReceiver.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEMPLATE));
	}

	@Test
	public void screenWakesUnlessDontWake()
	{
		controller.pause().stop();
		// The screen is set off and the activity is sent to the background, so a post would have
		// reason to wake the device.
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// Drops wake locks left by earlier code so that getLatestWakeLock reflects only this test.
		ShadowPowerManager.clearWakeLocks();
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'M','dontWake':true}", 0);
		fireAll();
		// With dontWake true, no wake lock is taken at all.
		assertNull(ShadowPowerManager.getLatestWakeLock());
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'M'}", 0);
		fireAll();
		// Without dontWake, a wake lock is acquired and is still held right after the post.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void removeAllCancelsNotificationsAndAlarmsAcrossRestart()
	{
		// One alarm 100 seconds out and one notification already shown, both made before the
		// restart.
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'a'}", 100);
		post("{'title':'T','msg':'M'}");
		// 재시작: 새 PatiFriends 도 앞의 일련번호로 알람을 찾는다.
		launch(launcherIntent());
		PatiFriends.getInstance().pubLocalNoti("{'title':'T','msg':'b'}", 100);
		// Two alarms are pending: the one from before the restart and this one.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Removal has to reach the alarm set by the earlier instance as well as the posted
		// notification.
		PatiFriends.getInstance().removeAllLocalNoti();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, notifications.size());
	}

	/**
	 * Sends a broadcast with the C2DM receive action, limited to the app's own package, then idles
	 * so that the receiver's work finishes.
	 */
	private void push(Intent intent)
	{
		context.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()));
		idle();
	}

	@Test
	public void serverPushBecomesNotificationAndReachesGame() throws Exception
	{
		// While in front, the shown title is "Forest" rather than the "t" extra.
		push(new Intent().putExtra("title", "t").putExtra("msg", "Hello").putExtra("is_promo", true).putExtra("count", 3));
		assertEquals("Forest", extra(posted(AlarmReceiver.NOTIFICATION_ID), Notification.EXTRA_TITLE));
		// The game gets the extras as JSON through OnRemoteNotificationReceived; the regex strips
		// the call wrapper. The count extra is not passed on.
		String sent = lastGameCall().replaceAll("^OnRemoteNotificationReceived\\(77, (.*)\\)$", "$1");
		assertEquals("Hello", new JSONObject(sent).getString("msg"));
		assertFalse(new JSONObject(sent).has("count"));
		// is_promo causes a second broadcast (index 0 is the push itself) with action
		// PatiPromoPushArrived, carrying the same JSON the game received.
		Intent promo = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
		assertEquals("PatiPromoPushArrived " + sent, promo.getAction() + " " + promo.getStringExtra("PatiPromoPush"));

		controller.pause().stop();
		// The log is cleared so that a null lastGameCall proves the background push reached no
		// game call.
		ShadowLog.clear();
		push(new Intent().putExtra("title", "t").putExtra("msg", "Bye").putExtra("svrtitle", "Server"));
		// In the background, svrtitle becomes the title.
		assertEquals("Server", extra(posted(AlarmReceiver.NOTIFICATION_ID), Notification.EXTRA_TITLE));
		assertNull(lastGameCall());

		// A registration_id push only logs the id under tag Pati.
		push(new Intent().putExtra("registration_id", "reg-1"));
		assertTrue(logs("Pati").contains("registration id: reg-1"));
	}

	@Test
	public void backgroundTaskHoldsWakeLockAndNotifiesWhenInBackground()
	{
		PatiFriends friends = PatiFriends.getInstance();
		// Ending when nothing was begun schedules nothing, even with true.
		friends.endBackgroundTask(true);
		assertEquals(0, alarms.getScheduledAlarms().size());

		friends.beginBackgroundTask();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// A second begin keeps the lock that is already held instead of taking a new one.
		friends.beginBackgroundTask();
		assertTrue(lock == ShadowPowerManager.getLatestWakeLock() && lock.isHeld());
		controller.pause().stop();
		// Ending with false in the background releases the lock and schedules a notice whose text
		// is the download_failed string.
		friends.endBackgroundTask(false);
		assertFalse(lock.isHeld());
		fireAll();
		assertEquals(context.getString(R.string.download_failed), extra(posted(AlarmReceiver.NOTIFICATION_ID), Notification.EXTRA_TEXT));
	}
}
