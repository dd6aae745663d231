/*
 * Runs a long-lived service that drives push messages through JJMsgManager and shows or cancels
 * notifications. onCreate registers one broadcast receiver, gives JJMsgManager the application
 * context and reloads push data; each start request then calls JJMsgManager.msgManager. The
 * receiver is held in a static field shared by all instances, and onDestroy unregisters and clears
 * it so the next onCreate registers a fresh one. Its three actions reload and process messages,
 * cancel the notification, or show one built from PushMsgInfo. initDynamicReceiver must run before
 * registerReceiver, which registers whatever the static field holds.
 */
package cn.jj.base.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.jj.R;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJNotificationManager;

public class PushService extends Service {
	
	private static final String TAG = "PushService";
	
	private static BroadcastReceiver dynamicReceiver;
	
	private static final String DYNAMICACTION = "pushmsg.dynamicreceiver";
	private static final String CANCELACTION = "pushmsg.cancelNotification";
	private static final String DISPLAYACTION = "pushmsg.displayNotification";
	
	@Override
	public void onCreate() {
		JJLog.i(TAG, "Service onCreate--->");
		super.onCreate();
		// Skips setup while the static receiver is still set, so the same receiver is never
		// registered twice.
		if(null == dynamicReceiver){
			initDynamicReceiver();
			registerReceiver();
		}
		// The application context is used because it outlives this service instance.
		JJMsgManager.context = getApplicationContext();
		JJMsgManager.setPushData();
		// From Android 8.0 a background service is limited; startForeground keeps this one
		// running. Its notification needs a channel and an icon, or the system refuses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
			startForeground(1, new Notification.Builder(this, TAG).setSmallIcon(R.drawable.ic_launcher).build());
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		JJLog.i(TAG, "Service onStart--->");
		super.onStart(intent, startId);
		// Runs on every start request, so each startService call triggers another message pass.
		JJMsgManager.msgManager();
		
	}

	@Override
	public void onDestroy() {
		JJLog.i(TAG, "Service onDestroy--->");
		super.onDestroy();
		if(null != dynamicReceiver){
			unregisterReceiver(dynamicReceiver);
			dynamicReceiver = null;
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		JJLog.i(TAG, "Service onBind--->");
		// A null binder means binding yields no interface; the service is used only through start
		// requests and broadcasts.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		JJLog.i(TAG, "Service onUnbind--->");
		return super.onUnbind(intent);
	}

	//动态注册广播事件;
	public void registerReceiver() {
		JJLog.i(TAG, "registerReceiver--->");
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction(DYNAMICACTION);
		dynamic_filter.addAction(CANCELACTION);
		dynamic_filter.addAction(DISPLAYACTION);
		registerReceiver(dynamicReceiver, dynamic_filter);
	}

	//消息广播处理;
	public void initDynamicReceiver() {
		dynamicReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				if(intent.getAction().equals(DYNAMICACTION)){
					JJLog.i(TAG, "dynamicReceiver DYNAMICACTION--->");
					// Same reload-then-process order as onCreate followed by onStart.
					JJMsgManager.setPushData();
                    JJMsgManager.msgManager();
				}else if(intent.getAction().equals(CANCELACTION)){
					JJLog.i(TAG, "dynamicReceiver CANCELACTION--->");
					JJNotificationManager.cancelNotification();
				}else if(intent.getAction().equals(DISPLAYACTION)){
					JJLog.i(TAG, "dynamicReceiver DISPLAYACTION--->");
					// Title and content come from PushMsgInfo's static getters and are shown under
					// notification id 1.
					String title = PushMsgInfo.getCapStr();
					String content = PushMsgInfo.getContStr();
					JJNotificationManager.notification(1, title, content);
                }
			}
		};
	}

}
