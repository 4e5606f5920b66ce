/*
 * Handles incoming push broadcasts. Intents carrying registration_id go to the library's
 * NotificationReceiver. For any other intent, the String and Boolean extras are gathered into a
 * JSON object and passed to AlarmReceiver.createServerNotification. When is_promo is true, the
 * same JSON is also rebroadcast within the app under the action PatiPromoPushArrived.
 */
package com.mivivo.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.patigames.api.NotificationReceiver;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PatiPushReceiver extends BroadcastReceiver {

    private static final String kTag = "libv8alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        // for pati-push
        Bundle bundle = intent.getExtras();
        if( bundle != null ){
            Set<String> keys = bundle.keySet();
            if( keys != null ){
                // PATI PUSH
                if ( keys.contains("registration_id") ){
                    // Registration intents are handed whole to the library receiver and produce no
                    // notification here.
                    NotificationReceiver receiver = new NotificationReceiver();
                    receiver.onReceive(context, intent);
                }else{
                    // String, Boolean 값만 json으로 모은다.
                    JSONObject jObj = new JSONObject();
                    for(String key : keys){
                        Object o = bundle.get(key);

                        if( o == null ) continue;
                        // Extras of other types, such as ints, are dropped and never reach
                        // createLocalNotification.
                        if( !(o instanceof String) && !(o instanceof Boolean) ) continue;

                        try{ jObj.put(key, o); } catch (JSONException e){}
                    }

					boolean is_promo = false;
					// A missing is_promo key yields false.
					try{ is_promo = jObj.optBoolean("is_promo"); } catch (Exception e){
                        String m = "";
                        if( e.getMessage() != null ) m = e.getMessage();
                        Log.e(kTag, "[V8-NOFI] error occured on generate notification info :"+m);
                        return;
                    }

					String contents = jObj.toString();
					// The notification is built from this JSON, so the extras must include title
					// and msg for anything to be posted.
					AlarmReceiver.createServerNotification(context,contents);

					// promo push면 클라이언트에도 전달한다.
					if( is_promo ){
						// client전달
						Intent promoIntent = new Intent("PatiPromoPushArrived");
						// Limits delivery to receivers in this app's own package.
						promoIntent.setPackage(context.getPackageName());
						promoIntent.putExtra("PatiPromoPush", contents);
						context.sendBroadcast(promoIntent);
					}
                }
            }
        }
    }

}
