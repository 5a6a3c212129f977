/*
 * Finds the top bar and WebView in initWeight. initData then sets the title, enables JavaScript
 * and DOM storage, installs a WebViewClient and loads the url extra. The client is set before
 * loadUrl so that the first redirect already passes through it.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;

import app.base.BaseActivity;

/**
 * Shows the page from the "url" extra under the "title" extra. Links stay in the page; a link with
 * another scheme than http(s) (for example the WeChat pay hand-off) goes to the app that handles it.
 */
public class WebActivity extends BaseActivity {
    public TopBar topBar;
    public WebView webView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        webView = getView(R.id.web_view);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        // Without a title extra the top bar's title is left untouched.
        if (getIntent().getStringExtra("title") != null) {
            topBar.setTitleTxt(getIntent().getStringExtra("title"));
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }
                try {
                    // If no app handles the scheme the exception is only printed; true is still
                    // returned, so the WebView never tries to load the link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
