/*
 * Shows a splash screen for 3000 ms, then opens CustomViewActivity in a cleared task and closes
 * itself. On Lollipop and later the status bar takes the sphere color, and a GlobalVars flag
 * decides whether the powered-by panel is shown. A vp_pos extra received here is passed on only
 * for the chat or notifications tab.
 */
package com.jaldarix.sphere;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jaldarix.sphere.vars.GlobalVars;

public class SplashScreenActivity extends AppCompatActivity {

    private Context ctx = this;

    private RelativeLayout rlPoweredBySphere;

    /**
     * Created with the activity on the main thread, so the delayed runnable runs there too;
     * onDestroy removes it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        rlPoweredBySphere = (RelativeLayout) findViewById(R.id.rlPoweredBySphere);

        if (GlobalVars.DISPLAY_SPLASHSCREEN_POWERED_BY_SPHERE) {
            rlPoweredBySphere.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space, so the rest of the layout does
            // not shift.
            rlPoweredBySphere.setVisibility(View.INVISIBLE);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(ctx, CustomViewActivity.class);
                // NEW_TASK with CLEAR_TOP starts the next screen at the root of its task, removing
                // any activities above it if it is already in the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Only the chat and notifications tabs are forwarded. getInt returns 0 for a missing
                // key, so an absent or other value is not passed on.
                if (getIntent().getExtras() != null &&
                        (getIntent().getExtras().getInt("vp_pos") == MainActivity.TAB_CHAT_ID
                                || getIntent().getExtras().getInt("vp_pos") == MainActivity.TAB_NOTIFS_ID)) {

                    intent.putExtra("vp_pos", getIntent().getExtras().getInt("vp_pos"));
                }

                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
