/*
 * Exposes Android device services to the host ForestActivity: device and SIM details, contacts,
 * location, photos, SMS, MMS and email, alarm-based local notifications, wake locks, permissions,
 * Facebook invites and Google Play Games. Requests come in through public methods. Results that
 * arrive later go back out through the PatiFriendsInterface object, so setInterfaceObj must run
 * before any method that reports through it. These later results include activity results, SMS
 * broadcasts, geocoding and Facebook callbacks. The host activity must forward its activity
 * results to filterActivityResult, which drives the pick-or-capture, crop and save sequence for
 * photos. Local notification serial numbers are kept in shared preferences so alarms scheduled in
 * an earlier run can still be cancelled.
 */
package com.mivivo.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.patigames.api.Pati;
import com.sydevo.forestbali4gsp.ForestActivity;
import com.sydevo.forestbali4gsp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatiFriends
{
	/**
	 * Request codes passed to startActivityForResult and requestPermissions; filterActivityResult
	 * matches incoming results against them.
	 */
	private static final int REQUEST_SELECT_PHOTO = 1001;
	private static final int REQUEST_TAKE_PHOTO = 1002;
	private static final int REQUEST_CROP_IMAGE = 1003;
	private static final int REQUEST_PURCHASE_ITEM = 1004;
	private static final int REQUEST_SEND_MMS = 1005;
	private static final int REQUEST_PERMISSION = 1006;
	private static final int REQUEST_MANAGEPACKAGE = 1007;

	protected PatiFriendsInterface mInterfaceObj;
	protected ForestActivity mMainActivity;
	protected GLSurfaceView mGlView;
	protected SharedPreferences mPreferences;
	/**
	 * Serial of the last local-notification alarm already cancelled; with mLocalNotiSN it bounds
	 * the alarms removeAllLocalNoti must cancel, and it never passes mLocalNotiSN.
	 */
	protected int mLastLocalNotiSN = 0;
	/**
	 * Serial of the most recently scheduled alarm, also used as its PendingIntent request code;
	 * persisted under "LocalNotiSN" so numbering continues across runs.
	 */
	protected int mLocalNotiSN = 0;
	protected int mGameCode;

	/**
	 * Set by each constructor call, so getInstance returns the most recently built object, or null
	 * before any is built.
	 */
	protected static PatiFriends msInstance;

    /**
     * Camera output file from takePhoto; deleted once the crop result comes back.
     */
    private File mTakePhotoFile;
	/**
	 * Target crop size kept between selectPhoto or takePhoto and the cropPhoto call made later
	 * from filterActivityResult.
	 */
	private int mCropWidth, mCropHeight;
	/**
	 * Non-null only between beginBackgroundTask and endBackgroundTask.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Incremented on each sendSMS so every send gets a distinct broadcast action.
	 */
	private int mSmsSerial;
	/**
	 * Launch payload held until removeLaunchInfo; null means there is none.
	 */
	protected JSONObject intentData;

	public void destroy()
	{
	}

	public PatiFriendsInterface getInterfaceObj()
	{
		return mInterfaceObj;
	}

	public void setInterfaceObj(PatiFriendsInterface _interfaceObj)
	{
		mInterfaceObj = _interfaceObj;
	}
	
	public static PatiFriends getInstance()
	{
		return msInstance;
	}
	
	public PatiFriends(int _gameCode, ForestActivity _mainActivity, GLSurfaceView _glView) 
	{
        Log.i("forest", "PatiFriends()");
        
		mGameCode = _gameCode;
		mMainActivity = _mainActivity;
		mGlView = _glView;

		// Restores both notification serials so removeAllLocalNoti can cancel alarms scheduled by
		// an earlier process.
		msInstance = this;
		mPreferences = _mainActivity.getSharedPreferences("PatiPlatform", Context.MODE_PRIVATE);
		mLastLocalNotiSN = mPreferences.getInt("LastLocalNotiSN", 0);
		mLocalNotiSN = mPreferences.getInt("LocalNotiSN", 0);

	}
	
	public String getPackageName()
	{
		return mMainActivity.getPackageName();
	}
	
	public Activity getMainActivity()
	{
		return mMainActivity;
	}

	public String getEmailAddress()
	{
		// Returns the first device account whose name is an email address, or "" when none match,
		// so callers never get null.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getMainActivity()
				.getApplicationContext()).getAccounts();
		for (Account account : accounts) {
			String name = account.name;
		    if (emailPattern.matcher(name).matches()) {
		        return name;
		    }
		}
		return "";
	}

	public String getOSVersion()
	{
		return "Android"+Build.VERSION.RELEASE;
	}

	public String getDeviceModel()
	{
		return Build.MANUFACTURER+"/"+Build.MODEL;
	}
	public String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public String getPhoneNumber()
	{
		 TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		 String s = tm.getLine1Number();
		 return s == null ? "" : s;
	}
	
	public String getSimCountry()
	{
		 TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getSimCountryIso();
	}
	
	public String getNetworkOperatorName()
	{
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	public String getNetworkOperator()
	{
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();	
	}
	
	public String getSimOperatorName()
	{
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();		
	}
	
	public String getSimOperator()
	{
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}
	
	public String getCurrentAppVersion() throws PackageManager.NameNotFoundException
	{
		Context mc = getMainActivity().getApplicationContext();
	    // NameNotFoundException goes to the caller instead of being turned into a default; flags 0
	    // asks only for basic package info.
	    PackageInfo pInfo = mc.getPackageManager().getPackageInfo(getPackageName(),	0);
	    return pInfo.versionName;
	}

	/**
	 * Builds a JSON array with one object per contact id, shaped like {"name":..., "phone":[...],
	 * "email":[...]}, by merging two passes over the contacts provider. For example, a contact
	 * with id 5, two numbers and one email yields one object with a two-element phone array and a
	 * one-element email array. A contact with only emails has no "phone" key. Array order follows
	 * HashMap order, so it is unspecified.
	 */
	public String getContactList()
	{
		ContentResolver cr = mMainActivity.getContentResolver();
		// Keyed by contact id so the phone pass and the email pass add to the same entry.
		HashMap<String,JSONObject> contacts = new HashMap<String,JSONObject>();
		// If a query fails, for instance without contacts read permission, the exception is
		// swallowed and that half is left out; the method still returns, at worst "[]".
		try
		{
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;   
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		    
		    String[] selectionArgs = null;
		    String sortOrder = null;
		 
		    Cursor people = cr.query(uri, projection, null, selectionArgs, sortOrder);
		    
		    int indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		    int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		    int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		    
		    while (people.moveToNext())
		    {
		        String id = people.getString(indexId);
		        String name = people.getString(indexName);
		        String number = people.getString(indexNumber);
		        
		        try
		        {
		        	JSONObject entry;
		        	// The display name comes from the first row seen for the id; later rows only
		        	// append numbers.
		        	if(contacts.containsKey(id))
		        		entry = contacts.get(id);
		        	else
		        	{
		        		entry = new JSONObject();
			    		entry.put("name", name);
			    		contacts.put(id, entry);
		        	}
		    		JSONArray phone;
		    		if(entry.has("phone"))
		    			phone = entry.getJSONArray("phone");
		    		else
		    		{
		    			phone = new JSONArray();
		    			entry.put("phone",phone);
		    		}
	    			// Duplicate numbers are not collapsed; each row appends one element.
	    			phone.put(number);
		        }
		        catch (Exception e)
		        {
				}
		    }
		    people.close(); 
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
		    Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		    String selection = null;
		    String[] selectionArgs = null;
		    String sortOrder = null;
		    
		    String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
		    		ContactsContract.Contacts.DISPLAY_NAME,	ContactsContract.CommonDataKinds.Email.DATA };
		    
		    Cursor people = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		    
		    int indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		    int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		    int indexEmail = people.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		    
		    while (people.moveToNext())
		    {
		        String id = people.getString(indexId);
		        String name = people.getString(indexName);
		        String email = people.getString(indexEmail);
		        
		        try
		        {
		        	JSONObject entry;
		        	// A contact first seen in this pass gets a new entry, so email-only contacts
		        	// are still listed.
		        	if(contacts.containsKey(id))
		        		entry = contacts.get(id);
		        	else
		        	{
		        		entry = new JSONObject();
			    		entry.put("name", name);
			    		contacts.put(id, entry);
		        	}
		    		JSONArray ema;
		    		if(entry.has("email"))
		    			ema = entry.getJSONArray("email");
		    		else
		    		{
		    			ema = new JSONArray();
		    			entry.put("email",ema);
		    		}
		    		ema.put(email);

		        }
		        catch (Exception e)
		        {
				}
		    }
		    people.close();
		}
		catch (Exception e)
		{
			
		}
		// Each JSONObject value becomes one array element.
		JSONArray jsonArray = new JSONArray(contacts.values());
		return jsonArray.toString();
	}

	public String getExternalStroagePath()
	{
		String status = Environment.getExternalStorageState();
		// Only MEDIA_REMOVED gives ""; other states such as unmounted still return the directory
		// path, with a trailing slash.
		if (status.equals(Environment.MEDIA_REMOVED))
			return "";
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Schedules an AlarmReceiver broadcast carrying contents after delay seconds; for example,
	 * delay 1.5 fires 1500 ms from now, and RTC_WAKEUP wakes the device if asleep.
	 */
	public void pubLocalNoti(String contents, double delay)
	{
		Context mc = getMainActivity().getApplicationContext();
		Intent myIntent = new Intent(mc, AlarmReceiver.class);

		myIntent.putExtra(AlarmReceiver.ALARM_CONTENTS, contents);

		// Each alarm needs a fresh request code. With an equal intent and the same code,
		// getBroadcast would hand back the existing PendingIntent with its old extras, and set
		// would replace the earlier alarm.
		mLocalNotiSN++;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mc, mLocalNotiSN, myIntent, 0);

		AlarmManager alarmManager = (AlarmManager) mc.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (1000.0 * delay), pendingIntent);
		// The serial is committed at once so it survives process death.
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt("LocalNotiSN", mLocalNotiSN);
		edit.commit();
	}

	/**
	 * Clears shown notifications and cancels every alarm scheduled since the last clear. With
	 * LastLocalNotiSN 3 and LocalNotiSN 7, the loop rebuilds PendingIntents with request codes 4,
	 * 5, 6 and 7, cancels each, then stores 7. A second call finds a difference of 0 and cancels
	 * nothing.
	 */
	public void removeAllLocalNoti()
	{
		Context mc = getMainActivity().getApplicationContext();
		// Failures here are ignored so notifications and alarms are still cleared.
		try {
			AlarmReceiver.clearPushLines(mc);
		}
		catch (Exception ex) {

		}
		// No extras are needed because PendingIntent matching ignores them; only the target class
		// and request code must match what pubLocalNoti used.
		Intent myIntent = new Intent(mc, AlarmReceiver.class);
		NotificationManager nMgr = (NotificationManager)mc.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has shown, not only those from these
		// alarms.
		nMgr.cancelAll();
		
		PendingIntent pendingIntent;
		AlarmManager alarmManager = (AlarmManager) mc.getSystemService(Context.ALARM_SERVICE);

		for(int n = mLocalNotiSN - mLastLocalNotiSN; n > 0; n--)
		{
			mLastLocalNotiSN++;
			pendingIntent = PendingIntent.getBroadcast(mc, mLastLocalNotiSN, myIntent, 0);
			alarmManager.cancel(pendingIntent);
		}
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt("LastLocalNotiSN", mLastLocalNotiSN);
		edit.commit();
	}
	
	/**
	 * Opens the gallery picker; the chosen image goes on to cropPhoto through
	 * filterActivityResult, using the size stored here.
	 */
	public void selectPhoto(int width, int height)
	{
		mCropWidth	= width;
		mCropHeight	= height;
		
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("vnd.android.cursor.dir/image");
		i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mMainActivity.startActivityForResult(i, REQUEST_SELECT_PHOTO);
	}
	
	public void takePhoto(int width, int height)
	{
		mCropWidth	= width;
		mCropHeight	= height;
		
	    // The random suffix gives each capture its own file name in the external storage root.
	    Random generator = new Random();
	    int n = generator.nextInt(Integer.MAX_VALUE);
		
		mTakePhotoFile = new File( Environment.getExternalStorageDirectory(), String.format("PatiFriendsTakeProfile%d.jpg", n) );
	       
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, which filterActivityResult then hands to
        // the cropper.
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
        mMainActivity.startActivityForResult(i, REQUEST_TAKE_PHOTO);
	}

	
	
	
	/**
	 * Asks a crop activity for a square (1:1) image scaled to width by height. "return-data" makes
	 * it return the bitmap in the result extras under "data", which the REQUEST_CROP_IMAGE case
	 * reads.
	 */
	private void cropPhoto (Uri photoUri , int width, int height)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(photoUri, "image/*");
	       
	    intent.putExtra("outputX", width); 
	    intent.putExtra("outputY", height);
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", true);
	    
	    getMainActivity().startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	
	/**
	 * Returns true for request codes started here and false for any other, so the host can handle
	 * the rest. The photo flow runs select or take, then crop, then writes a JPEG at quality 70
	 * named profile.jpg in the files dir, then calls onSelectPhotoResult(true). A cancel or error
	 * at any step reports false.
	 */
	public boolean filterActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean	result	= true;
		
		switch(requestCode)
		{
			case REQUEST_SELECT_PHOTO:
				if(resultCode == Activity.RESULT_OK) 
				{   
					cropPhoto(data.getData(), mCropWidth, mCropHeight);
				}
				else
				{
					mInterfaceObj.onSelectPhotoResult(false);
				}
				break;
			case REQUEST_TAKE_PHOTO:
				if(resultCode == Activity.RESULT_OK)
				{
					cropPhoto(Uri.fromFile(mTakePhotoFile), mCropWidth, mCropHeight);
				}
				else
				{
					mInterfaceObj.onSelectPhotoResult(false);
				}
				break;
			case REQUEST_CROP_IMAGE:
				// The camera file is removed whether or not cropping succeeded, since the crop
				// result already holds the image.
				if((mTakePhotoFile != null) && mTakePhotoFile.exists())
					mTakePhotoFile.delete();
				
				if(resultCode == Activity.RESULT_OK) 
				{    
					try
					{
                        // Missing extras or a missing bitmap throws here and is reported as
                        // failure by the catch below.
                        Bitmap photo = data.getExtras().getParcelable("data");
                        FileOutputStream filestream = new FileOutputStream(getMainActivity().getFilesDir() + "/profile.jpg");
                        
                        try {
                            // The finally block closes the stream even if compress throws.
                            photo.compress(Bitmap.CompressFormat.JPEG, 70, filestream);
                        } finally {
                            filestream.close();
                        }
                        mInterfaceObj.onSelectPhotoResult(true);
					}
					catch (Exception e)
					{
						mInterfaceObj.onSelectPhotoResult(false);
					}
				} 
				else
				{
					mInterfaceObj.onSelectPhotoResult(false);
				} 
				break;
			case REQUEST_SEND_MMS:
				mInterfaceObj.onSendMMSResult(resultCode == Activity.RESULT_OK);
				break;
            // Both of these report true whatever resultCode holds.
            case REQUEST_PERMISSION:
                mInterfaceObj.onRequestPermissionResult(true);
                break;
            case REQUEST_MANAGEPACKAGE:
                mInterfaceObj.onManagePermissionResult(true);
                break;
			default:
				result	= false;
				break;
		}
		
		return result;
	}

	
	/**
	 * Writes the most accurate last known fix from all enabled providers into location[0]
	 * (latitude) and location[1] (longitude) and returns true. With no usable fix it returns false
	 * and leaves the array unchanged. The array needs room for two values.
	 */
	public boolean getLocation(double[] location)
	{
		double latitude = 0.0, longitude = 0.0;
        // 10000 m is a starting bound, and a fix replaces the best so far only when its accuracy
        // radius is smaller. Fixes of 30 m and 500 m leave the 30 m one. Fixes at 10000 m or worse
        // count as none.
        float accuracy = 10000.0f;
        LocationManager locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) 
        {
        	Location lastNowLoc = locationManager.getLastKnownLocation(provider);
        	if(lastNowLoc != null)
        	{
	        	if(accuracy > lastNowLoc.getAccuracy()) 
	        	{
	        		accuracy = lastNowLoc.getAccuracy();
	        		latitude  = lastNowLoc.getLatitude();
	        		longitude = lastNowLoc.getLongitude();
	        	}
        	}
        }
		
		if(accuracy < 10000.0f) 
		{
			location[0] = latitude;
			location[1] = longitude;
			return true;
		}

		return false;
	}

	
	/**
	 * Runs the geocoder on a new thread because getFromLocation blocks on network I/O, so the
	 * callback runs on that thread rather than the UI thread. The result reads "locality, country
	 * name" in English. An empty result list or any error reports null for the same requestId.
	 */
	public void revGeoCoding(final int requestId, final double latitude, final double longitude)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String resultAddress = null;
					Geocoder gcd = new Geocoder(mMainActivity, Locale.ENGLISH);
		             
					List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
			
					Address address = addresses.get(0);
					resultAddress = address.getLocality() + ", " + (address.getCountryName());
					mInterfaceObj.onRevGeoCodingResult(requestId, resultAddress);
				}
				catch (Exception e)
				{
					mInterfaceObj.onRevGeoCodingResult(requestId, null);
				}
			}
		}, "ReverseGeoCoding");
		
		t.start();
	}

	
	/**
	 * startActivity throws ActivityNotFoundException when no app handles the URL; it is not caught
	 * here.
	 */
	public void startWebPage(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));   
        mMainActivity.startActivity(i);
	}



	/**
	 *  KeepScreenOn Setting
	 */
	
	public void setKeepScreenOn()
	{
		// Window flags must be changed on the UI thread, so the change is posted there and may
		// take effect after this method returns.
		try {
			mMainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} catch (Exception e) {

		}
	}

	public void clearKeepScreenOn()
	{
		try {
			mMainActivity.runOnUiThread(new Runnable()	{
				public void run() {
					mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
			});
		} catch (Exception e) {

		}
	}



	/**
	 * NameNotFoundException is the not-installed signal; any package the package manager knows
	 * counts as installed.
	 */
	public boolean isApplicationInstalled(String packageName)
	{
		PackageManager pm = mMainActivity.getPackageManager(); 
		boolean app_installed = false; 
		try 
		{ 
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES); 
			app_installed = true; 
		} 
		catch (PackageManager.NameNotFoundException e) 
		{ 
			app_installed = false; 
		} 
		return app_installed; 
	} 
	
	public void launchAnotherApplication(String packageName)
	{
		if( isApplicationInstalled(packageName) )
		{
			PackageManager pm = mMainActivity.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			mMainActivity.startActivity(launchIntent);
		}
	}

	/**
	 * True only when the SIM state is READY; SMS permission is not checked.
	 */
	public boolean getSMSAvailability() {

		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		return (simState == TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * Sends one text message and reports through onSendSMSResult once the platform broadcasts the
	 * send outcome; no delivery report is requested.
	 */
	public void sendSMS(String address, String message) {

		// Each send has its own action, so a result reaches only the receiver of its own send.
		final String SENT_SMS_ACTION = "SENT_SMS_ACTION" + (mSmsSerial++);
		final PendingIntent sentPI = PendingIntent.getBroadcast(mMainActivity, 0, new Intent(SENT_SMS_ACTION), 0);

		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				int result = getResultCode();
				mInterfaceObj.onSendSMSResult(result == Activity.RESULT_OK);
				// The receiver removes itself after its one result, so each send registers and
				// drops its own receiver.
				mMainActivity.unregisterReceiver(this);
			}
		};
		mMainActivity.registerReceiver(br, new IntentFilter(SENT_SMS_ACTION));
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(address, null, message, sentPI, null);
	}

	/**
	 * Opens a send activity for image content with recipient, subject and body extras. Returns
	 * false only when launching throws. The outcome arrives later through the REQUEST_SEND_MMS
	 * case of filterActivityResult.
	 */
	public boolean sendMMS(String address, String subject, String text, String contents_url) {
		boolean result = true;
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("address", address);
			i.putExtra("exit_on_sent", true);
			i.putExtra("subject", subject);
			i.putExtra("sms_body", text);
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse(contents_url));
			i.setType("image/*");
			getMainActivity().startActivityForResult(i, REQUEST_SEND_MMS);
		}
		catch (Exception e) {
			Log.d("mms",e.getMessage());
			result = false;
		}
		return result;
	}

	public void setPushConnectionInfo(String brokerAddress, String topicName, String clientId)
	{
	}

	public void setLaunchInfo(JSONObject json) {
		intentData = json;
	}

	public String getLaunchInfo() {
		return intentData == null ? "" : intentData.toString();
	}

	public void removeLaunchInfo() {
		intentData = null;
	}

	/**
	 * Accepts only ASCII letters, digits and Unicode Hangul syllables (U+AC00 to U+D7A3),
	 * returning "invalid nickname" at the first other char. Hangul syllables are OTHER_LETTER and
	 * weigh 3, the rest weigh 2, and the total must be 6 to 18. So "ab" scores 4 and is short,
	 * "abc" scores 6 and is ok, six Hangul syllables score 18 and are ok, and seven score 21 and
	 * are long. An empty string scores 0 and is short.
	 */
	public String checkNicknameValidity(String nickname) {
		String result;
		int length = 0;
		for(int n = 0; n < nickname.length(); n++) {
			char ch = nickname.charAt(n);
			if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && (ch < 0xac00 || ch > 0xd7a3))
				return "invalid nickname";
			if (Character.getType(ch) == Character.OTHER_LETTER)
				length += 3;
			else
				length += 2;
		}
		if (length < 6)
			result = "nickname short";
		else if (length > 18)
			result = "nickname long";
		else
			result = "ok";
		return result;
	}

	/**
	 * Shows a chooser so the user picks a mail app; the address is wrapped in a one-element array
	 * because EXTRA_EMAIL expects String[].
	 */
	public void sendEmail(String address, String subject, String text) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		mMainActivity.startActivity( Intent.createChooser(intent, "문의하기") );
	}

	public boolean addImageToAlbum(String imagePathAtSDCard) {
		boolean result = false;
        try{
            // A missing file or a failed insert yields false. The image is registered under the app
            // name as title with an empty description.
            result = MediaStore.Images.Media.insertImage(mMainActivity.getContentResolver(), imagePathAtSDCard, mMainActivity.getResources().getString(R.string.app_name), "") != null;
        }
        catch(FileNotFoundException e)
        {
			result = false;
        }
		return result;
	}

	/**
	 * A second call while the lock is held does nothing, so calls do not nest, and one
	 * endBackgroundTask releases it.
	 */
	public void beginBackgroundTask() {
		if (mWakeLock == null)
		{
			// lazy loading: first call, create mWakeLock via PowerManager.
			PowerManager pm = (PowerManager) mMainActivity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
			mWakeLock.acquire();
		}
	}

	/**
	 * Does nothing without a held lock. Otherwise it releases the lock and, only when the main
	 * activity is not in front, posts an immediate local notification. Its contents are JSON
	 * {"title": app name, "msg": completion or failure text}.
	 */
	public void endBackgroundTask(boolean success) {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
			if (PatiService.getIsMainActivityForeground())
				return;
			JSONObject json = new JSONObject();
			try {
				json.put("title", mMainActivity.getResources().getString(R.string.app_name));
				if (success)
					json.put("msg", mMainActivity.getResources().getString(R.string.download_complete));
				else
					json.put("msg", mMainActivity.getResources().getString(R.string.download_failed));
			}
			catch (JSONException jsonExcept) {
			}

			String msg = json.toString();
			pubLocalNoti(msg, 0.0);
		}
	}

	public void onRemoteNotificationReceived(String contents) {
		mInterfaceObj.onRemoteNotificationReceived(contents);
	}

	/**
	 * Returns false without showing anything when the invite dialog cannot be shown. Otherwise the
	 * callback reports code 1 with the result data as JSON, 2 on cancel, or -1 with the error
	 * message.
	 */
	public boolean facebookAppInvite(String appLinkURL, String previewImageURL) {
		boolean result;
		if (AppInviteDialog.canShow()) {
			AppInviteContent.Builder contentBuilder = new AppInviteContent.Builder().setApplinkUrl(appLinkURL);
			if ((previewImageURL != null) && (!previewImageURL.isEmpty()))
				contentBuilder.setPreviewImageUrl(previewImageURL);
			AppInviteContent content = contentBuilder.build();
			AppInviteDialog dialog = new AppInviteDialog(mMainActivity);
			dialog.registerCallback(Pati.getInstance().getFacebookInstance().getCallbackManager(), new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Log.i("libv8", "Facebook InviteCallback - SUCCESS");
					mInterfaceObj.onFacebookAppInviteResult(1, getJson(result.getData()));
				}

				@Override
				public void onCancel() {
					Log.i("libv8", "Facebook InviteCallback - Cancel");
					mInterfaceObj.onFacebookAppInviteResult(2, null);
				}

				@Override
				public void onError(FacebookException e) {
					Log.i("libv8", "Facebook InviteCallback - Error");
					mInterfaceObj.onFacebookAppInviteResult(-1, e.getMessage());
				}
			});
			dialog.show(content);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Converts a Bundle into a JSON object string with one key per bundle key; a null bundle gives
	 * null.
	 */
	private String getJson(Bundle bundle) {
		String result;
		if (bundle == null) {
			result = null;
		} else {
			JSONObject json = new JSONObject();
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				try {
					// A value that jsonwrap turns into null is put as null, which removes the key,
					// so unsupported value types drop out of the output.
					json.put(key, jsonwrap(bundle.get(key)));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result = json.toString();
		}
		return result;
	}

	/**
	 * Converts a value into something JSONObject accepts. null becomes JSONObject.NULL, and JSON
	 * values pass as they are. Collections and arrays become JSONArray, array elements
	 * recursively, and maps become JSONObject. Boxed primitives and String are kept, and other
	 * java.* types become their toString. Anything else, or any exception, gives null.
	 */
	private static Object jsonwrap(Object o) 
	{
		if (o == null)
			o = JSONObject.NULL;
		else if (     !(o instanceof JSONArray) 
				   && !(o instanceof JSONObject)
				   && !o.equals(JSONObject.NULL))
		{
			try {
				if (o instanceof Collection)
					o = new JSONArray((Collection) o);
				else if (o.getClass().isArray())
					o = toJSONArray(o);
				else if (o instanceof Map)
					o = new JSONObject((Map) o);
				else if (   (o instanceof Boolean)    || (o instanceof Byte) 
						|| (o instanceof Character)   || (o instanceof Double)
						|| (o instanceof Float)       || (o instanceof Integer)
						|| (o instanceof Long)        || (o instanceof Short)
						|| (o instanceof String));
				else if (o.getClass().getPackage().getName().startsWith("java."))
					o = o.toString();
				else
					o = null;
			} catch (Exception e) 
			{
				o = null;
			}
		}
		return o;
	}

	/**
	 * Reads elements through reflection, so primitive arrays work too; new int[]{1, 2} becomes
	 * [1,2].
	 */
	private static JSONArray toJSONArray(Object array) throws JSONException {
		JSONArray result = new JSONArray();
		if (!array.getClass().isArray())
			throw new JSONException("Not a primitive array: " + array.getClass());
		final int length = Array.getLength(array);
		for (int i = 0; i < length; ++i)
			result.put(jsonwrap(Array.get(array, i)));
		return result;
	}

	/**
	 * Request codes used when opening the quests and achievements screens.
	 */
	public static int googlePlayQuestActivityId = 10001;
	public static  int googlePlayAchievementActivityId = 10002;
	/**
	 * Returns false when already signed in, after reporting the connection at once; returns true
	 * when it has only started a connection attempt.
	 */
	public boolean connectGooglePlayServices() {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			mInterfaceObj.onGooglePlayConnected(true, false);
			result = false;
		} else {
			mMainActivity.getGoogleApiClient().connect();
			result = true;
		}
		return result;
	}

	public boolean isGooglePlayServicesConnected() {
		return mMainActivity.getGoogleSignedIn();
	}


	/**
	 * Like the Google Play Games calls below, this is skipped and returns false when not signed
	 * in; true means the request was issued, not that it succeeded.
	 */
	public boolean googlePlayServicesDisplayAchievements() {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			GoogleApiClient apiClient = mMainActivity.getGoogleApiClient();
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient),
					googlePlayAchievementActivityId);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public boolean googlePlayServicesDisplayQuests() {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			GoogleApiClient apiClient = mMainActivity.getGoogleApiClient();
			mMainActivity.startActivityForResult(Games.Quests.getQuestsIntent(apiClient,
					new int[] { 2, 101, 3 }),
					googlePlayQuestActivityId);
			result = true;
		} else {
			result = false;
		}
		return result;
	}


	public boolean googlePlayServicesAchievementsUnlock(String id) {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			GoogleApiClient apiClient = mMainActivity.getGoogleApiClient();
			Games.Achievements.unlock(apiClient, id);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public boolean googlePlayServicesIncrementalAchievementsUnlock(String id, int stepsToIncrement) {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			GoogleApiClient apiClient = mMainActivity.getGoogleApiClient();
			Games.Achievements.increment(apiClient, id, stepsToIncrement);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public boolean googlePlayServicesProceedEvent(String id, int stepsToIncrement) {
		boolean result;
		if (mMainActivity.getGoogleSignedIn()) {
			GoogleApiClient apiClient = mMainActivity.getGoogleApiClient();
			Games.Events.increment(apiClient, id, stepsToIncrement);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

    public boolean IsPermissionGranted(String permission) {
        int permissionCheck = ActivityCompat.checkSelfPermission(mMainActivity, permission);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public boolean ShouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mMainActivity, permission);
    }

    /**
     * Asks for one permission under REQUEST_PERMISSION.
     */
    public void RequestPermission(String permission) {
        ActivityCompat.requestPermissions(mMainActivity, new String[] { permission }, REQUEST_PERMISSION);
    }

    /**
     * Opens the details settings page of the given package, falling back to the app list when no
     * activity handles it. Both use REQUEST_MANAGEPACKAGE, so filterActivityResult calls
     * onManagePermissionResult either way.
     */
    public void ShowManagePackage(String packagename) {

        // detailed information about the application
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + packagename));
            mMainActivity.startActivityForResult(intent, REQUEST_MANAGEPACKAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.e("forest", "e.toString()");
            // go to the settings if the application does not work
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            mMainActivity.startActivityForResult(intent, REQUEST_MANAGEPACKAGE);
        }
    }
}
