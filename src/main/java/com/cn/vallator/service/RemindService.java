/*
 * Polls the server every 15 seconds for new likes and comments on the user's posts and shows one
 * notification for each kind. The Timer thread calls getData, and okhttp delivers the reply to
 * onResponse. onResponse posts message 1 or 2 to the Handler, so createNotif runs on the thread
 * that constructed the service. Tapping a notification fires a broadcast whose action ends in that
 * notification's id. The receiver registered in onCreate catches it and cancels that notification,
 * and onDestroy stops the timer and unregisters the receiver.
 */
package com.cn.vallator.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WelcomeActivity;
import com.cn.vallator.entity.remind.RemindCheck;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.utils.WantUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RemindService extends Service implements com.squareup.okhttp.Callback {

    /**
     * Each id is used three ways: as the notification id, as the suffix of the broadcast action,
     * and as the PendingIntent request code. 0x0001 is 1 and 0x0002 is 2.
     */
    public static int NOTIFICATION_ID_LIVE1 = 0x0001;
    public static int NOTIFICATION_ID_LIVE2 = 0x0002;
    private NotificationManager mNotificationManager;
	
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that creates the
	 * service.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 means a new like and what 2 means a new comment. Any other value is ignored.
			if (msg.what == 1) {
				createNotif("您的发布已得到点赞", "动态更新", NOTIFICATION_ID_LIVE1);
			} else if(msg.what == 2) {
				createNotif("您的发布已有评论", "动态更新", NOTIFICATION_ID_LIVE2);
			}
			super.handleMessage(msg);
		}
	};
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			getData();
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The first poll runs 15000 ms after creation, and later polls run 15000 ms after the
		// previous one started, on the Timer's single background thread.
		timer.schedule(task, 15000, 15000);
		// Integer concatenation gives the actions "com.cn.vallator.1" and "com.cn.vallator.2",
		// which match the intents built in createNotif.
		IntentFilter filter = new IntentFilter("com.cn.vallator." + NOTIFICATION_ID_LIVE1);
		filter.addAction("com.cn.vallator." + NOTIFICATION_ID_LIVE2);
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer cannot be scheduled again, so a new service instance is needed to
		// resume polling.
		timer.cancel();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public void getData() {
		try {
			// No request is sent while the open id is null. The catch block matters: an exception
			// escaping a TimerTask would end the Timer and stop all later polls.
			if (WantApplication.getInstance().mTencent.getOpenId() != null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("bizCode", "1001");
				params.put("userId", WantApplication.getInstance().mTencent.getOpenId());
				WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/remind", params, RemindService.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request is dropped. The next timer tick simply tries again.
	 */
	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// Non-successful responses are closed unread, and only bizCode 1001 is handled.
		if (response.isSuccessful()) { 
			String strResult = response.body().string();//获取到服务器返回的JSON数据
			JSONObject jsonObject = JSON.parseObject(strResult);

			String bizCode = jsonObject.getString("bizCode");//1001提醒信息接口
			if ("1001".equals(bizCode)) {
				String data = jsonObject.getString("data");
				RemindCheck result = JSONObject.parseObject(data, RemindCheck.class);
				if (result != null) {
					// Each flag is checked on its own, so one reply can post both messages and
					// show both notifications.
					if (1 == result.getIsHasNewPraise()) {
						handler.sendEmptyMessage(1);
					}
					if (1 == result.getIsHasNewComment()) {
						handler.sendEmptyMessage(2);
					}
				} 
			}
		} else {
			response.body().close();
		}
	}
	
	private void createNotif(String content, String title, int id){
    	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this);
    	// Auto-cancel is off, so tapping does not dismiss the notification by itself. The
    	// broadcast receiver below cancels it instead.
    	mBuilder.setContentText(content)
    	        .setTicker("您有新的消息")
    	        .setWhen(System.currentTimeMillis())
    	        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    	        .setAutoCancel(false)
    	        .setOngoing(false)
    	        .setDefaults(Notification.DEFAULT_ALL)
    	        .setSmallIcon(R.drawable.ic_launcher);
    	
    	if (!TextUtils.isEmpty(title)) {
			mBuilder.setContentTitle(title);
		} else {
			mBuilder.setContentTitle(this.getResources().getString(R.string.app_refresh_name));
		}
    	
    	WantUtils.getTopPackageName(this);
		// The action ends in the id; for example id 1 gives "com.cn.vallator.1", which the receiver
		// below parses to choose what to cancel. The id is also the request code.
		Intent resultIntent = new Intent("com.cn.vallator." + id);
		// With flags 0, an existing PendingIntent that has the same action and request code is
		// reused.
		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(this, id, resultIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
    	
    	Notification notification = mBuilder.build();
    	// Re-notifying with the same id updates the existing notification. Repeated polls that
    	// report the same flag do not add new entries.
    	mNotificationManager.notify(id, notification);
    }
	
	public PendingIntent getDefaultIntent(int flags){
    	Intent appIntent = new Intent(this, WelcomeActivity.class);
    	return PendingIntent.getActivity(this, 1, appIntent, flags);
    }
	
	private final  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // Both null checks return early, so nothing is cancelled for a malformed call.
            if (intent == null || context == null) {
                return;
            }
            
            String action = intent.getAction();
            if (action == null) {
            	return;
			}
            // Keeps the text after the last dot, so "com.cn.vallator.2" becomes "2". An action with no
            // dot is kept whole.
            action = action.substring(action.lastIndexOf(".") + 1);
            if("1".equals(action)){
            	mNotificationManager.cancel(NOTIFICATION_ID_LIVE1);
            }else if("2".equals(action)){
            	mNotificationManager.cancel(NOTIFICATION_ID_LIVE2);
            }
        }
    };
}
