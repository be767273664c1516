/*
 * Shows the members of one sphere as a stack of swipeable cards after a short intro animation, and
 * sends each left or right swipe to the API. onCreate reads the sphere from the "sphere" JSON
 * extra and hides every layout. When the Lottie animation ends, it either builds the card stack
 * with initSphereMembers or shows the empty state. Exited cards go through onViewExited to
 * swipeLeft or swipeRight, which start AsyncTasks for the swipe and chat calls. Each card also
 * scrolls vertically between three stops, tracked in cardPosition. onResume and onPause pair up
 * the web socket and a connectivity receiver, and receiverFirstStart makes the first broadcast
 * after each registration be ignored.
 */
package com.jaldarix.sphere;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.sphere.adapters.ListSwipeAdapter;
import com.jaldarix.tools.DisableScrollView;
import com.jaldarix.tools.Helper;
import com.jaldarix.tools.WebSocketClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meetic.dragueur.Direction;
import com.meetic.dragueur.DraggableView;
import com.meetic.shuffle.Shuffle;
import com.meetic.shuffle.ShuffleViewAnimator;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SwipeCardActivity extends AppCompatActivity {

    private RelativeLayout rlMenuSwipe;
    private RelativeLayout rlEmptyState;
    private RelativeLayout rlContentLottieSwipe;

    private DisableScrollView svSwipe;
    private Shuffle suffleSwipe;

    private Button btnSearchMember;
    private ImageButton ivSwipeLeft;
    private ImageButton ivSwipeRight;

    private Toolbar tbSwipeCard;

    private BottomNavigationView bnvMenu;

    /**
     * Current vertical stop of the card's scroll view: 0 is the top, 1 the middle, 2 the bottom.
     * changeViewScroll keeps it clamped to 0..2, and the scroll view's touch listener and the
     * bottom menu step from it.
     */
    private int cardPosition = 0;
    /**
     * Request code for the settings screen; onActivityResult only reads results that carry this
     * code.
     */
    private static final int CODE_FILTER_MEMBRES_BY_LABELS_REQUEST = 10;
    public static int heightDpToolbar = 50, heightDpMenu = 60, heightDpButtonLinkedin = 60, heightDpInfoProfil = 150;
    private ImageView ivPositionTop;
    private ImageView ivPositionCenter;
    private ImageView ivPositionBottom;
    private LottieAnimationView lavAnimationSwipe;
    private TextView tvNo;
    private TextView tvYes;
    /**
     * Set to false for 700 ms after a button-triggered swipe, so onViewScrolled leaves the yes/no
     * labels alone while the library animates the card out.
     */
    private boolean activateAlpha = true;
    /**
     * While true, the next connectivity broadcast only clears this flag. onPause sets it back to
     * true, so each new registration in onResume skips its first event again.
     */
    private Boolean receiverFirstStart = true;
    /**
     * Sent with every swipe post; it stays null if the sphere extra could not be read.
     */
    private Integer sphereId = null;
    private Boolean forceReloadHome = false;
    private WebSocketClient socket;
    private ListSwipeAdapter adapter;
    private BroadcastReceiver receiver;
    private Sphere sphere;
    /**
     * Passed to the settings screen and read back from it; when the result lacks it, it defaults
     * to true.
     */
    private boolean forceEmpty;
    /**
     * Label filter ids that are sent to the settings screen and replaced by the list it returns.
     */
    private ArrayList<Integer> listFilter = new ArrayList<>();
    /**
     * Aliases for this activity, so the anonymous listeners and inner tasks can use it without
     * qualifying this.
     */
    private Context ctx = this;
    private Activity activity = this;

    private ImageView ivYes, ivNo;
    /**
     * Each field holds the most recently started task of its kind; the task's onCancelled, and for
     * the chat tasks a failed callback, set it back to null.
     */
    private PostSwipeUser mPostSwipeUser;
    private PostChatAsk mPostChatAsk;
    private PostChatAccept mPostChatAccept;

    @SuppressLint("VisibleForTests")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_swipe_card);

        // GET RESSOURCES VIEW XML
        tbSwipeCard = (Toolbar) findViewById(R.id.tbSwipeCard);
        lavAnimationSwipe = (LottieAnimationView) findViewById(R.id.lavAnimationSwipe);
        ivSwipeRight = (ImageButton) findViewById(R.id.ivSwipeRight);
        ivSwipeLeft = (ImageButton) findViewById(R.id.ivSwipeLeft);
        ivPositionTop = (ImageView) findViewById(R.id.ivPositionTop);
        ivPositionCenter = (ImageView) findViewById(R.id.ivPositionCenter);
        ivPositionBottom = (ImageView) findViewById(R.id.ivPositionBottom);
        bnvMenu = (BottomNavigationView) findViewById(R.id.bnvMenu);
        rlMenuSwipe = (RelativeLayout) findViewById(R.id.rlMenuSwipe);
        rlEmptyState = (RelativeLayout) findViewById(R.id.rlEmptyState);
        rlContentLottieSwipe = (RelativeLayout) findViewById(R.id.rlContentLottieSwipe);
        svSwipe = (DisableScrollView) findViewById(R.id.svSwipe);
        suffleSwipe = (Shuffle) findViewById(R.id.suffleSwipe);
        btnSearchMember = (Button) findViewById(R.id.btnSearchMember);
        ivNo = (ImageView) findViewById(R.id.ivNo);
        ivYes = (ImageView) findViewById(R.id.ivYes);
        tvNo = (TextView) findViewById(R.id.tvNo);
        tvYes = (TextView) findViewById(R.id.tvYes);

        // INIT TOOL BAR
        setSupportActionBar(tbSwipeCard);

        // GET DEFAUT RETURN BUTTON SUR TOOL BAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // INIT TWITTER CONFIG
        TwitterConfig config = new TwitterConfig.Builder(ctx)
                .twitterAuthConfig(new TwitterAuthConfig("TWITTER_CONSUMER_KEY_PLACEHOLDER", "TWITTER_CONSUMER_SECRET_PLACEHOLDER"))
                .build();
        Twitter.initialize(config);

        // MANAGE STATUS BAR COLOR FONT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));//change status bar color
        }

        // GET EXTRA INTENT
        final Bundle bundle = getIntent().getExtras();

        // GET SPHERE
        try {
            // A missing extras bundle throws here, and so does a missing "sphere" string, since
            // Gson then yields null and getId() fails. The catch shows a generic error toast and
            // calls finish().
            sphere = new Gson().fromJson(bundle.getString("sphere"), new TypeToken<Sphere>() {}.getType());
            sphereId = sphere.getId();
        } catch (NullPointerException e) {
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
            finish();
        }

        // GET EXTRA FORCE RELOAD HOME
        try {
            // getBoolean returns false when the key is absent, so the catch only covers a null
            // bundle.
            forceReloadHome = bundle.getBoolean("force_reload_home");
        } catch (NullPointerException e) {
            forceReloadHome = false;
        }

        // BOUTON RECHERCHE MEMBRE
        btnSearchMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The sphere is serialised back to JSON because SwipeSearchActivity receives it as
                // the "sphere" string extra, the same way this screen did.
                String request = new Gson().toJson(sphere);
                intent = new Intent(ctx, SwipeSearchActivity.class);
                intent.putExtra("sphere", request);
                startActivity(intent);
            }
        });

        // FOND DEGRADE DERRIERE L'ANIMATION LOTTIE
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {ContextCompat.getColor(this, R.color.sphere_primaryColor), Helper.getColorAlpha(this, R.color.sphere_primaryColor, 178)});
        // The gradient runs right to left, from the opaque primary colour to the same colour at
        // alpha 178 out of 255, which is about 70% opacity.
        rlContentLottieSwipe.setBackground(gd);

        // CACHE TOUS LES LAYOUTS
        allHideAnimation();
        // The toolbar is hidden as well, so only the animation layer shows until onAnimationEnd
        // puts it back.
        tbSwipeCard.setVisibility(View.INVISIBLE);

        // INIT LOTTIE ANIMATION PUIS INIT DES MEMBRES DE LA SPHERE
        lavAnimationSwipe.setSpeed(2.0f);
        // A repeat count of 1 plays the animation twice, and speed 2.0 halves each pass, so the
        // end callback fires after about one normal-length play.
        lavAnimationSwipe.setRepeatCount(1);
        lavAnimationSwipe.addAnimatorListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation layer is removed for good here, and the member list picks what
                // comes next: an empty list shows the empty state and never builds an adapter.
                // That is why onActivityResult checks for a null adapter.
                rlContentLottieSwipe.setVisibility(View.GONE);
                tbSwipeCard.setVisibility(View.VISIBLE);

                // VALIDATION DU SET DE MEMBRES
                if (!sphere.getMembers().isEmpty()) {
                    initSphereMembers(sphere);
                } else {
                    noMemberSwipe();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /*
    *     ████████╗      ███╗   ███╗███████╗███╗   ██╗██╗   ██╗
    *     ╚══██╔══╝      ████╗ ████║██╔════╝████╗  ██║██║   ██║
    *        ██║   █████╗██╔████╔██║█████╗  ██╔██╗ ██║██║   ██║
    *        ██║   ╚════╝██║╚██╔╝██║██╔══╝  ██║╚██╗██║██║   ██║
    *        ██║         ██║ ╚═╝ ██║███████╗██║ ╚████║╚██████╔╝
    *        ╚═╝         ╚═╝     ╚═╝╚══════╝╚═╝  ╚═══╝ ╚═════╝
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // INFLATE DU MENU DE LA TOOLBAR
        getMenuInflater().inflate(R.menu.menu_activity_swipe_topbar, menu);

        // CHANGE SEARCH MENU COLOR
        menu.findItem(R.id.search_user).getIcon().setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText), PorterDuff.Mode.SRC_IN);

        // VIEW ICONE FILTER SI DISPONIBLE SELON SPHERE
        if (!sphere.getSphereLabels().isEmpty()) {
            // CHANGE FILTER MENU COLOR
            menu.findItem(R.id.filter_user).getIcon().setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText), PorterDuff.Mode.SRC_IN);
            // The filter entry is made visible only when the sphere has labels; otherwise it keeps
            // whatever visibility the menu resource gives it.
            menu.findItem(R.id.filter_user).setVisible(true);
        }
        return true;
    }

    // ON SELECTION DES MENUS DE LA TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so both back paths reach manageReturn. Every
        // case then falls through to the super call, whose result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.search_user:
                // CREATION DU JSON SPHERE
                String request = new Gson().toJson(sphere);
                Intent intent;

                // CALL ACTIVITY RECHERCHE
                intent = new Intent(ctx, SwipeSearchActivity.class);
                intent.putExtra("sphere", request);
                startActivity(intent);
                break;

            case R.id.filter_user:
                // This is the last case, so it needs no break; it opens the settings screen for a
                // result.
                gotoSwipeSettingsActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    *        ║ BACK PRESSED
    *        ║
    */
    @Override
    public void onBackPressed(){
        // manageReturn already finishes this activity, and may start MainActivity first, before
        // the default back handling runs.
        manageReturn();
        super.onBackPressed();
    }

    /*
    *        ║ ON RESUME ACTVITY
    *        ║
    */
    @Override
    public void onResume() {
        super.onResume();
        // The socket and the receiver are set up on every resume and torn down in onPause, so they
        // only live while the screen is in the foreground.
        connectToWsServer();
        addNetworkReceiver();

    }

    /*
    *        ║ ON PAUSE ACTVITY
    *        ║
    */
    @Override
    public void onPause() {
        super.onPause();
        removeNetworkReceiver();

        // LE PROCHAIN 1ER EVENEMENT DU RECEIVER SERA DE NOUVEAU IGNORE
        receiverFirstStart = true;
        // If no socket was ever obtained, the NullPointerException from disconnect() is swallowed
        // and the field stays null.
        try {
            socket.disconnect();
            socket = null;
        } catch (NullPointerException e) {}
    }

    /**
     * Sends the sphere, the current filter ids and forceEmpty to the settings screen; its reply is
     * applied in onActivityResult under CODE_FILTER_MEMBRES_BY_LABELS_REQUEST.
     */
    private void gotoSwipeSettingsActivity() {
        String request;
        Intent intent;

        // CREATION DU JSON SPHERE
        request = new Gson().toJson(sphere);

        // CALL ACTIVITY FILTRES
        intent = new Intent(ctx, SwipeSettingsActivity.class);
        intent.putExtra("sphere", request);
        intent.putExtra("listFilter", listFilter);
        intent.putExtra("forceEmpty", forceEmpty);
        startActivityForResult(intent, CODE_FILTER_MEMBRES_BY_LABELS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_FILTER_MEMBRES_BY_LABELS_REQUEST) {
            // Only a RESULT_OK reply replaces sphere, listFilter and forceEmpty. A null data
            // intent, or a reply without a sphere, throws a NullPointerException that the catch
            // drops, leaving the previous state.
            if(resultCode == Activity.RESULT_OK){
                try {
                    sphere = new Gson().fromJson(data.getStringExtra("sphere"), new TypeToken<Sphere>() {}.getType());
                    listFilter = data.getIntegerArrayListExtra("listFilter");
                    forceEmpty = data.getBooleanExtra("forceEmpty", true);
                    if (!sphere.getMembers().isEmpty()) {
                        // A stack first opened empty has no adapter yet.
                        if (adapter == null) initSphereMembers(sphere);
                        else adapter.updateData(sphere.getMembers());
                        // When the empty state was showing, memberSwipe brings the menu and the
                        // card scroll view back before the new members are shown.
                        if (rlEmptyState.getVisibility() == View.VISIBLE) {
                            memberSwipe();
                        }
                    } else {
                        // An empty filtered result switches to the empty state, but the current
                        // adapter is kept for a later non-empty result.
                        noMemberSwipe();
                    }
                } catch (NullPointerException e) {}

            }
        }
    }

    /*
    *        ╦ INIT SPHERE MEMBERS
    *        ║
    */
    private void initSphereMembers(Sphere sphere) {
        // The card layouts are made visible before the adapter is attached.
        memberSwipe();

        // INIT LIST DATA SUIVANT API
        final java.util.List<UserProfile> lists;
        lists = sphere.getMembers();

        // INIT DU COMPOSANT SWIPE + ADAPTER SUR SWIPE
        adapter = new ListSwipeAdapter(this, lists);
        suffleSwipe.setShuffleAdapter(adapter);

        // The stack behind the top card scales up only on left and right pushes; top and bottom
        // pushes leave it as is.
        suffleSwipe.setViewAnimator(new ShuffleViewAnimator()
                .setPushLeftAnimateViewStackScaleUp(true)
                .setPushRightAnimateViewStackScaleUp(true)
                .setPushTopAnimateViewStackScaleUp(false)
                .setPushBottomAnimateViewStackScaleUp(false));

        // SET TRANSPARENCE ON SWIPE
        suffleSwipe.getFirstDraggableView()
                .setOverlayColors(Helper.getColorAlpha(ctx, R.color.sphere_white, 130), Helper.getColorAlpha(ctx, R.color.sphere_white, 130));


        // LISTENER DES EVENEMENTS DU SWIPE
        suffleSwipe.addListener(new Shuffle.Listener() {
            // percentX is the horizontal drag fraction, with its sign giving the direction, and it
            // drives the yes/no labels. At a full drag (|percentX| == 1), each callback divides
            // the label alpha by 1.2, so repeated events fade the labels out. Below that, the
            // label on the drag side slides in and fades in, and the other label is hidden.
            @Override
            public void onViewScrolled(DraggableView draggableView, float percentX, float percentY) {

                // MANAGE ALPHA DU SWIPE
                if (activateAlpha) {
                    if (Math.abs(percentX) == 1) {
                        // SET ALPHA AND SIZE GAUCHE
                        ivYes.setAlpha((float) (ivYes.getAlpha() / 1.2));
                        tvYes.setAlpha((float) (ivYes.getAlpha() / 1.2));

                        // SET ALPHA AND SIZE DROITE
                        ivNo.setAlpha((float) (ivNo.getAlpha() / 1.2));
                        tvNo.setAlpha((float) (ivNo.getAlpha() / 1.2));
                    } else {
                        if (percentX > 0) {
                            // SET ALPHA AND SIZE GAUCHE
                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ivYes.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            imageParams.setMargins(0, 0, (int)-((Helper.getSizeScreen(activity).x/2+ivYes.getWidth())*percentX),0);
                            textParams.setMargins(0, 0, (int)-((Helper.getSizeScreen(activity).x/2+ivYes.getWidth())*percentX),0);
                            ivYes.setLayoutParams(imageParams);
                            tvYes.setLayoutParams(textParams);
                            ivYes.setAlpha((float) (percentX * 1.5));
                            tvYes.setAlpha((float) (percentX * 1.5));

                            // SET ALPHA AND SIZE DROITE
                            ivNo.setAlpha(0);
                            tvNo.setAlpha(0);
                        }
                        if (percentX < 0) {
                            // SET ALPHA AND SIZE DROITE
                            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ivNo.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            imageParams.setMargins((int)((Helper.getSizeScreen(activity).x/2+ivYes.getWidth())*percentX),0,0,0);
                            textParams.setMargins((int)((Helper.getSizeScreen(activity).x/2+ivYes.getWidth())*percentX),0,0,0);
                            ivNo.setLayoutParams(imageParams);
                            tvNo.setLayoutParams(textParams);
                            ivNo.setAlpha((float) Math.abs(percentX * 1.5));
                            tvNo.setAlpha((float) Math.abs(percentX * 1.5));

                            // SET ALPHA AND SIZE GAUCHE
                            ivYes.setAlpha(0);
                            tvYes.setAlpha(0);
                        }
                        // At exactly zero, both labels are hidden.
                        if (percentX == 0) {
                            ivYes.setAlpha(0);
                            tvYes.setAlpha(0);
                            ivNo.setAlpha(0);
                            tvNo.setAlpha(0);
                        }
                    }
                }


                // MANAGE DISABLE SCROLL ON COMPLETE MOUVEMENT SWIPE
                if (Math.abs(percentX) < 0.02) {
                    // Within 2% of the centre the card counts as at rest: vertical scrolling and
                    // the position dots come back. Any larger horizontal drag locks the scroll
                    // view and hides the dots until the card returns.
                    svSwipe.setScrollingEnabled(true);
                    viewPosition();
                } else {
                    svSwipe.setScrollingEnabled(false);
                    noViewPosition();
                }
            }

            // Runs when a new card reaches the top. It reapplies the white overlay at alpha 130,
            // limits the horizontal drag to 0.5, and returns the card to the top stop.
            // changeViewScroll(0) then sets the menu title again from the more_info string.
            @Override
            public void onViewChanged(int position) {
                // RESET OVERLAY SUR LA NOUVELLE CARTE
                suffleSwipe.getFirstDraggableView()
                        .setOverlayColors(Helper.getColorAlpha(ctx, R.color.sphere_white, 130), Helper.getColorAlpha(ctx, R.color.sphere_white, 130));

                //CHANGE INFO COMPOSANT MENU EN FONCTION DE SA POSITION INITIALE
                bnvMenu.getMenu().getItem(0).setTitle("Plus d'infos");
                bnvMenu.getMenu().getItem(0).setIcon(R.drawable.down_icon);

                // LIMITE DU DRAG HORIZONTAL SUR LA NOUVELLE CARTE
                suffleSwipe.getFirstDraggableView().setMaxDragPercentageX(0.5f);

                // SET DEFAULT SCROLL ITEM
                svSwipe.setScrollingEnabled(true);
                changeViewScroll(0);
            }

            @Override
            public void onViewExited(DraggableView draggableView, Direction direction) {
                // The profile is read at the current adapter position minus one, the item just
                // before the current position. It is read before the direction switch so both
                // swipe paths get the same user.
                UserProfile user = adapter.getItem(suffleSwipe.getCurrentAdapterPosition() - 1);
                // RESET ALPHA ON SWIPE COMPLETE
                ivYes.setAlpha(0);
                tvYes.setAlpha(0);
                ivNo.setAlpha(0);
                tvNo.setAlpha(0);

                // Only LEFT and RIGHT exits post anything. A top or bottom exit just resets the
                // labels and dots.
                switch (direction) {
                    case LEFT:
                        Log.e("Info direction Swipe", "gauche");
                        swipeLeft(user);
                        break;
                    case RIGHT:
                        Log.e("Info direction Swipe", "droite");
                        swipeRight(user);
                        break;
                    default:
                        break;
                }

                viewPosition();
                // DETECT FINISH LIST ET VIEW SWAP MEMBER
                if (suffleSwipe.getCurrentAdapterPosition() == adapter.getItemCount()) {
                    noMemberSwipe();
                }
            }
            @Override
            public void onScrollStarted() {

            }
            @Override
            public void onScrollFinished() {

            }
        });

        // INIT COMPOSANT GAUCHE SUR LATERAL
        ivSwipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button swipe turns off the drag-driven label effects and disables both
                // buttons, then asks the library to push the card left with the value 100.
                activateAlpha = false;
                ivSwipeLeft.setEnabled(false);
                ivSwipeRight.setEnabled(false);
                suffleSwipe.swipeLeft(100);

                // DISPATCH RE ACTIVATION DU COMPOSANT
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivSwipeLeft.setEnabled(true);
                        ivSwipeRight.setEnabled(true);
                        activateAlpha = true;
                    }
                }, 700);
            }
        });

        // INIT COMPOSANT IMAGE BUTTON TOUCH
        ivSwipeLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button is dimmed to half alpha while pressed and restored on release.
                // Returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });

        // INIT COMPOSANT DROIT SUR LATERAL
        ivSwipeRight.setOnClickListener(new View.OnClickListener() {
            // Same as the left button, but it pushes the card right; it re-enables both buttons
            // and the label effects 700 ms later.
            @Override
            public void onClick(View v) {
                activateAlpha = false;
                ivSwipeLeft.setEnabled(false);
                ivSwipeRight.setEnabled(false);
                suffleSwipe.swipeRight(100);

                // DISPATCH RE ACTIVATION DU COMPOSANT
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivSwipeRight.setEnabled(true);
                        ivSwipeLeft.setEnabled(true);
                        activateAlpha = true;
                    }
                }, 700);
            }
        });

        // INIT COMPOSANT IMAGE BUTTON TOUCH
        ivSwipeRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press feedback as the left button, again without consuming the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });


        // LISTENER VIEW POSITION SUR SWIPEVIEW
        svSwipe.setOnTouchListener(new View.OnTouchListener() {
            // positionStart is overwritten on every MOVE, so on UP it holds the scroll offset from
            // the last move event, not from the touch down. A final offset further down moves one
            // stop down, an equal offset snaps back to the current stop, and a smaller one moves
            // one stop up. Example: at stop 1, with the last move at 400 and the release at 420,
            // it goes to stop 2.
            int positionStart, positionFinish;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        positionFinish = v.getScrollY();
                        if (positionFinish > positionStart) {
                            changeViewScroll(cardPosition+1);
                        } else if (positionStart == positionFinish) {
                            changeViewScroll(cardPosition);
                        } else {
                            changeViewScroll(cardPosition-1);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // RECUPERE LA POSITION PENDANT LE MOUVEMENT
                        positionStart = v.getScrollY();
                        break;
                }
                // Returning false leaves the scroll view's own scrolling in place; the snap runs
                // on top of it.
                return false;
            }
        });

        bnvMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The nav item cycles the stops 0 → 1 → 2 → 0. Any other item returns false and is
                // not shown as selected.
                if (item.getItemId() == R.id.nav) {
                    switch (cardPosition) {
                        case 0:
                            changeViewScroll(1);
                            break;
                        case 1:
                            changeViewScroll(2);
                            break;
                        case 2:
                            changeViewScroll(0);
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /*
    *        ╦ CHANGE VIEW SCROLL VIA LISTENER SCROLL VIEW
    *        ║
    */
    public void changeViewScroll(int cp) {
        // The scrolls are posted so they run after the scroll view's next layout, when the child
        // height is known. A value outside 0..2 matches no case, so nothing scrolls and the menu
        // item keeps its icon.
        switch (cp) {
            case 0:
                svSwipe.post(new Runnable() {
                    @Override
                    public void run() {
                        svSwipe.fullScroll(View.FOCUS_UP);
                    }
                });
                bnvMenu.getMenu().getItem(0).setIcon(R.drawable.down_icon).setTitle(getString(R.string.more_info));
                activeTopPosition();
                break;
            case 1:
                svSwipe.post(new Runnable() {
                    @Override
                    public void run() {
                        // The middle stop is half the scrollable range: (child height - viewport
                        // height) / 2. For example, (2000 - 1200) / 2 = 400 px.
                        svSwipe.smoothScrollTo(0, ( svSwipe.getChildAt(0).getHeight() - svSwipe.getHeight() ) / 2);
                    }
                });
                bnvMenu.getMenu().getItem(0).setIcon(R.drawable.down_icon).setTitle(getString(R.string.more_info));
                activeCenterPosition();
                break;
            case 2:
                svSwipe.post(new Runnable() {
                    @Override
                    public void run() {
                        svSwipe.fullScroll(View.FOCUS_DOWN);
                    }
                });
                // At the bottom stop the nav item switches to the up icon and label, because its
                // next tap (case 2) goes back to the top.
                bnvMenu.getMenu().getItem(0).setIcon(R.drawable.up_icon).setTitle(getString(R.string.up));
                activeBottomPosition();
                break;
        }
        // Stored values are clamped to 0..2, so a touch step past the ends stays on the last stop.
        // Example: cp = 3 scrolls nothing and stores 2; cp = -1 stores 0.
        cardPosition = cp;
        if (cp >  2) {
            cardPosition = 2;
        }
        if (cp <  0) {
            cardPosition = 0;
        }
    }

    /*
    *        ╦ MANAGE INDICATEUR VIEW POSITION
    *        ║
    */
    public void activeTopPosition() {
        // Exactly one of the three dots gets the active drawable; the other two are reset.
        ivPositionTop.setBackground(getResources().getDrawable(R.drawable.circle_position_active));
        ivPositionCenter.setBackground(getResources().getDrawable(R.drawable.circle_position));
        ivPositionBottom.setBackground(getResources().getDrawable(R.drawable.circle_position));
    }

    public void activeCenterPosition() {
        ivPositionTop.setBackground(getResources().getDrawable(R.drawable.circle_position));
        ivPositionCenter.setBackground(getResources().getDrawable(R.drawable.circle_position_active));
        ivPositionBottom.setBackground(getResources().getDrawable(R.drawable.circle_position));
    }

    public void activeBottomPosition() {
        ivPositionTop.setBackground(getResources().getDrawable(R.drawable.circle_position));
        ivPositionCenter.setBackground(getResources().getDrawable(R.drawable.circle_position));
        ivPositionBottom.setBackground(getResources().getDrawable(R.drawable.circle_position_active));
    }

    public void noViewPosition() {
        ivPositionTop.setVisibility(View.GONE);
        ivPositionCenter.setVisibility(View.GONE);
        ivPositionBottom.setVisibility(View.GONE);
    }

    private void viewPosition() {
        ivPositionTop.setVisibility(View.VISIBLE);
        ivPositionCenter.setVisibility(View.VISIBLE);
        ivPositionBottom.setVisibility(View.VISIBLE);
    }


    /*
    *        ╦ MANAGE AFFICHAGE VIEW
    *        ║
    */
    private void noMemberSwipe() {
        // The menu gets its slide-out animation, but its visibility is set to GONE right after in
        // the same call.
        rlMenuSwipe.startAnimation(visibilityMenu(false));

        // HIDE LAYOUT SWIPE
        noViewPosition();
        rlMenuSwipe.setVisibility(View.GONE);
        svSwipe.setVisibility(View.GONE);


        // VIEW EMPTY STATE
        rlEmptyState.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of noMemberSwipe: the menu slides in from below its own height, the cards show,
     * and the empty state hides.
     */
    private void memberSwipe() {
        rlMenuSwipe.startAnimation(visibilityMenu(true));

        // VIEW LAYOUT SWIPE
        rlMenuSwipe.setVisibility(View.VISIBLE);
        svSwipe.setVisibility(View.VISIBLE);

        // HIDE EMPTY STATE
        rlEmptyState.setVisibility(View.GONE);

        // VIEW INDICATEURS DE POSITION
        viewPosition();
    }

    /**
     * Used before the intro animation: it hides the menu, the cards, the dots and the empty state,
     * so only the animation layer is visible.
     */
    private void allHideAnimation() {
        rlMenuSwipe.startAnimation(visibilityMenu(false));

        // HIDE ALL
        noViewPosition();
        rlMenuSwipe.setVisibility(View.GONE);
        svSwipe.setVisibility(View.GONE);
        rlEmptyState.setVisibility(View.GONE);
    }

    /**
     * The slide distance is the menu's current height, and it lasts 800 ms. fillAfter keeps the
     * view at the end position once the animation is over.
     */
    private Animation visibilityMenu(boolean visible) {
        Animation animSlide;
        if (visible) {
            // TRANSLATE UP OUT => IN SCREEN
            animSlide = new TranslateAnimation(0, 0, rlMenuSwipe.getHeight(), 0);
        } else {
            // TRANSLATE DOWN IN => OUT SCREEN
            animSlide = new TranslateAnimation(0, 0, 0, rlMenuSwipe.getHeight());
        }
        animSlide.setDuration(800);
        animSlide.setFillAfter(true);

        return animSlide;
    }

    /**
     * A left swipe posts the member with the accepted value 0.
     */
    private void swipeLeft(UserProfile user) {
        String userUrl = user.getUser().getUserInfos().getUserUrl();
        mPostSwipeUser = new PostSwipeUser(userUrl, sphereId, 0);
        mPostSwipeUser.execute((Void) null);
    }

    /**
     * A right swipe posts the member with the accepted value 1. Before that, it accepts the chat
     * when the member's notification code is "CHAT_ASK". It asks for a chat when any link of the
     * notification chain is null, which throws a NullPointerException into the catch. A
     * notification with any other code triggers neither chat call.
     */
    private void swipeRight(UserProfile user) {
        String userUrl = user.getUser().getUserInfos().getUserUrl();
        try {
            // ON TEST SI UN CHAT EST DEJA EN COURS DE DEMANDE
            if (user.getNotification().getNotificationType().getCode().equals("CHAT_ASK")) {
                acceptChat(userUrl);
            }
        } catch (NullPointerException e) {
            askChat(userUrl);
        }

        // POST ACCEPT UTILISATEUR
        mPostSwipeUser = new PostSwipeUser(userUrl, sphereId, 1);
        mPostSwipeUser.execute((Void) null);
    }

    /*
    *        ╦ CONNECT SOCKET WS
    *        ║
    */
    private void connectToWsServer() {
        // The socket comes from WebSocketClient.getInstance and is pointed at this activity's
        // context; this runs from onResume and on each reconnect after the network comes back.
        socket = WebSocketClient.getInstance(ctx);
        socket.updateContext(ctx);
    }

    /*
    *        ╦ REMOVE NETWORK RECEIVER
    *        ║
    */
    private void removeNetworkReceiver() {
        // The null check means a pause without a registered receiver does not try to unregister.
        // Android throws IllegalArgumentException for a receiver that is not registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /*
    *        ╦ ADD NETWORK RECEIVER
    *        ║
    */
    private void addNetworkReceiver() {
        // DETECTION DE LA COUPURE INTERNET ET RELANCE CONNEXION WEBSOCKET
        receiver = new BroadcastReceiver() {
            // Past the first event, the receiver acts only while Helper.checkiFAuth reports the
            // user as authenticated. Online, it reconnects the socket and shows the "network up"
            // toast; offline, it disconnects and clears the socket, then shows the "network down"
            // toast.
            @Override
            public void onReceive(Context context, Intent intent) {
                // ON IGNORE LE 1ER EVENEMENT RECU APRES L'ENREGISTREMENT
                if (!receiverFirstStart) {
                    // ON FAIT TOUTE LA GESTION SI ON EST BIEN ENCORE IDENTIFIE
                    if (Helper.checkiFAuth(context)) {
                        // GESTION EVENEMENT
                        if (Helper.isOnline(context)) {
                            // CONNECTION WEBSOCKET
                            connectToWsServer();
                            // INFORMATION INTERNET UP
                            Helper.messageToaster(context, ctx.getResources().getString(R.string.network_up_info));
                        } else {
                            // ON DECONNECTE LA WEBSOCKET
                            if (socket != null) {
                                socket.disconnect();
                                socket = null;
                            }
                            // INFORMATION INTERNET DOWN
                            Helper.messageToaster(context, ctx.getResources().getString(R.string.network_down_info));
                        }
                    }
                } else {
                    // The first broadcast after registration does nothing except clear the flag,
                    // so later broadcasts are handled.
                    receiverFirstStart = false;
                }
            }
        };

        // REGISTER NETWORK BROADCAST RECEIVER
        IntentFilter filter = new IntentFilter();
        // It listens for connectivity changes only, and it is registered on every onResume, each
        // time with a new receiver instance.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /*
    *        ╦ GESTION BOUTON RETURN
    *        ║
    */
    private void manageReturn() {
        // REVENIR SUR LA HOMEPAGE
        if (forceReloadHome) {
            // With CLEAR_TOP and NEW_TASK, the home activity is started or brought forward with
            // the activities above it removed, and this activity finishes afterwards. Without
            // forceReloadHome, it just finishes.
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Both chat helpers keep the started task in a field, so its callbacks and onCancelled can
     * clear it.
     */
    private void acceptChat(String userUrl) {
        mPostChatAccept = new PostChatAccept(userUrl);
        mPostChatAccept.execute((Void) null);
    }

    private void askChat(String userUrl) {
        mPostChatAsk = new PostChatAsk(userUrl);
        mPostChatAsk.execute((Void) null);
    }

    /*
    *        ╦ POST SWIPE USER ASK
    *        ║
    */
    public class PostSwipeUser extends AsyncTask<Void, Void, Boolean> {

        private final String mUserUrl;
        private final Integer mSphereId;
        private final Integer mAccepted;


        /**
         * accepted is 0 for a left swipe and 1 for a right swipe, as sent by swipeLeft and
         * swipeRight.
         */
        PostSwipeUser(String userUrl, Integer sphereId, Integer accepted) {
            mUserUrl = userUrl;
            mSphereId = sphereId;
            mAccepted = accepted;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The swipe is posted synchronously on the background thread with the user's access
            // token. A RetrofitError or any other exception is logged and turns into false; a
            // completed call gives true.
            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(ctx).getApiService();

            try {
                apiService.postSwipeUser(ApiServiceProvider.getAccessTokenUser(ctx), mUserUrl, mSphereId, mAccepted);
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/"+e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", ""+e.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears its field in the activity.
            mPostSwipeUser = null;
        }
    }

    /*
    *        ╦ POST CHAT RESPONSE
    *        ║
    */
    public class PostChatAccept extends AsyncTask<Void, Void, Boolean> {
        private final String mUserUrl;

        /**
         * Holds the target member's user URL for the chat accept call.
         */
        PostChatAccept(String userUrl) {
            mUserUrl = userUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(ctx).getApiService();

            // CALL AVEC RESPONSE VIA CALLBACK
            try {
                // This call takes a callback, so its outcome arrives in the callback: a failure
                // clears mPostChatAccept, and a success does nothing. A true return only means the
                // request was handed off without an exception.
                RestCallback restCallback = new RestCallback<String>()
                {
                    @Override
                    public void failure(RestError restError)
                    {
                        restError.getMessage();
                        mPostChatAccept = null;
                    }

                    @Override
                    public void success(String status, Response response)
                    {
                    }
                };
                apiService.postChatAccept(ApiServiceProvider.getAccessTokenUser(ctx), mUserUrl, restCallback);
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/"+e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", ""+e.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears its field, just as a failed callback does.
            mPostChatAccept = null;
        }
    }

    /*
    *        ╦ POST CHAT ASK
    *        ║
    */
    public class PostChatAsk extends AsyncTask<Void, Void, Boolean> {
        private final String mUserUrl;

        /**
         * Holds the target member's user URL for the chat request call.
         */
        PostChatAsk(String userUrl) {
            mUserUrl = userUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(ctx).getApiService();

            // CALL AVEC RESPONSE VIA CALLBACK
            try {
                // As with the accept task, the outcome arrives in the callback: a failure clears
                // mPostChatAsk, a success does nothing, and only exceptions thrown while starting
                // the call return false.
                RestCallback restCallback = new RestCallback<String>()
                {
                    @Override
                    public void failure(RestError restError)
                    {
                        restError.getMessage();
                        mPostChatAsk = null;
                    }

                    @Override
                    public void success(String status, Response response)
                    {
                    }
                };
                apiService.postChatAsk(ApiServiceProvider.getAccessTokenUser(ctx), mUserUrl, restCallback);
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/"+e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", ""+e.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears its field, just as a failed callback does.
            mPostChatAsk = null;
        }
    }
}
