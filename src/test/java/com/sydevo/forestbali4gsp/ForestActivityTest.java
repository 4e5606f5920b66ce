/*
 * Checks how ForestActivity wires itself up: views, the platform singleton, the foreground flag,
 * launch info taken from intent data, app links, invite results and Google Play Games sign-in.
 * Tests launch their own activity, some of them several times to act as restarts, and read results
 * from log tags such as "game", "Pati" and "Games". Connection callbacks are called directly on
 * the activity, and sign-in resolution is followed through onActivityResult with request code
 * 9001.
 */
package com.sydevo.forestbali4gsp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.mivivo.platform.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.*;

import org.cocos2dx.lib.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class ForestActivityTest extends AppTest
{
	@Test
	public void launchBringsUpViewsSdkAndLaunchInfo()
	{
		// Both the data URI and the notificationContent extra are passed on together as launch
		// info.
		Intent intent = launcherIntent().setData(Uri.parse("forest://open?x=1")).putExtra("notificationContent", "{\"msg\":\"hi\"}");
		launch(intent);
		assertTrue(activity.findViewById(R.id.test_demo_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.textField) instanceof EditTextEx);
		assertSame(activity, PatiFriends.getInstance().getMainActivity());
		assertTrue(PatiService.getIsMainActivityForeground());
		assertTrue(logs("Pati").contains("setLaunchInfo(forest://open?x=1, {\"msg\":\"hi\"})"));
		// A connectivity broadcast reaches a receiver set up by the activity, which logs exactly
		// once.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, logs("ConnectivityReceiver").size());

		// A new intent updates launch info while the same activity keeps running.
		controller.newIntent(new Intent(intent).setData(Uri.parse("forest://other")).putExtra("notificationContent", "n2"));
		assertTrue(logs("Pati").contains("setLaunchInfo(forest://other, n2)"));
		// Stopping clears the foreground flag; destroying stops all sound effects.
		controller.pause().stop();
		assertFalse(PatiService.getIsMainActivityForeground());
		controller.destroy();
		assertTrue(logs("Cocos2dxActivity").contains("stopAllEffects()"));
	}

	@Test
	public void facebookAppLinkIsSavedOnce() throws Exception
	{
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fblink.dat");
		// The file lives in the files dir across launches, so it is deleted first; a launch
		// without link data must not create it.
		saved.delete();
		launch(launcherIntent());
		assertFalse(saved.exists());
		// Two launches with different target URLs leave only the first saved; the second does not
		// overwrite it.
		for (String url : new String[] { "https://a/1", "https://a/2" }) {
			Bundle link = new Bundle();
			link.putString("target_url", url);
			launch(launcherIntent().putExtra("al_applink_data", link));
		}
		assertEquals("https://a/1", new String(Files.readAllBytes(saved.toPath())));
		// 링크가 없을 때만 지연 링크를 묻는다.
		assertEquals(1, logs("AppLinkData").size());
	}

	@Test
	public void facebookAppInviteResultsReachGame() throws Exception
	{
		launch(launcherIntent());
		PatiFriends friends = PatiFriends.getInstance();
		// Starts the invite; the empty preview URL reaches the request as null, as the check below
		// shows.
		assertTrue(friends.facebookAppInvite("https://app/link", ""));
		// The result extras cover a string, a null, an int, an int array, a string list, a
		// serializable and a nested Bundle.
		Bundle answer = new Bundle();
		answer.putString("s", "x");
		answer.putString("n", null);
		answer.putInt("i", 3);
		answer.putIntArray("a", new int[] { 1, 2 });
		answer.putStringArrayList("l", new ArrayList<String>(Arrays.asList("p")));
		answer.putSerializable("d", new BigDecimal("1.5"));
		answer.putBundle("b", new Bundle());
		Intent request = answerNext(Activity.RESULT_OK, new Intent().putExtras(answer));
		assertEquals("https://app/link null", request.getStringExtra("app_link_url") + " " + request.getStringExtra("preview_image_url"));
		// RESULT_OK becomes code 1 with the extras as JSON: null stays null, arrays and lists
		// become JSON arrays, the BigDecimal becomes 1.5, and the nested Bundle is dropped.
		JSONObject got = new JSONObject(lastGameCall().replaceAll("^OnFacebookAppInviteResult\\(77, 1, (.*)\\)$", "$1"));
		assertEquals("x null 3 [1,2] [\"p\"] 1.5 false", got.get("s") + " " + got.get("n") + " " + got.get("i") + " " + got.get("a") + " "
				+ got.get("l") + " " + got.get("d") + " " + got.has("b"));

		friends.facebookAppInvite("https://app/link", "https://img");
		assertEquals("https://img", answerNext(Activity.RESULT_CANCELED, null).getStringExtra("preview_image_url"));
		// Cancelled with no data reports 2 and null.
		assertEquals("OnFacebookAppInviteResult(77, 2, null)", lastGameCall());
		friends.facebookAppInvite("https://app/link", null);
		answerNext(Activity.RESULT_CANCELED, new Intent().putExtra("error_message", "boom"));
		// Cancelled with an error_message reports -1 and that message.
		assertEquals("OnFacebookAppInviteResult(77, -1, boom)", lastGameCall());
	}

	@Test
	public void googlePlayGamesSignInAndAchievements()
	{
		launch(launcherIntent());
		PatiFriends f = PatiFriends.getInstance();
		// Before connecting, every one of these calls reports false.
		assertFalse(f.isGooglePlayServicesConnected() || f.googlePlayServicesDisplayAchievements() || f.googlePlayServicesDisplayQuests()
				|| f.googlePlayServicesAchievementsUnlock("a") || f.googlePlayServicesIncrementalAchievementsUnlock("b", 2) || f.googlePlayServicesProceedEvent("e", 3));
		// The first connect returns true and calls back after idling; a second returns false, yet
		// the game still hears "connected", so two identical callbacks arrive.
		assertTrue(f.connectGooglePlayServices());
		idle();
		assertFalse(f.connectGooglePlayServices());
		assertEquals(Arrays.asList("OnGooglePlayConnected(77, true, false)", "OnGooglePlayConnected(77, true, false)"), logs("game"));
		assertTrue(f.googlePlayServicesDisplayAchievements() && f.googlePlayServicesDisplayQuests());
		// Achievements and quests open with request codes 10001 and 10002, in that order.
		assertEquals(10001, shadow.getNextStartedActivityForResult().requestCode);
		assertEquals(10002, shadow.getNextStartedActivityForResult().requestCode);
		assertTrue(f.googlePlayServicesAchievementsUnlock("a") && f.googlePlayServicesIncrementalAchievementsUnlock("b", 2) && f.googlePlayServicesProceedEvent("e", 3));
		assertEquals(Arrays.asList("unlock(a)", "increment(b, 2)", "event(e, 3)"), logs("Games"));
		// A suspended connection reports not connected, with the second flag true.
		activity.onConnectionSuspended(1);
		assertEquals("OnGooglePlayConnected(77, false, true)", lastGameCall());
	}

	private String dialogMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void connectionFailureResolvesOneAtATime()
	{
		launch(launcherIntent());
		// A result carrying a PendingIntent can be resolved, so it is started for result with code
		// 9001.
		ConnectionResult failure = new ConnectionResult(PendingIntent.getActivity(activity, 0, new Intent("signin"), 0));
		activity.onConnectionFailed(failure);
		ShadowActivity.IntentSenderRequest first = shadow.getLastIntentSenderRequest();
		assertEquals(9001, first.requestCode);
		// A second failure during resolution is ignored and starts nothing new.
		activity.onConnectionFailed(failure);
		assertSame(first, shadow.getLastIntentSenderRequest());

		// A cancelled sign-in shows signin_failure, reports false, false, and ends the resolution
		// so that the next failure starts a fresh one.
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.signin_failure), dialogMessage());
		assertEquals("OnGooglePlayConnected(77, false, false)", lastGameCall());
		activity.onConnectionFailed(failure);
		assertNotSame(first, shadow.getLastIntentSenderRequest());
		// RESULT_OK on 9001 leads to a connected callback once the looper is idled.
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		idle();
		assertEquals("OnGooglePlayConnected(77, true, false)", lastGameCall());

		// 해결할 수 없는 실패는 오류를 보여 주고, 다음 실패를 다시 받는다.
		ConnectionResult hopeless = new ConnectionResult(null);
		activity.onConnectionFailed(hopeless);
		assertEquals(activity.getString(R.string.signin_other_error), dialogMessage());
		// The dialog shadow is reset so that a non-null dialog afterwards must come from the
		// second failure.
		ShadowAlertDialog.reset();
		activity.onConnectionFailed(hopeless);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
