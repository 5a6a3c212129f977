package app.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.EventBus;
import app.model.BooleanBox;

/**
 * On every connectivity or Wi-Fi broadcast, posts a BooleanBox telling whether a network is
 * connected now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        EventBus.post(new BooleanBox(info != null && info.isConnected()));
    }
}
