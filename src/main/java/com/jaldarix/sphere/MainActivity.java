/*
 * Hosts the app's main tabs in a ViewPager whose swiping is disabled, driven by a bottom
 * navigation bar. Tapping a bar item moves the pager, and the pager's page listener sets which bar
 * item is checked. onCreate also sizes chat and notification badges from the screen width and
 * starts GCM registration. The GCM step posts the registration id to the server through PostGcmId.
 * While a signed-in user is in the foreground, onResume registers a connectivity receiver and
 * binds the shared WebSocket client. onPause undoes both. The receiver reconnects or drops the
 * socket as the network goes up or down. Other code can set or clear the badges and reload the
 * chat tab through public methods that hop onto the UI thread.
 */
package com.jaldarix.sphere;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.sphere.adapters.TabsPagerAdapter;
import com.jaldarix.sphere.fragments.ChatFragment;
import com.jaldarix.sphere.vars.GlobalVars;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.DisableViewPager;
import com.jaldarix.tools.Helper;
import com.jaldarix.tools.WebSocketClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.io.IOException;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import retrofit.RetrofitError;

public class MainActivity extends AppCompatActivity {

    /***
     * VARIABLE DEFINITION
     */
    public Context ctx = this;
    public Activity thisActivity = this;

    /**
     * Set to true whenever badgeNotif is called with null; nothing in this class sets it back to
     * false.
     */
    public Boolean hasAlreadyHideNewNotifIndicator = false;

    //UI
    BottomNavigationViewEx bottomNavigationView;
    /**
     * Remembers the bar item checked by the last page change, so the next change can uncheck it;
     * it is null until the first change.
     */
    MenuItem prevMenuItem;
    public DisableViewPager viewPager;
    public Badge badgeChat;
    public Badge badgeNotif;
    ProgressDialog progress;
    //END UI

    //GCM var
    GoogleCloudMessaging gcm;
    String regid;
    PostGcmId mPostGcmIdTask;
    //END GCM var

    public Integer vpPosition;

    /**
     * Pager positions and bottom-menu indexes at once: onPageSelected uses a page position
     * directly as a menu index, so these must follow the menu order.
     */
    public static final int TAB_HOME_ID              = 0;
    public static final int TAB_NOTIFS_ID            = 1;
    public static final int TAB_CHAT_ID              = 2;
    public static final int TAB_PROFILE_ID           = 3;
    public static final int TAB_SCAN_ID              = 4;

    /**
     * Fractions of one bar item's width used as each badge's horizontal offset.
     */
    public static final double COEFF_BADGE_CHAT             = 0.32;
    public static final double COEFF_BADGE_NOTIF            = 0.34;

    public Integer tabCurrentPos = 0;

    /**
     * Page count given to the pager adapter: 5 with the scan tab, 4 without it.
     */
    private int vpTabsNumber = 4;

    public TabsPagerAdapter adapter;

    public ChatFragment chatFragment = null;

    private BroadcastReceiver receiver;

    private WebSocketClient socket;

    /**
     * When true, the receiver ignores its next broadcast. onPause sets it back to true so each
     * registration in onResume skips its first delivery again.
     */
    private Boolean receiverFirstStart = true;

    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION_SETTING = 1357;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * END VARIABLE DEFINITION
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //get extras datas
        try {
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 for a missing "vp_pos", so vpPosition is null only when there is
            // no extras bundle.
            vpPosition = extras.getInt("vp_pos");
        } catch (NullPointerException e) {
            vpPosition = null;
        }

