/*
 * Exercises the PatiFriends singleton against Robolectric shadows: device facts, contacts, photos,
 * routing of activity results, location, outside intents, messaging, stored launch info, nickname
 * rules, album saving, permissions, the native bridge and closing the keyboard. Every test
 * launches ForestActivity, takes the singleton and clears the log. Game callbacks are read back
 * from log tag "game", so a stale entry would satisfy lastGameCall. Screens started for a result
 * are answered in order with answerNext, so each test must answer requests in the order they were
 * made.
 */
package com.mivivo.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.*;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.telephony.*;
import android.view.*;
import android.view.inputmethod.*;

import com.sydevo.forestbali4gsp.AppTest;
import com.sydevo.forestbali4gsp.R;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.EditTextEx;
import org.json.*;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

public class PatiFriendsTest extends AppTest
{
	private PatiFriends friends;

	@Before
	public void setUp()
	{
		launch(launcherIntent());
		// Fetched after launch, which binds the singleton to the new activity, as
		// ForestActivityTest checks with getMainActivity.
		friends = PatiFriends.getInstance();
		// Drops launch-time logs, so lastGameCall stays null until this test causes a call.
		ShadowLog.clear();
	}

	@Test
	public void deviceInfo() throws Exception
	{
		// Granted before any telephony value is read below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowAccountManager accounts = shadowOf(AccountManager.get(activity));
		accounts.addAccount(new Account("player", "com.other"));
		// Only a com.google account counts; with only another type present, the result is the
		// empty string, not null.
		assertEquals("", friends.getEmailAddress());
		accounts.addAccount(new Account("player@example.com", "com.google"));
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("dev-1");
		tm.setSimCountryIso("kr");
		tm.setNetworkOperatorName("Net");
		tm.setNetworkOperator("45005");
		tm.setSimOperatorName("Sim");
		tm.setSimOperator("45006");

		// The expected string shows the formats: "Android" plus the release, manufacturer/model,
		// and an empty phone number (two spaces before kr) because none was set.
		assertEquals("player@example.com Android" + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + "/" + Build.MODEL + " dev-1  kr Net 45005 Sim 45006 1.0 com.sydevo.forestbali4gsp",
				friends.getEmailAddress() + " " + friends.getOSVersion() + " " + friends.getDeviceModel() + " " + friends.getDeviceId() + " "
				+ friends.getPhoneNumber() + " " + friends.getSimCountry() + " " + friends.getNetworkOperatorName() + " " + friends.getNetworkOperator() + " "
				+ friends.getSimOperatorName() + " " + friends.getSimOperator() + " " + friends.getCurrentAppVersion() + " " + friends.getPackageName());
		// The path is empty unless storage is mounted, and it ends with a slash when it is.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", friends.getExternalStroagePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory() + "/", friends.getExternalStroagePath());
	}

	/**
	 * Wraps a MatrixCursor with the three columns the contact code reads, forwarding only column
	 * lookup, iteration, string reads and close.
	 */
	private static BaseCursor cursor(Object[]... rows)
	{
		final MatrixCursor m = new MatrixCursor(new String[] { "contact_id", "display_name", "data1" });
		for (Object[] row : rows)
			m.addRow(row);
		return new BaseCursor() {
			@Override public int getColumnIndex(String c) { return m.getColumnIndex(c); }
			@Override public boolean moveToNext() { return m.moveToNext(); }
			@Override public String getString(int i) { return m.getString(i); }
			@Override public void close() { m.close(); }
		};
	}

