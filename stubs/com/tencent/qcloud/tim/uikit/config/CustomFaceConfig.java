// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.config.CustomFaceConfig (no custom face groups are added).
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
