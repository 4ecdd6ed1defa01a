/*
 * Shows the web page whose URL arrives in the "Key" extra, with a progress dialog until the first
 * page finishes and a back button that closes the screen. JavaScript and zoom are turned on for
 * the WebView, and load errors only produce a toast.
 */
package com.almenix.tattoodesignsideas.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.tattoodesignsideas.BaseClasses.BaseActivity;
import com.almenix.tattoodesignsideas.R;

public class OpenPost extends BaseActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private String postUrl;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_post);

        backButton = (ImageButton) findViewById(R.id.icBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.terms_of_services);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading);
        webView = (WebView) findViewById(R.id.weblinker);
        Bundle extras = getIntent().getExtras();
        // FavTattoosDetails puts the post link under this key. A missing extras bundle throws
        // here.
        postUrl = extras.getString("Key");
        // The dialog is shown before loading starts, and onPageFinished dismisses it.
        progressDialog.show();
        webView.loadUrl(postUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("get info url"," "+url);
                // This runs for every page that finishes, so it also runs after later navigation,
                // and dismissing an already closed dialog has no effect.
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a toast is shown here, and the progress dialog stays until onPageFinished
                // runs.
                Toast.makeText(OpenPost.this, R.string.web_page_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default WebViewClient returns false here, so links open inside this WebView
                // and not in an outside browser.
                return super.shouldOverrideUrlLoading(view, url);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
