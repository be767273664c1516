/*
 * Shows a deck of swipeable profile cards from a list of UserProfile objects, one card per item,
 * through the Shuffle adapter and view holder pattern. Binding fills a card's texts, starts the
 * Picasso picture load, sorts and inflates up to three experience rows, and picks empty states and
 * LinkedIn buttons from which fields are present. The Picasso target callbacks then size the
 * card's sections from screen metrics, and those pixel heights are cached in the adapter's own
 * fields, so every holder shares them once computed. A loading dialog is shown only until the
 * first picture load ends, succeeds or fails.
 */
package com.jaldarix.sphere.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldarix.models.v2.UserPosition;
import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.SwipeCardActivity;
import com.jaldarix.sphere.UserProfileActivity;
import com.jaldarix.sphere.WebViewActivity;
import com.jaldarix.tools.Helper;
import com.meetic.shuffle.Shuffle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSwipeAdapter extends Shuffle.Adapter<ListSwipeAdapter.CardViewHolder> {
    /**
     * Replaced wholesale by updateData; getItem and getItemCount read it directly, so positions
     * are indexes into this list.
     */
    private List<UserProfile> userProfiles;
    private SwipeCardActivity activity;
    /**
     * Set on each bind to the holder bound last.
     */
    private CardViewHolder cardViewHolder;
    /**
     * Pixel heights shared by all cards; zero means not yet computed, and loadHeight fills each
     * one once.
     */
    private int heightProfil = 0, heightDescription = 0, heightExperience = 0;
    private int MAX_NBR_EXPERIENCES = 3; // nombre maximum d'expériences à afficher

    private int NBR_CARDS_ON_SCREEN = 3; // nombre de cartes visible à l'écran

    // progress bar
    private boolean loadingProgressBarr = true;

    public ListSwipeAdapter(SwipeCardActivity activity, List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
        this.activity = activity;
    }

    /**
     * Swaps the list reference and asks Shuffle to rebind every card.
     */
    public void updateData(List<UserProfile> viewModels) {
        this.userProfiles = viewModels;
        notifyDataSetChanged();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_swipe, parent, false);
        // The activity is passed as the holder's Context, so Picasso, the dialog and inflation all
        // use the activity.
        return new CardViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder viewHolder, int position) {
        cardViewHolder = viewHolder;

        // The holder keeps the profile so the LinkedIn and report handlers read this card's user
        // when clicked, not the one bound last.
        viewHolder.userProfile = userProfiles.get(position);
        // set personal infos
        viewHolder.tvName.setText(viewHolder.userProfile.getUser().getUserInfos().getFullname());
        viewHolder.tvSociety.setText(viewHolder.userProfile.getUser().getUserInfos().getJobSociety());
        viewHolder.tvJob.setText(viewHolder.userProfile.getUser().getUserInfos().getJob());

        // load profil picture
        viewHolder.ivProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load reports back to the holder's target, which applies the bitmap, the heights and
        // the dialog state, instead of writing straight into the ImageView.
        Picasso.with(viewHolder.ctx).load(viewHolder.userProfile.getUser().getUserInfos().getProfilPicture()).into(viewHolder.target);

        // set user label
        try {
            // A missing sphere label throws NullPointerException here; the catch hides the
            // category row with INVISIBLE, so it still takes its space.
            viewHolder.tvUserLabel.setText(viewHolder.userProfile.getSphereLabel().getLabel());
            viewHolder.llContentCategorie.setVisibility(View.VISIBLE);
        } catch (NullPointerException e){
            viewHolder.llContentCategorie.setVisibility(View.INVISIBLE);
        }

        // load empty state for past experiences
        if (!viewHolder.userProfile.getUser().getUserPositions().isEmpty()) {
            // The rows of an earlier bind are removed first, so a holder bound again shows this
            // profile's experiences once.
            viewHolder.expLayouts.removeAllViews();
            viewHolder.loadExperience(viewHolder.userProfile.getUser().getUserPositions());
            viewHolder.rlEmptyStateExp.setVisibility(View.GONE);
        } else {
            viewHolder.expLayouts.removeAllViews();
            viewHolder.rlEmptyStateExp.setVisibility(View.VISIBLE);
            // The empty-state text is built by inserting the user's full name into the
            // user_no_experience string.
            viewHolder.tvUserNoExp.setText(String.format(activity.getResources().getString(R.string.user_no_experience),
                    viewHolder.userProfile.getUser().getUserInfos().getFullname()));
        }

        // load empty state for description
        try {
            // An empty resume and a null one (caught below) both end with the same empty state
            // naming the user.
            if (!viewHolder.userProfile.getUser().getUserInfos().getResume().isEmpty()) {
                viewHolder.tvDescription.setText(viewHolder.userProfile.getUser().getUserInfos().getResume());
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                viewHolder.rlEmptyStateDescription.setVisibility(View.GONE);
            } else {
                viewHolder.rlEmptyStateDescription.setVisibility(View.VISIBLE);
                viewHolder.tvUserNoDescription.setText(String.format(activity.getResources().getString(R.string.user_no_description),
                        viewHolder.userProfile.getUser().getUserInfos().getFullname()));
                viewHolder.tvDescription.setVisibility(View.GONE);
            }
        } catch (NullPointerException e){
            viewHolder.rlEmptyStateDescription.setVisibility(View.VISIBLE);
            viewHolder.tvUserNoDescription.setText(String.format(activity.getResources().getString(R.string.user_no_description),
                    viewHolder.userProfile.getUser().getUserInfos().getFullname()));
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        // go to linkedin
        try {
            // Both buttons, one per section, open the same LinkedIn link; a null apps object or
            // link throws and the catch hides them.
            if (!viewHolder.userProfile.getUser().getUserApps().getLinkedin().isEmpty()) {
                viewHolder.btLinkedinExp.setVisibility(View.VISIBLE);
                viewHolder.btLinkedinDescription.setVisibility(View.VISIBLE);
                viewHolder.btLinkedinExp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.connectToLikedin();
                    }
                });
                viewHolder.btLinkedinDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.connectToLikedin();
                    }
                });
            }
        } catch (NullPointerException e){
            viewHolder.btLinkedinExp.setVisibility(View.INVISIBLE);
            viewHolder.btLinkedinDescription.setVisibility(View.INVISIBLE);
        }

        // long click for report profile
        viewHolder.ivProfilePicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.title_report)
                        .setMessage(R.string.confirm_abuse_message)
                        .setPositiveButton(activity.getString(R.string.report), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The report is posted in the background with the user's URL, and
                                // the toast is shown at once, without waiting for the task's
                                // result.
                                new UserProfileActivity.PostAbuseTask(viewHolder.userProfile.getUser().getUserInfos().getUserUrl(), activity).execute((Void) null);
                                Helper.messageToaster(activity, activity.getString(R.string.profil_reported));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

    }

    public UserProfile getItem(int position) {
        return userProfiles.get(position);
    }

    @Override
    public int getItemCount() {
        return userProfiles.size();
    }


    /**
     * Inner class, so it reads and writes the adapter's shared heights, loading flag and activity.
     */
    public class CardViewHolder extends Shuffle.ViewHolder {

        private TextView tvName, tvSociety, tvJob, tvUserLabel, tvUserNoExp, tvUserNoDescription, tvDescription;
        private Button btLinkedinExp, btLinkedinDescription;
        private ImageView ivProfilePicture;
        private TextView tvJobExp;
        private TextView tvDateExp;
        private TextView tvSocietyExp;
        private ViewGroup expLayouts;
        private LinearLayout llContentCategorie;
        private RelativeLayout rlEmptyStateExp, rlEmptyStateDescription;

        // infos de layout
        private LinearLayout llContentExp, llContentDescription;

        // content du profil temporaire
        private UserProfile userProfile = null;

        // progress bar
        private ProgressDialog progress;
        private Context ctx;

        // chargement de l'image de profil
        private Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The loading dialog is stopped here or on failure. Setting the flag to false means
                // no later card shows the dialog again.
                Helper.stopLoadingDialog(ctx, progress);
                loadingProgressBarr = false;
                loadHeight(); // pour charger la taille des éléments de layout
                ivProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivProfilePicture.setImageBitmap(bitmap);

                // calcul de définition du ellipsize
                tvDescription.setMaxLines((heightDescription/tvDescription.getLineHeight()) - 3);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the dialog is stopped too, the same heights are applied and the
                // no_cover drawable replaces the picture.
                Helper.stopLoadingDialog(ctx, progress);
                loadingProgressBarr = false;
                loadHeight();
                ivProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivProfilePicture.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_cover));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // The dialog is shown only while no picture load has ended yet.
                if (loadingProgressBarr)
                    Helper.startLoadingDialog(ctx, progress);

                // Sizes and placeholder are applied before the load so the card has its layout
                // while waiting.
                loadHeight();
                ivProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivProfilePicture.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_cover));
            }
        };

        /**
         * All child views are looked up once here and reused on every bind of this holder.
         */
        private CardViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvSociety = (TextView) itemView.findViewById(R.id.tvSociety);
            tvJob = (TextView) itemView.findViewById(R.id.tvJob);
            tvUserLabel = (TextView) itemView.findViewById(R.id.tvUserLabel);
            tvUserNoExp = (TextView) itemView.findViewById(R.id.tvUserNoExp);
            tvUserNoDescription = (TextView) itemView.findViewById(R.id.tvUserNoDescription);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            btLinkedinExp = (Button) itemView.findViewById(R.id.btLinkedinExp);
            btLinkedinDescription = (Button) itemView.findViewById(R.id.btLinkedinDescription);
            ivProfilePicture = (ImageView) itemView.findViewById(R.id.ivProfilePicture);
            llContentCategorie = (LinearLayout) itemView.findViewById(R.id.llContentCategorie);
            rlEmptyStateExp = (RelativeLayout) itemView.findViewById(R.id.rlEmptyStateExp);
            rlEmptyStateDescription = (RelativeLayout) itemView.findViewById(R.id.rlEmptyStateDescription);

            llContentExp = (LinearLayout) itemView.findViewById(R.id.llContentExp);
            llContentDescription = (LinearLayout) itemView.findViewById(R.id.llContentDescription);

            expLayouts = (ViewGroup) itemView.findViewById(R.id.llContentExpPast);

            //progress bar
            progress = new ProgressDialog(this.ctx, R.style.ProgressBarKY);
        }

        /**
         * charge la taille de l'éléments de profil
         */
        private int getHeightProfil() {
            // Profile picture height is the screen height minus the menu, info, toolbar heights
            // (dp turned into px), the Shuffle's top margin, and the offset of the three stacked
            // cards. With screen 1920, menu 150, info 200, toolbar 170, margin 40 and an offset of
            // 20 per card, it gives 1920 − (150 + 200 + 40 + 60 + 170) = 1300.
            int sizeScreen = Helper.getSizeScreen(activity).y;
            Shuffle suffle = activity.findViewById(R.id.suffleSwipe);
            float differenceTranslationY = suffle.getShuffleSettings().getDifferenceTranslationY();
            int layoutMarginTop = ((FrameLayout.LayoutParams) suffle.getLayoutParams()).topMargin; // marge du layout du shuffle

            return (int) (sizeScreen - (
                    Helper.pxFromDp(ctx, SwipeCardActivity.heightDpMenu) +
                            Helper.pxFromDp(ctx, SwipeCardActivity.heightDpInfoProfil) +
                            layoutMarginTop +
                            (differenceTranslationY * NBR_CARDS_ON_SCREEN) + // hauteur des cartes translatées
                            Helper.pxFromDp(ctx, SwipeCardActivity.heightDpToolbar))); // toolbar
        }

        /**
         * charge la taille de l'éléments de description
         */
        private int getHeightDescription() {
            // Built from heightProfil, so heightProfil must be computed first; with 1300, info 200
            // and toolbar 170 it gives 1330.
            return (int) (heightProfil + Helper.pxFromDp(ctx, SwipeCardActivity.heightDpInfoProfil) - Helper.pxFromDp(ctx, SwipeCardActivity.heightDpToolbar));
        }

        /**
         * charge la taille de l'éléments de expérience
         */
        private int getHeightExperience() {
            // With heightProfil 1300, LinkedIn button 120, info 200, menu 150 and toolbar 170 it
            // gives 1300 − 120 + 200 + 150 − 170 = 1360.
            return (int) (heightProfil - Helper.pxFromDp(ctx, SwipeCardActivity.heightDpButtonLinkedin) + Helper.pxFromDp(ctx, SwipeCardActivity.heightDpInfoProfil) + Helper.pxFromDp(ctx, SwipeCardActivity.heightDpMenu) - Helper.pxFromDp(ctx, SwipeCardActivity.heightDpToolbar));
        }

        /**
         * charge les hauteurs
         */
        private void loadHeight(){
            // The order matters because the two heights below use heightProfil; a computed value
            // of exactly zero would be recomputed on every call.
            if (heightProfil == 0)
                heightProfil = getHeightProfil();
            if (heightDescription == 0)
                heightDescription = getHeightDescription();
            if (heightExperience == 0)
                heightExperience = getHeightExperience();
            //set height
            ivProfilePicture.getLayoutParams().height = heightProfil;
            llContentExp.getLayoutParams().height = heightExperience;
            llContentDescription.getLayoutParams().height = heightDescription;
        }

        /**
         * affiche les expériences du profil, triées de la plus récente à la plus ancienne
         */
        private void loadExperience(List<UserPosition> userPositions) {
            // tri des experiences
            try{
                // Sorts the profile's own list in place, newest start date first, since t1 is
                // compared against the first argument.
                Collections.sort(userPositions, new Comparator<UserPosition>() {
                    public int compare(UserPosition userPos, UserPosition t1) {
                        return t1.getDateStart().compareTo(userPos.getDateStart());
                    }
                });
            } catch (NullPointerException e){
                // si à un problème c'est pas grave !
            }

            // chargement des experiences
            for (int i = 0; i < MAX_NBR_EXPERIENCES && i < userPositions.size(); i++) {
                LinearLayout expLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.experience_layout, null);
                // get elements for add data
                tvJobExp = (TextView) expLayout.findViewById(R.id.tvJob);
                tvDateExp = (TextView) expLayout.findViewById(R.id.date);
                tvSocietyExp = (TextView) expLayout.findViewById(R.id.tvSociety);
                // add text
                tvSocietyExp.setText(userPositions.get(i).getCompany());
                tvJobExp.setText(userPositions.get(i).getTitle());
                // Below Android N the date text is never set, so the layout's default text stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String dateS = Helper.extractMonthYearFromTS(userPositions.get(i).getDateStart());
                    try {
                        String dateE = Helper.extractMonthYearFromTS(userPositions.get(i).getDateEnd());
                        tvDateExp.setText(String.format(activity.getResources().getString(R.string.from_to), dateS, dateE));
                    } catch (NullPointerException e) {
                        tvDateExp.setText(String.format(activity.getResources().getString(R.string.from_current), dateS, activity.getResources().getString(R.string.current)));
                    }
                }
                expLayouts.addView(expLayout);
            }
        }

        /**
         * @Name: connectToLikedin
         * @description: Cette méthode permet de se connecter à l'url d'un profil linkedin grâce à
         * la WebViewActivity ou à l'application linkedin
         */
        private void connectToLikedin() {
            // open in app
            if (Helper.isAppInstalled(ctx, "com.linkedin.android")) {
                // The link opens in the LinkedIn app when it is installed; otherwise it is loaded
                // in WebViewActivity under the "url" extra.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.userProfile.getUser().getUserApps().getLinkedin()));
                intent.setPackage("com.linkedin.android");
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", this.userProfile.getUser().getUserApps().getLinkedin());
                activity.startActivity(intent);
            }
        }
    }
}
