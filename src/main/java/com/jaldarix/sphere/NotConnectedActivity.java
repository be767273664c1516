/*
 * Shows a no-connection screen whose retry button checks Helper.isOnline. When online, it reopens
 * MainActivity and forwards the optional vp_pos value it was started with, then closes itself.
 * Otherwise it shows a toast and stays on screen.
 */
package com.jaldarix.sphere;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaldarix.tools.Helper;

public class NotConnectedActivity extends AppCompatActivity {

    Context ctx = this;

    Integer vpPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_connected);


        vpPosition = getIntent().getIntExtra("vp_pos", -1);

        System.out.println("Passage 2");
        System.out.println(vpPosition);

        findViewById(R.id.btTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Helper.isOnline(ctx)){
                    Intent mainHomeIntent = new Intent(ctx, MainActivity.class);
                    // CLEAR_TOP reuses a MainActivity already in the task and removes the screens
                    // above it. finish() then closes this screen.
                    mainHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (vpPosition != -1) {
                        mainHomeIntent.putExtra("vp_pos", vpPosition);
                    }
                    startActivity(mainHomeIntent);
                    finish();
                }
                else{
                    Helper.messageToaster(ctx, ctx.getString(R.string.always_not_connected));
                }
            }
        });
    }
}
