// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.config.GeneralConfig (the app sets only the defaults).
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
}
