/*
 * Turns connectivity broadcasts into a NetworkStateEvent on the app's event bus.
 */
package app.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.EventBus;
import app.model.NetworkStateEvent;

/**
 * On every connectivity or Wi-Fi broadcast, posts a NetworkStateEvent saying whether a network is
 * connected now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Posted on every broadcast, even when the state is unchanged, so subscribers can get the
        // same value twice in a row.
        EventBus.post(new NetworkStateEvent(info != null && info.isConnected()));
    }
}
