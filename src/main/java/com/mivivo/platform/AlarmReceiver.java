/*
 * Turns a JSON string into a system notification, either from a scheduled broadcast (onReceive) or
 * from a pushed message (createServerNotification), and can wake the screen afterwards.
 * createLocalNotification parses the fields and builds a NotificationCompat with an icon, an
 * optional expanded style and a sound. It posts the notification and returns whether the caller
 * should call doWakeLock. For the inbox style, a private SharedPreferences file named by kTag
 * keeps a running count and the newest message lines across calls, and clearPushLines empties it.
 * The sound map is filled in a static block, so the static entry points work without an instance.
 */
package com.mivivo.platform;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sydevo.forestbali4gsp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Used both as the log tag and as the name of the SharedPreferences file that holds the inbox
     * line history and count.
     */
    private static final String kTag = "libv8alarm";
	/**
	 * Intent extra key whose string value onReceive passes to createLocalNotification as the
	 * notification JSON.
	 */
	public static final String ALARM_CONTENTS = "com.mivivo.platform.AlarmContents";
	public static final String WAKELOCK_TAG = "com.mivivo.platform.AlarmReceiver";
	/**
	 * Default id when the JSON has no notiId. It serves as both the notification id and the
	 * PendingIntent request code, so notifications without notiId replace one another.
	 */
	public static final int NOTIFICATION_ID = 304111886;

	/**
	 * Maps accepted values of the JSON "sound" field to raw resource ids, which become
	 * android.resource URIs when the notification is built.
	 */
	private static final HashMap<String, Integer> ALARM_SOUND_IDS = new HashMap<String, Integer>();
	private static final String ALARM_SOUND_DEFAULT = "sound/sfx_76.mp3";

	// 서버 노티처럼 인스턴스 없이 static으로 호출되는 경우에도 사운드 매핑이 있어야 한다.
	static {
		ALARM_SOUND_IDS.put(ALARM_SOUND_DEFAULT, R.raw.sfx_76);
        ALARM_SOUND_IDS.put("sound/sfx_77.mp3", R.raw.sfx_77);
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra(AlarmReceiver.ALARM_CONTENTS);
		// 포그라운드가 아니면 알람시작
		if(!PatiService.getIsMainActivityForeground() // 포그라운드가 아니면 무조건 알람 시작..
				|| (content != null && content.indexOf("forcedLocalNotification") >= 0) // 아니면, forcedLocalNotification이면 알람 시작.
				){
			// A notification is posted only when the activity is reported as not in the
			// foreground, or when the content contains the text forcedLocalNotification anywhere
			// (a plain substring test, not a key check). The screen is woken only if creation
			// succeeded and dontWake was not set.
			if(createLocalNotification(context, content, false)){
				// 알람을 켜고나서, 깨워야 한다고 했으면 깨운다.
				doWakeLock(context);
			}
		}
	}

	public static void createServerNotification(Context context, String contents){
		// While in the foreground, the raw JSON is also forwarded to the registered listener, but
		// unlike onReceive the notification is posted in either case.
		if (PatiService.getIsMainActivityForeground() && PatiFriends.getInstance() != null) {
            PatiFriends.getInstance().onRemoteNotificationReceived(contents);
        }
        if(createLocalNotification(context, contents, true)){
			// 알람을 켜고나서, 깨워야 한다고 했으면 깨운다.
			doWakeLock(context);
		}
        Log.i(kTag, "[V8-NOFI] notification received");
	}
	
	/**
	 * Returns false without posting when the JSON fails to parse, contains "unregistered", or
	 * lacks "title" or "msg". Otherwise it posts and returns true unless "dontWake" is true. Each
	 * optional field is read in its own try block, so a missing or mistyped field keeps its
	 * default.
	 */
	public static boolean createLocalNotification(Context context, String contents, boolean isServerNotification){

		int notificationId = NOTIFICATION_ID;
		String title = null, cmsg = null,  msg = null, sound = ALARM_SOUND_DEFAULT;
		String iconPath = null; // 왼쪽그림 바뀌도록 하기
		boolean dontWake = false;
		boolean clearInbox = false; // 큰글씨의 라인을 초기화 시킨다
        int styleType = 1;
		String bigTitle = null;
		String bigText = null;
		String bigSummary = null;
		String bigPicture = null;

		try{
			JSONObject jObj = new JSONObject(contents);

			if( jObj.has("unregistered") ) {
				Log.w(kTag, "Notification Unregistered : "+contents);
				return false;
			}

			// 타이틀과 메시지는 필수.
			if(!jObj.has("title") || !jObj.has("msg") ){
				Log.w(kTag, "Invalid NotiContent : "+contents);
				return false;
			}

			/* 타이틀 설정. */
            if( isServerNotification ){
                // Server notifications start from the app name and take svrtitle only if it is
                // present; the required title key is not used for them.
                title = context.getResources().getString(R.string.app_name);
                try{
					title = jObj.getString("svrtitle"); // 서버에서오는 줄글 타이틀 지정(옵션)
				} catch(Exception e){}
            }else{
				try{
					title = jObj.getString("title");
				} catch(Exception e){}
            }

			try{
				cmsg = jObj.getString("cmsg");
			} catch(Exception e){}

			try{
				msg = jObj.getString("msg");
			} catch(Exception e){}

			try{
				sound = jObj.getString("sound");
			} catch(Exception e){}

            try{
                iconPath = jObj.getString("iconPath");
            } catch(Exception e){}

            try{
                if( jObj.has("dontWake") )
                    dontWake = jObj.getBoolean("dontWake");
            } catch(Exception e){}

            try{
                if( jObj.has("notiId") )
                    notificationId = jObj.getInt("notiId");
            } catch(Exception e){}

			try{
				if( jObj.has("clearInbox") )
					clearInbox = jObj.getBoolean("clearInbox");
			} catch(Exception e){}

            try{
				if( jObj.has("styleType") ){
					// The value is read as a string and parsed. A parse failure leaves 1, and
					// values outside 0..3 fall back to 1. A value of 0 matches no case in the
					// switch below, so no expanded style is set.
					styleType = Integer.parseInt( jObj.getString("styleType") );

					if( styleType < 0 || styleType >3 ){
						styleType = 1;
					}
				}
            } catch(Exception e){}

            if( sound == null || sound.isEmpty() ) sound = ALARM_SOUND_DEFAULT;
            // cmsg is the body text and msg the ticker; an empty or missing cmsg reuses msg.
            if( cmsg==null || cmsg.isEmpty() ) cmsg = msg;


			if( styleType > 1 ){
				try{
					bigTitle	= jObj.getString("bigTitle");
				}catch(Exception e){}

				try{
					bigText	= jObj.getString("bigText");
				}catch(Exception e){}

				try{
					bigSummary	= jObj.getString("bigSummary");
				}catch(Exception e){}

				try{
					bigPicture	= jObj.getString("bigPicture");
				}catch(Exception e){}

				// The big title and big text default to the collapsed title and body. Style 3
				// without a bigPicture is downgraded to the big-text style 2.
				if( bigTitle == null || bigTitle.isEmpty() )
					bigTitle = title;

				if( bigText == null || bigText.isEmpty() )
					bigText = cmsg;

				if( bigPicture ==null || bigPicture.isEmpty() )
					styleType = 2;
			}

		} catch(Exception e){
			printStackTrace(e);
			return false;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 노티클릭시 .. 런처로..
		// contents는 그대로 전달해서 런처에서 파싱하게 한다.
		String pkgName = context.getApplicationContext().getPackageName();
		Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		newIntent.putExtra("notificationContent", contents);
		// Using notificationId as the request code with FLAG_CANCEL_CURRENT cancels any earlier
		// PendingIntent for the same id, so a tap launches the app carrying this notification's
		// JSON.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// 여기서부터 생성
		NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context);
		nbuilder.setSmallIcon(R.drawable.ic_stat_notificationicon);

		// icon 설정.
		boolean iconLoaded = false;
		if( iconPath != null ){
			Bitmap largeIcon = BitmapFactory.decodeFile(iconPath);
			if( largeIcon != null ){
				try {
					// 큰 아이콘 사이즈에 맞게 스케일 조정.
					Resources res = context.getResources();
					// The file bitmap is scaled to the platform large-icon size. If the path is
					// missing, decoding returns null, or scaling throws, the app icon resource is
					// used instead.
					int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
					int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                    largeIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);
					nbuilder.setLargeIcon(largeIcon);
					iconLoaded = true;
				}catch(Exception e){}
			}
		}

		if( !iconLoaded ) nbuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		// 클릭시 삭제되도록
		nbuilder.setAutoCancel(true);
		// 알람-시간
		nbuilder.setWhen(System.currentTimeMillis());
		// 팝업메시지(짧은메시지)
		nbuilder.setTicker(msg);
		// 알람-타이틀
		nbuilder.setContentTitle(title);
		// 알람-인텐트
		nbuilder.setContentIntent(contentIntent);
		// 알람-설명(긴메시지)
		nbuilder.setContentText(cmsg);
		// 바이브레이션(진동)
		nbuilder.setVibrate(new long[] {0, 150, 100, 200, 100, 300});

		if( cmsg==null || cmsg.trim().isEmpty() ){
			Log.w(kTag, "NotiContent is Empty : "+contents);
		}

		// Clearing happens before case 1 reads the history, so a clearInbox notification gets
		// count 1 and is shown without the inbox style.
		if( clearInbox ) clearPushLines(context);

        // The version check governs the whole switch, so below Jelly Bean no expanded style is set
        // and the line history is not updated.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        switch( styleType ){
			case 1:
				ArrayList<String> lines = new ArrayList<String>();
				// Example: with a stored count of 2 and lines A and B, a new message C gives lines
				// C, A, B and number 3, so a three-line inbox with count 3 is shown.
				int number = addLineAndGetPrevious(context, cmsg, lines);

				if( number > 1 && lines.size() > 1 ){
					NotificationCompat.InboxStyle stylei = new NotificationCompat.InboxStyle(nbuilder);
					int k = 0;
					for( String ln : lines ){
						stylei.addLine(ln);
						k++;
						// 5줄까지만 추가한다.
						if( k > 4 ) break;
					}
					nbuilder.setNumber(number);
					// At most five lines are shown, so the summary reports the rest; number 8
					// shows "+3 more".
					if( number > 5 )
						stylei.setSummaryText("+"+(number-5)+" more");

					nbuilder.setStyle(stylei);
				}
				break;
            case 2:
                NotificationCompat.BigTextStyle stylet = new NotificationCompat.BigTextStyle(nbuilder);
                if( bigSummary != null && !bigSummary.isEmpty() )
                    stylet.setSummaryText(bigSummary);
                stylet.bigText(bigText);
                stylet.setBigContentTitle(bigTitle);
                nbuilder.setStyle(stylet);
                break;
            case 3:
				try {
					NotificationCompat.BigPictureStyle stylep = new NotificationCompat.BigPictureStyle(nbuilder);
					if (bigSummary != null && !bigSummary.isEmpty())
						stylep.setSummaryText(bigSummary);
					// Any exception in this case is only logged, and the notification is still
					// posted without an expanded style.
					Bitmap bigPic = BitmapFactory.decodeFile(bigPicture);
					stylep.bigPicture(bigPic);
					stylep.setBigContentTitle(bigTitle);
					nbuilder.setStyle(stylep);
				}catch(Exception e){
					Log.w(kTag, e.getMessage());
				}
                break;
        }

		// Known sound names map to bundled raw resources, and "ringtone" selects the system
		// default notification sound. Any other value is parsed as a URI as it stands.
		if( ALARM_SOUND_IDS.containsKey(sound) ){
			nbuilder.setSound(Uri.parse("android.resource://"+pkgName+"/"+ALARM_SOUND_IDS.get(sound) ));
		} else if( "ringtone".equals(sound) ){
			nbuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		} else {
			/* it must be music or sfx wav file resource */
			try{ nbuilder.setSound(Uri.parse(sound)); } catch (Exception e) {}
		}

		// Unique id를 부여하지 않으면 Notification을 연속적으로 띄울수 없다(이전꺼는 보이지 않음)
		nm.notify(notificationId, nbuilder.build());

		// 알람을 켜고나서, 깨워야 한다고 했으면 깨운다.
		return !dontWake;
	}

	/**
	 * Fills addLines with cmsg followed by the stored lines, newest first. It then rewrites the
	 * store with the newest five lines and an incremented cnt, and returns that new count.
	 */
	private static int addLineAndGetPrevious( Context context, String cmsg, ArrayList<String> addLines){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(kTag, Context.MODE_PRIVATE);
		int number = sp.getInt("cnt", 0);

        addLines.add(cmsg);
        // Reads at least msg1..msg4 even when cnt is smaller. Missing or empty keys are skipped,
        // so gaps produce no blank lines.
        for( int x=1; x <= Math.max(number,4); ++x ){
            String prevLine = sp.getString("msg"+x, null);
            if( prevLine != null && !"".equals(prevLine) )
                addLines.add(prevLine);
        }

		SharedPreferences.Editor e = sp.edit();
		// Clearing first drops every old key, so only the count and the five newest lines remain.
		e.clear(); // 이전 메시지열을 초기화 한다.
		e.putInt("cnt", ++number);

        int k = 0;
		for( String ln : addLines ){
			e.putString("msg"+(++k), ln);
			// k is incremented before each write, so this stores msg1 through msg5 and then stops.
			if( k > 4 )	break; // 5개 저장..
		}
		// commit writes synchronously, so the next notification reads this history.
		e.commit();

        return number;
	}

	public static void clearPushLines(Context context){
		// 큰글씨의 라인을 초기화 시킨다
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(kTag, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static void doWakeLock(Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Acts only when the screen is off. The lock is acquired with a 10000 ms timeout and no
		// reference is kept, so it releases itself after ten seconds.
		if (!pm.isScreenOn()){
			PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_TAG);
			wakelock.acquire(10000);
		}
	}

    /**
     * Logs each stack frame, prefixed by its line number, between separator lines; the exception
     * message itself is not logged.
     */
    public static void printStackTrace( Exception e ){
        Log.e(kTag, "JAVA EXCEPTION OCCURED:");
        Log.e(kTag, "------------------------------------------------------------------");

        for( StackTraceElement st : e.getStackTrace() )
            Log.e(kTag, String.format("[%d] %s", st.getLineNumber(), st.toString()));

        Log.e(kTag, "------------------------------------------------------------------");
    }
}
