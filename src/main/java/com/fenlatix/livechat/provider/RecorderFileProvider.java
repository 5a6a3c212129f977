/*
 * Subclasses FileProvider unchanged, giving recordings a separate provider class.
 */
package com.fenlatix.livechat.provider;

import android.support.v4.content.FileProvider;

public class RecorderFileProvider extends FileProvider {
}
