/*
 * Receives results of alias operations from the push SDK. It passes them to the base class first,
 * then logs the message text.
 */
package com.fenlatix.livechat.listener;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import app.util.LogUtil;

public class JPushReceiver extends JPushMessageReceiver
{
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage)
    {
        super.onAliasOperatorResult(context, jPushMessage);
        LogUtil.logError(jPushMessage.toString());
        jPushMessage.getErrorCode();
    }
}
