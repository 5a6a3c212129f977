/*
 * Reports screen on, screen off and unlock to a single ScreenListener. The reports come from
 * system broadcasts caught by an inner receiver registered on the given Context, and from a direct
 * PowerManager check made whenever a listener is set. Construction already registers the receiver
 * with no listener, and unregisterReceiver undoes the registration.
 */
package app.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import app.config.AppConfig;

/**
 * 屏幕解锁监听
 *
 */
public class ScreenStateMonitor {

	public Context context;
	public ScreenListener listener;
	public ScreenReceiver receiver;

	public ScreenStateMonitor(Context context) {
		this.context = context;
		receiver = new ScreenReceiver();
		setListener(null);
	}

	/**
	 * API 20 and above use isInteractive, older versions isScreenOn. Only the off state writes to
	 * AppConfig.screenOn, setting it to false.
	 */
	@SuppressLint("NewApi")
	private void notifyScreenState() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		if (Build.VERSION.SDK_INT >= 20) {
			isScreenOn = pm.isInteractive();
		} else {
			isScreenOn = pm.isScreenOn();
		}

		if (isScreenOn) {
			if (null != listener) {
				listener.onScreenOn();
			}

		} else {
			if (null != listener) {

				listener.onScreenOff();
			}

			AppConfig.screenOn = false;
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Each call registers the receiver again and immediately reports the current state to the new
	 * listener; with null, as in the constructor, only the registration and the screen-off flag
	 * update take effect.
	 */
	public void setListener(ScreenListener listener) {
		this.listener = listener;
		registerReceiver();
		notifyScreenState();
	}

	public void unregisterReceiver() {
		context.unregisterReceiver(receiver);
	}

	public class ScreenReceiver extends BroadcastReceiver {

		public String action = null;

		/**
		 * The latest action is kept in the action field. Without a listener every broadcast is
		 * ignored, and actions other than the three registered ones never reach the listener.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (null != listener) {
					listener.onScreenOn();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (null != listener) {
					listener.onScreenOff();
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				if (null != listener) {
					listener.onUserPresent();
				}
			}
		}

	}

	public interface ScreenListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}

}
