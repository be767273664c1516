/*
 * Shows one URL from the launching intent inside an in-app WebView, with a toolbar, a progress bar
 * and back, forward and refresh buttons. onCreate reads the extras and may hand some
 * social-network URLs to an external browser. It then configures the WebView, rewrites PDF links
 * to an online document viewer and starts the load. The inner client reacts to each load event by
 * toggling the progress bar and calling backForward, which keeps the navigation buttons in step
 * with the WebView history. A page can also close the screen or step back by putting an app_action
 * marker in a URL.
 */
package com.jaldarix.sphere;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jaldarix.tools.Helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends AppCompatActivity {
    private Context ctx = WebViewActivity.this;
    private WebView wvContent;
    /**
     * mUrl starts as the intent's url extra and, for PDFs, is replaced with the viewer address
     * before loading.
     */
    private String mUrl, title;
    private Toolbar tbWebView;
    private ImageView ivBack, ivForward, ivRefresh;
    private ProgressBar pbWebView;
    /**
     * When true the toolbar is hidden, and if a title is also given the external hand-off check is
     * skipped.
     */
    private boolean topbarHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The activity must be started with extras, since getExtras() is used directly; missing
        // keys fall back to empty strings and false.
        Bundle extras = getIntent().getExtras();
        mUrl                        = extras.getString("url", "");
        title                       = extras.getString("title", "");
        topbarHide                  = extras.getBoolean("topbarHide", false);
        // An empty URL ends the activity at once with a generic error toast, before any view is
        // looked up.
        if (mUrl.isEmpty()) {
            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            finish();
            return;
        }

        // The external hand-off check below is skipped only when a title is supplied and the top
        // bar is hidden.
        if (!title.isEmpty() && topbarHide) {
        }
        else {
            PackageManager pm = getPackageManager();
            Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // resolveActivity gives the default handler for the URL, so the hand-off happens only
            // when that handler is the com.android.chrome package and the URL names one of the
            // listed social-network hosts.
            if (inet.resolveActivity(pm) != null && inet.resolveActivity(pm).getPackageName().equals("com.android.chrome")) {
                // Has installed Chrome
                if (mUrl.contains("www.facebook") || mUrl.contains("www.twitter") || mUrl.contains("www.instagram") || mUrl.contains("www.linkedin")) {
                    startActivity(inet);
                    finish();
                }
            }
        }

        wvContent = (WebView) findViewById(R.id.wvContent);
        tbWebView = (Toolbar) findViewById(R.id.tbWebView);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivForward = (ImageView) findViewById(R.id.ivForward);
        pbWebView = (ProgressBar) findViewById(R.id.pbWebView);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        if (topbarHide) {
            tbWebView.setVisibility(View.GONE);
        } else {
            setSupportActionBar(tbWebView);
            // This title is replaced below by the title extra or, when that is empty, by the URL
            // itself.
            setTitle(getString(R.string.editCategory));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Clearing cache and history makes each opening fetch fresh content and start with an
        // empty back stack, so the back button stays hidden on the first page.
        wvContent.clearCache(true);
        wvContent.clearHistory();

        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        wvContent.setWebViewClient(new ThisWebViewClient());
        wvContent.setWebViewClient(new ThisWebViewClient());

        if (title.isEmpty()) {
            setTitle(mUrl);
        } else {
            setTitle(title);
        }

        wvContent.getSettings().setBuiltInZoomControls(true);
        Pattern p = Pattern.compile("\\.pdf$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mUrl);
        boolean b = m.find();
        if (b) {
            mUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mUrl);
        } else {
            wvContent.getSettings().setLoadWithOverviewMode(true);
            wvContent.getSettings().setUseWideViewPort(true);
        }
        wvContent.loadUrl(mUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The WebView is destroyed before the activity closes, so back always leaves this screen
        // instead of stepping through page history, which is left to ivBack; nothing may use
        // wvContent after this.
        wvContent.destroy();
        super.onBackPressed();
    }

    private class ThisWebViewClient extends  WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pbWebView.setVisibility(View.VISIBLE);
            backForward();

            // A URL containing app_action=close_webview closes the screen, and app_action=back
            // steps one page back, or closes the screen when there is no history.
            if (url.contains("app_action=close_webview")) {
                finish();
            }
            if (url.contains("app_action=back")) {
                if (wvContent.canGoBack()) {
                    wvContent.goBack();
                }
                else {
                    finish();
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Progress is sampled on each resource load, so the bar advances in steps rather than
            // smoothly.
            pbWebView.setProgress(view.getProgress());
            backForward();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pbWebView.setVisibility(View.GONE);

            backForward();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Delegates to the string form, which is not overridden here, so the WebViewClient
            // default applies and the WebView loads the link itself.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            pbWebView.setVisibility(View.GONE);

            backForward();
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            pbWebView.setVisibility(View.GONE);

            backForward();
            // The superclass handler cancels the load on a certificate error, so such a page is
            // not shown.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Called after every load event to match the buttons to the current history. INVISIBLE keeps
     * each button's space so the row does not shift, and listeners are attached again on each
     * call.
     */
    public void backForward() {
        if (wvContent.canGoBack()) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wvContent.goBack();
                }
            });
        }
        else {
            ivBack.setVisibility(View.INVISIBLE);
        }

        if (wvContent.canGoForward()) {
            ivForward.setVisibility(View.VISIBLE);
            ivForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wvContent.goForward();
                }
            });
        }
        else {
            ivForward.setVisibility(View.INVISIBLE);
        }

        // Refresh shows the progress bar at once; onPageFinished or an error callback hides it
        // again.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbWebView.setVisibility(View.VISIBLE);
                wvContent.reload();
            }
        });
    }
}
