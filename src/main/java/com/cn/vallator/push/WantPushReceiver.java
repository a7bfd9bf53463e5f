/*
 * Receives push broadcasts. A custom message becomes a local notification, and a tapped push
 * notification opens WelcomeActivity when the app's package is not on top. onReceive stores its
 * context in mContext before any branch runs, and createNotif and getDefaultIntent read that
 * field, so they must only be called after onReceive. The notification title comes from the
 * "title" key of the push's JSON extras and falls back to the app_refresh_name string.
 */
package com.cn.vallator.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cn.vallator.R;
import com.cn.vallator.WelcomeActivity;
import com.cn.vallator.utils.WantUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WantPushReceiver extends BroadcastReceiver {
	private String TAG = "JPush";
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored first because createNotif and getDefaultIntent read mContext rather than taking a
		// context argument.
		mContext = context;
		Bundle bundle = intent.getExtras();
		
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// The result is null when the extras fail to parse as JSON, and an empty string when
			// the "title" key is absent.
			String title = getTitleFromExtras(context, bundle);
			
			// A message with empty text produces no notification.
			if (!TextUtils.isEmpty(message)) {
				createNotif(message, title);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// WelcomeActivity is started unless the app is in the foreground (also when it has no task), and the
			// push extras are passed along.
			if (!"com.cn.vallator".equals(WantUtils.getTopPackageName(mContext))) {
				Intent activityIntent = new Intent(context, WelcomeActivity.class);
				activityIntent.putExtras(bundle);
		        //打开自定义的Activity
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        context.startActivity(activityIntent);
			}
		}
	}
	
	// 推送通知
    private void createNotif(String content, String title){
    	NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(mContext);
    	mBuilder.setContentText(content)
    	        .setTicker("want好消息来了")
    	        .setWhen(System.currentTimeMillis())
    	        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    	        .setAutoCancel(true)
    	        .setOngoing(false)
    	        .setDefaults(Notification.DEFAULT_ALL)
    	        .setSmallIcon(R.drawable.ic_launcher);
    	
    	if (!TextUtils.isEmpty(title)) {
			mBuilder.setContentTitle(title);
		} else {
			mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_refresh_name));
		}
    	
    	// The tap target is chosen when the notification is built. If another package is on top,
    	// the tap opens WelcomeActivity. Otherwise it targets a bare Intent under request code 1.
    	if (!"com.cn.vallator".equals(WantUtils.getTopPackageName(mContext))) {
    		mBuilder.setContentIntent(getDefaultIntent(0));
		} else {
			Intent resultIntent = new Intent();
			PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 1, resultIntent, 0);
			mBuilder.setContentIntent(resultPendingIntent);
		}
    	Notification notification = mBuilder.build();
    	// This assignment replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
    	// Each message uses the fixed id 0, so a new message replaces the previous notification
    	// instead of stacking beside it.
    	notificationManager.notify(0, notification);
    }
    
    public PendingIntent getDefaultIntent(int flags){
    	Intent appIntent = new Intent(mContext, WelcomeActivity.class);
    	return PendingIntent.getActivity(mContext, 1, appIntent, flags);
    }
	
    // 从附加字段中读取标题
	private String getTitleFromExtras(Context context, Bundle bundle) {
    	String title = null;
    	String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
    	try {
    		JSONObject jsonObject = new JSONObject(extras);
    		// optString returns "" for a missing key, which createNotif treats the same as null
    		// through TextUtils.isEmpty.
    		title = jsonObject.optString("title");
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return title;
	}
	
}
