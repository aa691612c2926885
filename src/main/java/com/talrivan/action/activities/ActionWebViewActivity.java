/*
 * Shows the web page named by the "url" extra under the title from the "title" extra. When
 * "window" is true, a share button is added, and every link opens a new instance of this screen
 * titled with R.string.detail instead of loading in place. A progress indicator is shown from page
 * start to page finish. JavaScript is enabled, and an object registered as "demo" lets the page
 * call clickOnAndroid, which calls the page's wave() function back on the main thread.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.utils.ActionUtils;

public class ActionWebViewActivity extends BaseActivity {

    private static final int REQUEST_OPEN_WITH = 501;
    private WebView webView;
    private String urlString;
    private String title;
    private boolean window;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * that thread.
     */
    private Handler mHandler = new Handler();
    {
        // An empty default; onCreate replaces it with the extra, which is null if the caller did
        // not pass one.
        title = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        title = getIntent().getStringExtra("title");
        window = getIntent().getBooleanExtra("window", false);
        initTitlebar(title);
        if (window) {
            initRightBtn(R.drawable.icon_share);
            initMoreClickListner(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActionUtils.showShare(ActionWebViewActivity.this);
                }
            });
        }
        initView();
    }

    private void initView() {
        urlString = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(R.string.loading_msg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // in window mode every link opens in a new screen
                if (window) {
                    Intent intent = new Intent(ActionWebViewActivity.this, ActionWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.detail));
                    startActivity(intent);
                }
                // Returning true stops the WebView from loading the URL itself. False lets it
                // navigate in place.
                return window;
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.addJavascriptInterface(new Object() {  
            public void clickOnAndroid() {  
                // WebView calls interface methods on a background thread, and the WebView must be
                // used on its own thread, so loadUrl is posted through mHandler.
                mHandler.post(new Runnable() {  
                    public void run() {  
                        webView.loadUrl("javascript:wave()");  
                    }  
                });  
            }  
        }, "demo"); 
        // Loading starts only after the client, settings and interface are in place, so the first
        // page gets all of them.
        webView.loadUrl(urlString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
