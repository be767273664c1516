/*
 * Hosts SphereDetailsFragment for one sphere and passes on the sphere id and type from the
 * launching intent. The extras are read once in onCreate, and without any extras the screen shows
 * an error and closes. Back always leads to MainActivity rather than to the previous screen.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.jaldarix.sphere.fragments.SphereDetailsFragment;
import com.jaldarix.tools.Helper;

public class SphereDetailsActivity extends AppCompatActivity {

    Integer sphereId = null;
    String sphereType = null;
    Context ctx = this;
    Activity thisActivity = this;
    SphereDetailsFragment sphereDetailsFragment;
    FragmentManager fragmentManager = getSupportFragmentManager();
    private Boolean forceDontCheckGender;
    private Boolean comeBackFromRegister = false;
    private Boolean forceReloadHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sphere_details);

        // Set status bar
        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        Bundle bundle = getIntent().getExtras();
        try {
            // getExtras returns null when the intent carries no extras, so this line throws and
            // the activity closes; a missing sphere_id key reads as 0 and a missing sphere_type as
            // null, neither of which is caught.
            sphereId = bundle.getInt("sphere_id");
            sphereType = bundle.getString("sphere_type");
        } catch (NullPointerException e) {
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
            thisActivity.finish();
            return;
        }

        try {
            // With bundle known to be non-null here, these catches do not fire; a missing key
            // simply reads as false.
            forceReloadHome = bundle.getBoolean("force_reload_home");
        } catch (NullPointerException e) {
            forceReloadHome = false;
        }

        try {
            forceDontCheckGender = bundle.getBoolean("force_gender_dont_check");
        } catch (NullPointerException e) {
            forceDontCheckGender = false;
        }

        try {
            comeBackFromRegister = bundle.getBoolean("come_back_from_register");
        } catch (NullPointerException e) {
            comeBackFromRegister = false;
        }

        Bundle data = new Bundle();//create bundle instance
        // The fragment keeps its back button and receives the same sphere id, type and register
        // flag.
        data.putBoolean("must_hide_back_button", false);
        data.putBoolean("come_back_from_register",comeBackFromRegister);
        data.putInt("sphere_id", sphereId);
        data.putString("sphere_type", sphereType);
        sphereDetailsFragment = new SphereDetailsFragment();
        //set Fragmentclass Arguments
        sphereDetailsFragment.setArguments(data);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_sphere_details,sphereDetailsFragment).commit();
        }

    /**
     *  Back Button listener
     */
    @Override
    public void onBackPressed() {
        manageReturn();
    }

    /**
     * Starts MainActivity with CLEAR_TOP and NEW_TASK and finishes this screen, replacing the
     * default back behaviour.
     */
    private void manageReturn() {
        Intent refresh = new Intent(ctx, MainActivity.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        SphereDetailsActivity.this.finish();
    }
}
