/*
 * Runs as a bound Android service that owns one TcpClient. onCreate builds the client from the
 * host and port held in AppConfig, registers the service as its connection listener and connects
 * at once. Bound components reach the service through LocalBinder.getService. They can then check
 * isConnected, send JsonResult messages, store a SyncWork listener, or call release to unregister
 * events and drop the connection.
 */
package com.fenlatix.livechat.socket.service;

import android.support.annotation.Nullable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.base.JsonResponse;
import app.base.JsonResult;
import app.base.SyncWork;
import app.chat.tcp.EventReceiver;
import app.chat.tcp.TcpClient;
import app.config.AppConfig;
import app.util.LogUtil;

public class TcpClientService extends Service implements TcpClient.ConnectionListener{

    public final String logTag="ClientService";

    //服务状态
    public final int statusDisconnected=0;
    public final int statusConnecting=1;
    public final int statusConnected=2;

    public boolean started;
    public TcpClient client;
    public SyncWork messageListener;

    public LocalBinder binder;

    public EventReceiver eventReceiver;

    /**
     * 设置消息接收器
     */
    public void setMessageListener(SyncWork messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * 解除连接
     */
    public void release(){
        // eventReceiver is only assigned in connectServer, which onCreate calls, so this assumes
        // the service has been created.
        eventReceiver.unregister();
        if(client!=null&&client.isConnected()){
            client.disconnect();
        }
    }

    //连接服务器
    public void connectServer(){
        LogUtil.logError(logTag, "连接服务器");
        // The receiver is built before connecting so that release and onDestroy have one to
        // unregister.
        eventReceiver=new EventReceiver(getApplicationContext());
        client.connect();
    }

    public boolean isConnected(){
        // A null client, which is possible before onCreate, counts as disconnected rather than
        // throwing.
        if(client!=null){
            return client.isConnected();
        }else{
            return false;
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(JsonResult msg){
        // Copies the data and code of the JsonResult into a JsonResponse. The result is whatever
        // TcpClient.sendMessage reports. client is only set in onCreate.
        return client.sendMessage(new JsonResponse(msg.getData(),msg.getCode()));
    }

    public class LocalBinder extends Binder{
        public TcpClientService getService(){
            return TcpClientService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, but every binder returns this same service instance.
        binder=new LocalBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logError(logTag, "创建服务");
        // The client takes the host and port that AppConfig holds (the livechat.socket setting).
        client=new TcpClient(getApplicationContext(), AppConfig.activeHost,AppConfig.activePort);
        // The listener is set before connectServer so that connection callbacks can reach this
        // service.
        client.setListener(this);
        connectServer();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDestroy() {
        // Unlike release, this disconnects without first checking isConnected.
        eventReceiver.unregister();
        client.disconnect();
        super.onDestroy();
    }
}
