/*
 * Reuses WebActivity's setup, then replaces the WebChromeClient so that each title the page
 * reports is written into the top bar, overriding any title extra.
 */
package com.fenlatix.livechat.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebActivity for the wallet pages, started with only a "url" extra: the top bar shows the
 * page's own title.
 */
public class Web2Activity extends WebActivity {

    @Override
    public void initData() {
        super.initData();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                topBar.setTitleTxt(title);
            }
        });
    }
}
