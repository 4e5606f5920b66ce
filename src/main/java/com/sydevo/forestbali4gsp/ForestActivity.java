/*
 * Hosts the Cocos2d-x game and ties the Pati SDK, Google Play Games, Facebook app links,
 * PartyTrack and IGAWorks into the Android lifecycle. onCreate sets the layout and starts every
 * SDK through prepareToStartApp. The resume, pause, stop and destroy callbacks then pass on to
 * Pati, the GL view, cookie syncing and the session trackers. Google sign-in results, connection
 * events and permission answers are reported to the PatiFriends interface object. The current
 * intent's launch URL and notification content reach Pati at startup and again on every new
 * intent.
 */
package com.sydevo.forestbali4gsp;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.CookieSyncManager;

import bolts.AppLinks;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.igaworks.IgawCommon;
import com.patigames.api.Pati;
import com.mivivo.platform.IgawHelper;
import com.mivivo.platform.PatiFriends;
import com.mivivo.platform.PatiService;

import it.partytrack.sdk.Track;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ConnectivityReceiver;

public class ForestActivity extends Cocos2dxActivity implements
	ActivityCompat.OnRequestPermissionsResultCallback,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "ForestActivity";

	/**
	 * Set to the newest instance in prepareToStartApp and static, so code without a reference can
	 * reach the running activity.
	 */
	protected static ForestActivity msActivity = null;

	/**
	 * Registered for connectivity-change broadcasts in prepareToStartApp.
	 */
	protected ConnectivityReceiver mConnectionReceiver = new ConnectivityReceiver();
	
	/**
	 * Built in prepareToStartApp but not connected there; in this class connect() is only called
	 * after a successful sign-in resolution.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Null until prepareToStartApp inflates the layout, which is why onResume and onPause check it
	 * first.
	 */
	private Cocos2dxGLSurfaceView mGLView;

	static {
		// Loaded once, in this order, when the class is initialised; the shared C++ runtime comes
		// first so the native libraries after it can link against it.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("patisdk");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		// The sensor-landscape constant exists only from API 9, so older devices keep the default
		// orientation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    	{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}

		super.onCreate(savedInstanceState);

		prepareToStartApp(savedInstanceState);
		
		// Sound starts only after the GL view and SDKs are set up.
		super.soundInit();
	}

	/**
	 * onNewIntent
	 */
	@Override
	protected void onNewIntent (final Intent intent) {
		super.onNewIntent(intent);
		// extractDataFromIntent reads getIntent(), so the stored intent must be replaced first or
		// the original launch data would be sent again.
		setIntent(intent);
		extractDataFromIntent();
	}

	/**
	 * onRestart
	 */
	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart()");

		super.onRestart();
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()");

		super.onStart();

		// PATISDK
		PatiService.setIsMainActivityForeground(true);

		// PATISDK
		CookieSyncManager.createInstance(this);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume(): hasWindowFocus() = " + hasWindowFocus());

		// Pati is told before super.onResume; the GL view resumes only if the layout has already
		// supplied it.
		Pati.getInstance().onResume();

		super.onResume();
		
		if (mGLView !=null)
		{
			mGLView.onResume();
		}

		// PATISDK
		CookieSyncManager.getInstance().startSync();

		// The IGAWorks session and Facebook activation started here are paired with endSession and
		// deactivateApp in onPause.
		IgawCommon.startSession(this);

		AppEventsLogger.activateApp(this);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause(): hasWindowFocus() = " + hasWindowFocus());

		// Teardown roughly mirrors onResume: Pati, cookie sync, GL view, framework, then the
		// trackers.
		Pati.getInstance().onPause();

		// PATISDK
		CookieSyncManager.getInstance().stopSync();

		if (mGLView != null) {
			mGLView.onPause();
		}

		super.onPause();

		IgawCommon.endSession();

		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pati adds its own entries to the same bundle after the framework has saved the view
		// state.
		Pati.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()");

		// PATISDK
		Pati.getInstance().onStop();

		// PATISDK
                PatiService.setIsMainActivityForeground(false);

		super.onStop();
	}

	/**
	 * On Destroy
	 */
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy()");

		Pati.getInstance().onDestroy();
                PatiService.setIsMainActivityForeground(false);

		// PATISDK
		if (PatiFriends.getInstance() != null)
                    PatiFriends.getInstance().destroy();

                Cocos2dxActivity.stopAllEffects();


		super.onDestroy();

		// Killing the process after super.onDestroy discards all static state, native libraries
		// and SDK singletons, so the next launch starts in a fresh process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Example: permissions {A, B} with results {GRANTED, DENIED} sets the flag at index 1, and
		// false is reported.
		boolean existDeniedPermission = false;
		// A dismissed dialog (null or empty arrays, or fewer results than permissions) counts as
		// denied.
		if (permissions == null || grantResults == null || grantResults.length == 0 || grantResults.length < permissions.length) {
			existDeniedPermission = true;
		} else {
			// The check above guarantees grantResults is at least as long as permissions, so
			// indexing by i stays in range.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					existDeniedPermission = true;
					break;
				}
			}
		}

		// true is reported only when every requested permission was granted.
		PatiFriends.getInstance().getInterfaceObj().onRequestPermissionResult(!existDeniedPermission);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// The flag stops a second resolution from starting while one is under way;
		// onActivityResult clears it when the RC_SIGN_IN result arrives.
		if (!mResolvingConnectionFailure) {
			// 오류 해결 중입니다.
			mResolvingConnectionFailure = true;

			// 현재 로그인을 시도하기 위해 여기서 수정하려는 사항이 있는지 확인합니다.
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
				// 오류가 해결되지 않은 경우입니다.
				mResolvingConnectionFailure = false;
			}
		}
	}

	// 성공적으로 연결되었습니다.
	@Override
	public void onConnected(@Nullable Bundle connectionHint) {
		// The interface gets (true, false) here, (false, true) on suspension and (false, false)
		// when sign-in resolution fails.
		PatiFriends.getInstance().getInterfaceObj().onGooglePlayConnected(true, false);
	}

	// 연결이 끊겼습니다.
	@Override
	public void onConnectionSuspended(int cause) {
		PatiFriends.getInstance().getInterfaceObj().onGooglePlayConnected(false, true);
	}

	// 로그인 오류 해결 결과를 처리합니다. 그 외의 결과는 SDK 에 전달합니다.
	// filterActivityResult 의 반환 값은 무시합니다.
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only results carrying the code given to resolveConnectionFailure come from the sign-in
		// flow.
		if (reqCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (resCode == RESULT_OK)
			{
				// After the user resolves the problem, the client retries; success arrives through
				// onConnected.
				mGoogleApiClient.connect();
			}
			else
			{
				BaseGameUtils.showActivityResultError(this, reqCode, resCode, R.string.signin_failure);
				PatiFriends.getInstance().getInterfaceObj().onGooglePlayConnected(false, false);
			}
		}
		else
		{
			// Every other request code goes to both Pati and PatiFriends, in that order.
			Pati.getInstance().onActivityResult(reqCode, resCode, data);
			PatiFriends.getInstance().filterActivityResult(reqCode, resCode, data);
		}

	}

	@Override
	public GLSurfaceView getGLSurfaceView() {
		// Looks up the same view that prepareToStartApp stores in mGLView.
		return findViewById(R.id.test_demo_gl_surfaceview);
	}

	/*
	 * Internal
	 */
	private static int RC_SIGN_IN = 9001;
	/**
	 * True from the start of a sign-in resolution until its RC_SIGN_IN result comes back.
	 */
	private boolean mResolvingConnectionFailure = false;

	/**
	 * Initialize SDKs
	 */
	private void prepareToStartApp(Bundle savedInstanceState) {
		Log.i(TAG, "prepareToStartApp()");

		msActivity = this;

		// Set Package Name
		String packageName = getApplication().getPackageName();
		// The package name and caches path go to Cocos2dxActivity before the layout and SDKs are
		// set up.
		super.setPackageName(packageName);
		super.setCachesPath();


		{
			// The layout must be set before findViewById can return the GL view and the text
			// field.
			setContentView(R.layout.game_demo);

			// GL-View
			mGLView = findViewById(R.id.test_demo_gl_surfaceview);

			// Edit-Text
			mGLView.setTextField(findViewById(R.id.textField));

		}


		// PatiSDK
		{
			// The instance is created first because each later Pati call goes through
			// getInstance().
			Pati.createInstance(this);
			Pati.getInstance().initSDK();
			Pati.getInstance().initFacebook(savedInstanceState);
			Pati.getInstance().initGooglePlus();

			// GoogleApiClient
			mGoogleApiClient =
					new GoogleApiClient.Builder(this, this, this)
							.addApi(Games.API, Games.GamesOptions.builder().build())
							.addScope(Games.SCOPE_GAMES)
							.build();

			// Facebook App Link
			{
				// 앱 이벤트 로깅 활성화
				AppEventsLogger.activateApp ( this );
				// Call Facebook App Links to check if this was launched via a Facebook link.
				Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
				// A link carried by the launching intent takes precedence; the deferred lookup
				// runs only when there is none.
				if (targetUrl != null) {
					Log.i(TAG, "App Link Target URL: " + targetUrl.toString());

					saveFacebookLink ( targetUrl.toString() );
				}
				else
				{
					// Fetch deferred app link data.
					AppLinkData.fetchDeferredAppLinkData(
							this,
							new AppLinkData.CompletionHandler() {
								// Runs when the SDK finishes fetching, possibly after startup;
								// saveFacebookLink still keeps only the first link saved.
								@Override
								public void onDeferredAppLinkDataFetched(
										AppLinkData appLinkData) {
									// Process app link data.
									if (appLinkData != null) {
										Uri targetUrl = appLinkData.getTargetUri();
										if (targetUrl != null) {
											Log.i(TAG, "Deferred App Link Target URL: " + targetUrl.toString());

											saveFacebookLink ( targetUrl.toString() );
										}
									}
								}
							});
				}
			}

			Pati.getInstance().gameLaunched();

			// PATISDK
			new PatiFriends(1, this, mGLView);


			// Launch data goes to Pati only after the SDK and PatiFriends exist.
			extractDataFromIntent();
		}

		IntentFilter aFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionReceiver, aFilter);

		// PartyTrack
		Track.start(this, AppSettings.PartyTrack_AppId, AppSettings.PartyTrack_AppKey);

		// IGAWorks
		IgawCommon.startApplication(this);

		// IgawHelper receives this activity as its context.
		IgawHelper.setContext(this);
	}

	// Stores the link only if no link has been saved yet.
	private void saveFacebookLink ( String strLink ) {
		// If the file opens, it already holds a link and nothing is written. Only
		// FileNotFoundException leads to a write, so the first link ever saved wins and later ones
		// are dropped.
		try {
			FileInputStream fin = openFileInput("fblink.dat");
			fin.close();
		} catch (FileNotFoundException e) {
			try {
				FileOutputStream fos = openFileOutput("fblink.dat", MODE_PRIVATE);
				// getBytes() uses the platform default charset.
				fos.write(strLink.getBytes());
				fos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * extract data from intent
	 */
	private void extractDataFromIntent() {
		Intent i = getIntent();
		// launchURL is null when the intent carries no data URI.
		String launchURL = i.getDataString();

		String noti = "";
		Bundle extras = i.getExtras();
		// noti keeps its initial value when there are no extras or no notificationContent key.
		if (extras != null) {
			if (extras.containsKey("notificationContent"))
				noti = extras.getString("notificationContent");
		}

		Pati.getInstance().setLaunchInfo(launchURL, noti);
	}

	//////////////////////////////////////////////////////////////////////////
	public GoogleApiClient getGoogleApiClient()
	{
		// Null if called before onCreate has built the client.
		return mGoogleApiClient;
	}

	public boolean getGoogleSignedIn()
	{
		// False both before the client exists and while it is not connected.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}
}
