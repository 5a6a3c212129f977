/*
 * Holds a video message and a text message side by side. The only constructor sets the video, and
 * the text stays null until setText is called. Either value can be replaced later through its
 * setter or the public field.
 */
package app.model.message;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.VideoMessage;

public class MessageHolder {

    public VideoMessage video;
    public TxtMessage text;

    public MessageHolder(VideoMessage videoMessage) {
        this.video = videoMessage;
    }

    public TxtMessage getText() {
        return text;
    }

    public VideoMessage getVideo() {
        return video;
    }

    public void setText(TxtMessage text) {
        this.text = text;
    }

    public void setVideo(VideoMessage video) {
        this.video = video;
    }


}
