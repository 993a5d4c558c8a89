/*
 * Shows a web page whose URL arrives as the "data" extra, with a loading panel until the page
 * finishes and an error panel on load errors. The screen closes at once if no URL was passed.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorletro.taxi.vinataxi.passenger.R;

public class InformationDetailFromVinaActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout mErrorLl;
    private LinearLayout mLoadingLl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail_from_vina);

        String url = getIntent().getStringExtra("data");
        // Returns before any view lookup, so the WebView is never set up without a URL.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = findViewById(R.id.web_view);
        mLoadingLl = findViewById(R.id.loading_ll);
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl = findViewById(R.id.error_ll);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebView callbacks can arrive after the activity is closing; the guard skips view
                // updates then.
                if (!isFinishing() && !isDestroyed()) {
                    mLoadingLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!isFinishing() && !isDestroyed()) {
                    mLoadingLl.setVisibility(View.GONE);
                    mErrorLl.setVisibility(View.VISIBLE);
                }
            }
        });

        // JavaScript is turned on before loadUrl so the first page can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
