package com.jaldarix.sphere;

import android.content.Intent;

/**
 * WebViewActivity for the vote and artists pages. With the "main_activity" extra, back returns to
 * MainActivity.
 */
public class CustomWebViewActivity extends WebViewActivity {

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("main_activity", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
