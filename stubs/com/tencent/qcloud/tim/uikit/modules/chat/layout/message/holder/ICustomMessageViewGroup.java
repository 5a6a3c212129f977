// Stand-in for TUIKit's ICustomMessageViewGroup (the view group handed to a custom-message draw listener).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

public interface ICustomMessageViewGroup {
}
