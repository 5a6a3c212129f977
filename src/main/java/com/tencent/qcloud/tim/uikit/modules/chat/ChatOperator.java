/*
 * Offers two public methods, one taking text and one taking an audio file path and a duration.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

public class ChatOperator {

    public void sendText(String str) {
    }

    public void sendAudio(String filePath, int duration ) {
    }
}
