/*
 * Displays one web page, such as the user agreement or privacy policy, with a title bar and back
 * button, taking the title and url from the launching Intent's extras. onCreate reads the extras,
 * inflates the layout and lets initData wire the views and load the page; onDestroy tears the web
 * view down.
 */
package com.belvoro.cq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
    private String m_url;
    private String m_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; either may be null, and a null title leaves the
        // layout's own text in place.
        m_title = getIntent().getStringExtra("title");
        m_url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        initData();
    }

    private void initData() {
        final TextView tvTitle = findViewById(R.id.tv_title);
        if(tvTitle != null && m_title != null) {
            tvTitle.setText(m_title);
        }
        final View btnBack = findViewById(R.id.btn_back);
        if(btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyActivity.this.finish();
                }
            });
        }
        WebView webView = findViewById(R.id.privacy);
        // JavaScript, DOM storage and HTTP content inside HTTPS pages are all allowed, so hosted
        // pages load with their scripts and storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(m_url);
    }

    @Override
    protected void onDestroy() {
        // Loads a blank page and pauses before destroy so the old page's scripts and media stop;
        // this runs before super.onDestroy while the view can still be found.
        WebView webView = findViewById(R.id.privacy);
        if(webView != null) {
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