        if (!Helper.isOnline(ctx)) {
            Helper.launchNotConnectedScreen(thisActivity, TAB_HOME_ID);
            finish();
        }

        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.bottom_navigation);
        // The scan item is removed before the badge math below, so the item width is computed from
        // the menu's real size.
        if (GlobalVars.QR_CODE_ENABLED) {
            vpTabsNumber = 5;
        } else {
            vpTabsNumber = 4;
            bottomNavigationView.getMenu().removeItem(R.id.ivTabScan);
        }
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.setTextVisibility(false);
        bottomNavigationView.setIconSize(30, 30);

        float wSize = Helper.dpFromPx(this, Helper.getSizeScreen(this).x);
        // With a 360 dp screen and 4 items, wItem is 90, so the chat badge is offset 28.8 dp (90 ×
        // 0.32) and the notification badge 30.6 dp (90 × 0.34).
        float wItem = wSize / bottomNavigationView.getMenu().size();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The badges exist only from Lollipop on; below that both fields stay null, which is
            // why badgeChat and badgeNotif repeat the version check.
            badgeChat = new QBadgeView(ctx)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset((float) (wItem * COEFF_BADGE_CHAT), 8, true)
                    .setBadgeBackgroundColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(ctx, R.color.sphere_red))))
                    .bindTarget(bottomNavigationView.getBottomNavigationItemView(TAB_CHAT_ID));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            badgeNotif = new QBadgeView(ctx)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset((float) (wItem * COEFF_BADGE_NOTIF), 8, true)
                    .setBadgeBackgroundColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(ctx, R.color.sphere_red))))
                    .bindTarget(bottomNavigationView.getBottomNavigationItemView(TAB_NOTIFS_ID));
        }

        //register device to google GCM
        registerGCM();

        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        viewPager = (DisableViewPager) findViewById(R.id.pager);
        viewPager.setPagingEnabled(false);
        adapter = new TabsPagerAdapter(getSupportFragmentManager(), vpTabsNumber);
        viewPager.setAdapter(adapter);

        // A position from the launching intent is applied once to both the pager and the bar and
        // then cleared. It is applied before the page listener is attached, so no page-change
        // checks run for it.
        if (vpPosition != null) {
            viewPager.setCurrentItem(vpPosition);
            bottomNavigationView.setCurrentItem(vpPosition);
            vpPosition = null;
        }

        viewPager.setOnPageChangeListener(
              new ViewPager.OnPageChangeListener() {

                  @Override
                  public void onPageScrolled(int position, float positionOffset,
                                             int positionOffsetPixels) {
                  }

                  @Override
                  public void onPageSelected(int position) {

                      if (!Helper.isOnline(ctx)) {
                          Helper.launchNotConnectedScreen(thisActivity, position);
                      }

                      // Only an access token whose type is exactly "oauth2" passes. Any other type
                      // opens RegisterActivity with a flag to come back here and closes this
                      // activity.
                      if (!checkRights()){
                          Intent goToMain = new Intent(ctx, RegisterActivity.class);
                          goToMain.putExtra("force_return_to_main_activity", true);
                          startActivity(goToMain);
                          finish();
                      }

                      // Before any page change the first item counts as checked, so that item is
                      // unchecked instead.
                      if (prevMenuItem != null){
                          prevMenuItem.setChecked(false);
                      } else {
                          bottomNavigationView.getMenu().getItem(0).setChecked(false);
                      }

                      Log.d("page", "onPageSelected: "+position);
                      bottomNavigationView.getMenu().getItem(position).setChecked(true);
                      prevMenuItem = bottomNavigationView.getMenu().getItem(position);

                  }

                  @Override
                  public void onPageScrollStateChanged(int state) {
                  }
              });



        // Returning false keeps the bar from marking the tapped item itself; the checked state is
        // set only in onPageSelected, so the bar follows the pager.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ivTabHome:
                        viewPager.setCurrentItem(TAB_HOME_ID);
                        break;
                    case R.id.ivNewNotif:
                        viewPager.setCurrentItem(TAB_NOTIFS_ID);
                        // remove badge when user see view
                        badgeNotif(null);
                        break;
                    case R.id.ivNewMsg:
                        viewPager.setCurrentItem(TAB_CHAT_ID);
                        // remove badge when user see view
                        badgeChat(null);
                        break;
                    case R.id.ivTabProfil:
                        viewPager.setCurrentItem(TAB_PROFILE_ID);
                        break;
                    case R.id.ivTabScan:
                        viewPager.setCurrentItem(TAB_SCAN_ID);
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Sa passe la");
        // The receiver and socket are set up only for a signed-in user with stored data. onPause
        // tears them down whenever the receiver was set up, even if the user left meanwhile.
        if (Helper.checkiFAuth(ctx) && AppDatasManager.getUserAppDatas(ctx) != null){
            // add Event to follow network updates
            addNetworkReceiver();

            // connect to the WebSocket server
            connectToWsServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-armed here so the broadcast that comes right after the next registration is ignored.
        receiverFirstStart = true;

        // Socket teardown depends on the receiver having been registered, which happens only for a
        // signed-in user with stored data.
        if (receiver != null){
            //remove Event for network
            removeNetworkReceiver();
                // The catch covers a socket that is already null, for example after the receiver
                // dropped it when the network went down.
                try{
                    socket.disconnect();
                    socket = null;
                }catch (NullPointerException e){

                }
        }


    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tabs' fragments get their own results through the support library.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission settings screen restarts this activity with its original
        // intent, so onCreate runs again.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            finish();
            startActivity(getIntent());
        }
    }

    public void forceReloadChatFragment(){
        if (chatFragment != null) {
            chatFragment.refreshAction(false);
        }
    }

    // func used to add a receiver to follow network changing
    private void addNetworkReceiver() {
        // After the first ignored delivery, each connectivity change reconnects the socket when
        // online or disconnects it when offline. It acts only while the user is still
        // authenticated, and shows a toast either way.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // prevent init
                if (receiverFirstStart) {
                    receiverFirstStart = false;
                } else {
                    // Check Auth
                    if (Helper.checkiFAuth(context)) {
                        if (Helper.isOnline(context)) {
                            connectToWsServer();
                            Helper.messageToaster(context, ctx.getResources().getString(R.string.network_up_info));
                        } else {
                            if (socket != null) {
                                socket.disconnect();
                                socket = null;
                            }
                            Helper.messageToaster(context, ctx.getResources().getString(R.string.network_down_info));
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    // remove receiver
    private void removeNetworkReceiver() {
        // Guarded and nulled so a second call does not unregister twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void gotoListHome() {
        viewPager.setCurrentItem(TAB_HOME_ID);
    }

    // return true if current token is an oauth2 token
    private Boolean checkRights() {
        // Used by the page listener on each page change.
        String tokenType = ApiServiceProvider.getAccessTokenType(ctx);
        if (tokenType.equals("oauth2")){
            return true;
        }

        return false;
    }

    /**
     * Badge
     * if value is null remove badge
     * else set badge with value
     *
     * @param badgeStr badge text, or null to remove the badge
     */
    public void badgeChat(final String badgeStr) {
        // The badge is a view, so the update is posted to the UI thread and this method can be
        // called from a background thread; a null text removes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    badgeChat.setBadgeText(badgeStr);
                }
            }
        });
    }

    public void badgeNotif(final String badgeStr) {

        // Only clearing the badge marks the indicator as hidden; setting a text does not reset the
        // flag.
        if (badgeStr == null) {
            hasAlreadyHideNewNotifIndicator = true;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    badgeNotif.setBadgeText(badgeStr);
                }
            }
        });
    }

    /***
     * Reload the chat fragment on the UI thread
     */
    public void updateLvChatAdapter() {
        // Posted to the UI thread because the chat fragment's refresh touches views; nothing
        // happens while chatFragment is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceReloadChatFragment();
            }
        });
    }

    /**
     * Sends the GCM registration id to the server under the "gcm" type, using the current user's
     * access token. The call is synchronous inside doInBackground, and failures are only logged.
     */
    public class PostGcmId extends AsyncTask<Void, Void, Boolean> {
        private final String mToken;

        PostGcmId(String token) {
            mToken = token;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                apiService.postPushDeviceAdd(ApiServiceProvider.getAccessTokenUser(ctx), "gcm", mToken);
                return true;
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" +e.getMessage());
                return false;
            } catch (Exception e){
                Log.e("App", "" +e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mPostGcmIdTask = null;
        }
    }

    /**
     *
     * WEBSOCKET PART
     * ----------------------------------------------
     */

    // get the shared WebSocket client and bind it to this context
    private void connectToWsServer() {
        // Called both from onResume and when the network comes back, each time replacing the field
        // with the same shared instance.
        socket = WebSocketClient.getInstance(ctx);
        socket.updateContext(ctx);
    }

    /**
     * END WEBSOCKET PART
     * ----------------------------------------------
     */


    /**
     *
     * GCM NOTIF PART
     * ----------------------------------------------
     */
    @SuppressLint("StaticFieldLeak")
    private void registerGCM() {

        // Registration is skipped for signed-out users, since the id is posted with the user's
        // access token.
        if (!Helper.checkiFAuth(ctx)){
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The GoogleCloudMessaging instance is kept in a field, so later registrations
                    // reuse it.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(ctx);
                    }
                    // If register throws, regid keeps its earlier value. onPostExecute posts
                    // it unless no registration ever succeeded.
                    regid = gcm.register(SENDER_ID);

                } catch (IOException ex) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the follow-up task is started from
                // there.
                if (regid == null) return;
                // send the registration id to the server
                mPostGcmIdTask = new PostGcmId(regid);
                mPostGcmIdTask.execute((Void) null);
            }

        }.execute();
    }

    /**
     * END GCM BLOC PART
     * ----------------------------------------------
     */

}
