package com.jaldarix.sphere;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Landing screen after the splash, kept as the root of the task. With a "vp_pos" extra it opens
 * MainActivity on that tab at once; otherwise its button does.
 */
public class CustomViewActivity extends AppCompatActivity {

    private Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view);

        findViewById(R.id.btEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, MainActivity.class));
            }
        });

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("vp_pos")) {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("vp_pos", getIntent().getExtras().getInt("vp_pos"));
            startActivity(intent);
        }
    }
}