	@Test
	public void contactListMergesPhonesAndEmailsById() throws Exception
	{
		ShadowContentResolver cr = shadowOf(activity.getContentResolver());
		// Phones and emails come from two separate queries and are joined on contact_id.
		cr.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor(new Object[] { "1", "Kim", "010-1" }, new Object[] { "1", "Kim", "010-2" }));
		cr.setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, cursor(new Object[] { "1", "Kim", "kim@a.b" }, new Object[] { "2", "Lee", "lee@a.b" }));

		// Expected: Kim's two phones and one email merge into one entry, and Lee, who has only an
		// email, has no phone key at all; entry order is not fixed, hence the check by name.
		JSONArray list = new JSONArray(friends.getContactList());
		assertEquals(2, list.length());
		for (int i = 0; i < 2; i++) {
			JSONObject c = list.getJSONObject(i);
			if (c.getString("name").equals("Kim"))
				assertEquals("[\"010-1\",\"010-2\"] [\"kim@a.b\"]", c.get("phone") + " " + c.get("email"));
			else
				assertEquals("{\"name\":\"Lee\",\"email\":[\"lee@a.b\"]}", c.toString());
		}
	}

	@Test
	public void profilePhotoIsCroppedAndSaved() throws Exception
	{
		// Picking starts with ACTION_PICK; the returned data URI then becomes the input of a crop
		// request whose outputX is the requested width.
		friends.selectPhoto(64, 64);
		assertEquals(Intent.ACTION_PICK, answerNext(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1"))).getAction());
		Intent crop = shadow.peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP content://media/1 64", crop.getAction() + " " + crop.getDataString() + " " + crop.getIntExtra("outputX", 0));
		// The crop answer carries the bitmap in "data"; it must end up as a non-empty profile.jpg
		// in the files dir, with true sent to the game.
		answerNext(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(activity.getFilesDir(), "profile.jpg").length() > 0);
		assertEquals("OnSelectPhotoResult(77, true)", lastGameCall());

		// 찍은 사진은 자르기가 취소되어도 지운다.
		friends.takePhoto(32, 32);
		// After the camera returns OK, the crop request's data is the captured file, named with
		// the PatiFriendsTakeProfile prefix.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerNext(Activity.RESULT_OK, null).getAction());
		File taken = new File(shadow.peekNextStartedActivityForResult().intent.getData().getPath());
		assertTrue(taken.getName().startsWith("PatiFriendsTakeProfile"));
		// The host camera writes nothing, so the file is made by hand to show that it gets
		// deleted.
		taken.createNewFile();
		answerNext(Activity.RESULT_CANCELED, null);
		assertFalse(taken.exists());
		assertEquals("OnSelectPhotoResult(77, false)", lastGameCall());

		ShadowLog.clear();
		// Cancelling the pick ends the flow: no crop is started, and the game hears false.
		friends.selectPhoto(64, 64);
		answerNext(Activity.RESULT_CANCELED, null);
		assertNull(shadow.peekNextStartedActivityForResult());
		assertEquals("OnSelectPhotoResult(77, false)", lastGameCall());
	}

	@Test
	public void activityResultsRouteOnlyOwnCodes()
	{
		// Codes that are not PatiFriends' own return false and reach no game callback; the Google
		// Play achievement code is one of them.
		assertFalse(friends.filterActivityResult(PatiFriends.googlePlayAchievementActivityId, Activity.RESULT_OK, null));
		assertFalse(friends.filterActivityResult(5, Activity.RESULT_OK, null));
		assertNull(lastGameCall());
		// 잘린 사진이 없는 결과는 실패로 알린다.
		assertTrue(friends.filterActivityResult(1003, Activity.RESULT_OK, new Intent()));
		assertEquals("OnSelectPhotoResult(77, false)", lastGameCall());
		// Code 1006 is taken and answered through the permission callback, reporting true even for
		// a cancelled result.
		assertTrue(friends.filterActivityResult(1006, Activity.RESULT_CANCELED, null));
		assertEquals("OnRequestPermissionResult(77, true)", lastGameCall());
	}

	@Test
	public void locationAndReverseGeocoding() throws Exception
	{
		ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		double[] where = { 9, 9 };
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the result is false and the output array is left untouched, so
		// 9 stays.
		assertFalse(friends.getLocation(where));
		assertEquals(9, where[0], 0);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			boolean gps = p.equals(LocationManager.GPS_PROVIDER);
			Location fix = new Location(p);
			fix.setLatitude(gps ? 37.5 : 35.1);
			fix.setAccuracy(gps ? 5 : 50);
			lm.setProviderEnabled(p, true);
			lm.setLastKnownLocation(p, fix);
		}
		// With both on, the GPS fix (latitude 37.5, accuracy 5) is returned rather than the
		// network fix (35.1, accuracy 50).
		assertTrue(friends.getLocation(where));
		assertEquals(37.5, where[0], 0);

		Address seoul = new Address(Locale.ENGLISH);
		seoul.setLocality("Seoul");
		seoul.setCountryName("Korea");
		// The Geocoder shadow returns this list for any coordinates, including those of a Geocoder
		// built on a worker thread.
		HostShadows.GeocoderShadow.addresses = Arrays.asList(seoul);
		friends.revGeoCoding(3, 37.5, 127.0);
		// The result comes from another thread and is awaited; locality and country are joined
		// with ", " after request id 3.
		assertEquals("OnRevGeoCodingResult(77, 3, Seoul, Korea)", awaitGameCall());
		HostShadows.GeocoderShadow.addresses = Arrays.asList();
		friends.revGeoCoding(4, 0, 0);
		// With no address, the game gets the text null next to request id 4.
		assertEquals("OnRevGeoCodingResult(77, 4, null)", awaitGameCall());
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, for a call made on another thread, then
	 * clears the log so the next wait cannot see it; returns null on timeout.
	 */
	private static String awaitGameCall() throws InterruptedException
	{
		for (int i = 0; i < 100 && lastGameCall() == null; i++)
			Thread.sleep(50);
		String call = lastGameCall();
		ShadowLog.clear();
		return call;
	}

	@Test
	public void webPageEmailAndOtherApps()
	{
		friends.startWebPage("https://example.com/");
		// The URL becomes the data of the started view intent.
		assertEquals("https://example.com/", shadow.getNextStartedActivity().getDataString());
		friends.sendEmail("a@b.c", "S", "T");
		// The mail intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
		Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@b.c S T", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

		assertFalse(friends.isApplicationInstalled("no.such.app"));
		// Launching an uninstalled package starts nothing and does not throw.
		friends.launchAnotherApplication("no.such.app");
		assertNull(shadow.getNextStartedActivity());
		assertTrue(friends.isApplicationInstalled(activity.getPackageName()));
		friends.launchAnotherApplication(activity.getPackageName());
		// The app's own package resolves to its launcher activity.
		assertEquals("com.sydevo.forestbali4gsp.ForestActivity", shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keepScreenOnAndClear()
	{
		friends.setKeepScreenOn();
		// Only the FLAG_KEEP_SCREEN_ON bit is checked; clearing must leave that bit at zero.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		friends.clearKeepScreenOn();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void smsAndMms() throws Exception
	{
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// SMS is available with the SIM ready and unavailable with it absent.
		assertFalse(friends.getSMSAvailability());
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(friends.getSMSAvailability());

		friends.sendSMS("010-1", "hello");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("010-1 hello", sms.getDestinationAddress() + " " + sms.getText());
		// Sending the sent PendingIntent with RESULT_OK and idling delivers it to a receiver that
		// reports true to the game.
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
		idle();
		assertEquals("OnSendSMSResult(77, true)", lastGameCall());

		// MMS opens a screen with the body in sms_body; a cancelled return reports false.
		assertTrue(friends.sendMMS("010-1", "subj", "body", "content://media/2"));
		assertEquals("body", answerNext(Activity.RESULT_CANCELED, null).getStringExtra("sms_body"));
		assertEquals("OnSendMMSResult(77, false)", lastGameCall());
	}

	@Test
	public void launchInfoStore() throws Exception
	{
		// Empty string, not null, when nothing is stored.
		assertEquals("", friends.getLaunchInfo());
		friends.setLaunchInfo(new JSONObject("{\"url\":\"x\"}"));
		assertEquals("{\"url\":\"x\"}", friends.getLaunchInfo());
		friends.removeLaunchInfo();
		assertEquals("", friends.getLaunchInfo());
	}

	@Test
	public void nicknameWeightsAndBounds()
	{
		String[] names = { "", "ab", "a1B", "가나", "abcdefghi", "abcdefghij", "가나다라마바", "가나다라마바사", "ab_c", "ㄱㄴㄷ" };
		StringBuilder results = new StringBuilder();
		for (String name : names)
			results.append(friends.checkNicknameValidity(name)).append(',');
		// Traced from the cases: "ab" is short but "a1B" and "가나" pass, so two Hangul syllables
		// are enough where two Latin letters are not; the upper bound lies between 9 and 10 Latin
		// letters and between 6 and 7 syllables; "_" and bare jamo are invalid.
		assertEquals("nickname short,nickname short,ok,ok,ok,nickname long,ok,nickname long,invalid nickname,invalid nickname,", results.toString());
	}

	@Test
	public void addImageToAlbum() throws Exception
	{
		// The album shadow throws for a missing file, and the call reports false.
		assertFalse(friends.addImageToAlbum("/no/such/image.png"));
		File image = new File(activity.getFilesDir(), "shot.png");
		image.createNewFile();
		assertTrue(friends.addImageToAlbum(image.getPath()));
		// The image is inserted with the name "Forest" and an empty description.
		assertEquals(image.getPath() + "|Forest|", HostShadows.AlbumShadow.inserted);
	}

	@Test
	public void permissions()
	{
		assertFalse(friends.IsPermissionGranted(Manifest.permission.READ_CONTACTS));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		assertTrue(friends.IsPermissionGranted(Manifest.permission.READ_CONTACTS));
		assertFalse(friends.ShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
		assertTrue(friends.ShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS));

		friends.RequestPermission(Manifest.permission.SEND_SMS);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);
		// The request code recorded by the shadow is reused to deliver a denial and then a grant;
		// each result reaches the game.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("OnRequestPermissionResult(77, false)", lastGameCall());
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("OnRequestPermissionResult(77, true)", lastGameCall());
		// 대화상자를 닫아 빈 배열이 오면 거부로 본다.
		activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		assertEquals("OnRequestPermissionResult(77, false)", lastGameCall());

		ShadowLog.clear();
		// Opens app details settings for "package:" plus the name; even a cancelled return reports
		// true.
		friends.ShowManagePackage(activity.getPackageName());
		Intent settings = answerNext(Activity.RESULT_CANCELED, null);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.sydevo.forestbali4gsp", settings.getAction() + " " + settings.getDataString());
		assertEquals("OnManagePermissionResult(77, true)", lastGameCall());
	}

	@Test
	public void nativeBridgeHandsEachResultToTheGame()
	{
		// Building a bridge makes it PatiFriends' interface object in place of the one made at
		// launch with 77, so every call below logs with 123456789012.
		PatiFriendsInterfaceForCpp bridge = new PatiFriendsInterfaceForCpp(123456789012L);
		assertSame(bridge, friends.getInterfaceObj());
		bridge.onSelectPhotoResult(true);
		bridge.onSendSMSResult(false);
		bridge.onSendMMSResult(true);
		bridge.onRevGeoCodingResult(7, "Busan, Korea");
		bridge.onRemoteNotificationReceived("{\"msg\":\"안녕\"}");
		bridge.onRequestPermissionResult(false);
		bridge.onManagePermissionResult(true);
		bridge.onGooglePlayConnected(true, false);
		bridge.onFacebookAppInviteResult(2, null);
		// Each call is logged under "game", in order, as the pointer followed by the arguments
		// joined with ", "; a null string appears as null.
		assertEquals(("OnSelectPhotoResult(P, true)|OnSendSMSResult(P, false)|OnSendMMSResult(P, true)|OnRevGeoCodingResult(P, 7, Busan, Korea)"
				+ "|OnRemoteNotificationReceived(P, {\"msg\":\"안녕\"})|OnRequestPermissionResult(P, false)|OnManagePermissionResult(P, true)"
				+ "|OnGooglePlayConnected(P, true, false)|OnFacebookAppInviteResult(P, 2, null)").replace("(P", "(123456789012"), String.join("|", logs("game")));
	}

	@Test
	public void textFieldClosesKeyboardOnBackEnterOrDone()
	{
		EditTextEx field = (EditTextEx) activity.findViewById(R.id.textField);
		View glView = activity.findViewById(R.id.test_demo_gl_surfaceview);
		field.setVisibility(View.VISIBLE);
		field.requestFocus();
		// A plain key is not consumed before the IME, and the field stays visible.
		assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(View.VISIBLE, field.getVisibility());
		// Back is consumed, hides the field, returns focus to the GL view and logs a single
		// keyboard-closed call there.
		assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, field.getVisibility());
		assertTrue(glView.hasFocus());
		assertEquals(Arrays.asList("handleKeyboardClosed()"), logs("Cocos2dxGLSurfaceView"));

		field.setVisibility(View.VISIBLE);
		// Enter closes as well, the second close log.
		assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		field.setVisibility(View.VISIBLE);
		// NEXT leaves the field open; only DONE closes it, which is the third close log.
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals(View.VISIBLE, field.getVisibility());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, field.getVisibility());
		assertEquals(3, logs("Cocos2dxGLSurfaceView").size());
		// 입력기가 활성이어도 닫기를 요청한다.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// ImeShadow reports the IME active only while the soft input is visible, so showing it
		// sets up the active case.
		imm.showSoftInput(field, 0);
		assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
