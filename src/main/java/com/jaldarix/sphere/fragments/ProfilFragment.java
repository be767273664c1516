/*
 * Shows the signed-in user's profile, including picture, name, job, company and summary, under a
 * header that changes style and a picture that moves with a parallax effect as the page scrolls.
 * The view is inflated once and cached. At that point the scroll listener is attached and, for a
 * signed-in user, GetUserTask fetches the current user. Its success callback stores the user
 * through AppDatasManager and calls initProfile, which fills the views and only then wires the
 * edit and settings buttons to their activities.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserInfos;
import com.jaldarix.sphere.ProfileEditActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.SettingsActivity;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfilFragment extends Fragment {

    private View view = null;

    // Context & Activity
    private Context ctx;
    private Activity thisActivity;

    // Fragment
    private OnFragmentInteractionListener mListener;

    // LinearLayout
    private LinearLayout llContentLotieAnimation;

    // Ressources
    private ImageView ivProfilPicture, ivSettings, ivEdit;
    private TextView tvFullname, tvJob, tvSociety;
    private TextView tvResume;
    private RelativeLayout rlHeader;

    // ScrollView
    private ScrollView mScrollView;

    // Task
    private GetUserTask mGetUserTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getContext();
        thisActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached view is returned on later calls, so the scroll listener is attached and the
        // user is fetched once per fragment instance.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_profil, container, false);

            mScrollView = (ScrollView)view.findViewById(R.id.svProfil);
            ivProfilPicture = (ImageView)view.findViewById(R.id.ivProfilePicture);
            ivSettings = (ImageView)view.findViewById(R.id.ivSettings);
            ivEdit = (ImageView)view.findViewById(R.id.ivEdit);
            tvFullname = (TextView)view.findViewById(R.id.tvFullname);
            tvJob = (TextView)view.findViewById(R.id.tvJob);
            tvSociety = (TextView)view.findViewById(R.id.tvSociety);
            tvResume = (TextView)view.findViewById(R.id.tvResume);
            rlHeader = (RelativeLayout)view.findViewById(R.id.rlHeader);

            mScrollView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {

                            int scrollY = mScrollView.getScrollY();

                            // Past 330 px of scroll the header becomes opaque with an elevation of
                            // 4 and tinted icons. At 330 or less it returns to the gradient, with
                            // no elevation and no tint.
                            if (scrollY > 330) {

                                rlHeader.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_topBar));
                                rlHeader.setElevation(4.0f);
                                ivEdit.setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText));
                                ivSettings.setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText));
                            }
                            else {

                                rlHeader.setBackground(ctx.getResources().getDrawable(R.drawable.gradient_top_black_bottom_transparent));
                                rlHeader.setElevation(0.0f);
                                ivEdit.setColorFilter(null);
                                ivSettings.setColorFilter(null);
                            }

                            // Parallax effect with the header in background
                            if (scrollY != 0) {

                                // The picture moves at half the scroll speed. A scrollY of 333
                                // gives 166.5, which the int cast truncates to 166. At a scrollY
                                // of 0 no new position is set.
                                float newY = scrollY * 0.5f;

                                ivProfilPicture.setY((int)newY);
                            }
                        }
                    });

            // Without a signed-in user, nothing is loaded and the buttons get no click handlers.
            if (Helper.checkiFAuth(ctx)) {

                // GetUserTask
                mGetUserTask = new GetUserTask();
                mGetUserTask.execute((Void)null);
            }
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called only from the success callback, so the edit and settings buttons do nothing until the
     * user has loaded.
     */
    private void initProfile(User user) {

        UserInfos userInfos = user.getUserInfos();

        // Picasso's fit() waits until the ImageView has been measured, then scales the image to
        // fill it and crops the overflow around the centre.
        Picasso.with(ctx)
                .load(userInfos.getProfilPicture())
                .fit()
                .centerCrop()
                .into(ivProfilPicture);

        tvFullname.setText(userInfos.getFullname());
        tvJob.setText(userInfos.getJob());
        tvSociety.setText(userInfos.getJobSociety());
        tvResume.setText(userInfos.getResume());

        // Click on the button edit profil
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ctx, ProfileEditActivity.class);
                startActivity(i);
            }
        });

        // Click on the button settings
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ctx, SettingsActivity.class);
                startActivity(i);
            }
        });
    }

    public class GetUserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean noErrorDuringTask = true;

            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try  {

                // The user is stored under the key "user" before the views are filled, so other
                // screens can read it even if initProfile throws.
                RestCallback callback = new RestCallback<User>() {
                    @Override
                    public void failure(RestError re) {

                        gestionError(re);
                    }

                    @Override
                    public void success(User user, Response response) {

                        // UserInfos
                        AppDatasManager.setAppDatas(ctx, user, "user");

                        // task completed
                        initProfile(user);
                    }
                };

                // The Boolean returned by doInBackground only shows whether sending the request
                // threw. The user is delivered later to the callback.
                apiService.getCurrentUser(ApiServiceProvider.getAccessTokenUser(ctx), callback);
            }
            catch (RetrofitError error) {

                noErrorDuringTask = false;
            }
            catch (Exception ex) {

                noErrorDuringTask = false;
            }

            return noErrorDuringTask;
        }

        /**
         * Clears the task reference and shows the server's message as a toast. The displayed
         * profile is left unchanged.
         */
        private void gestionError(RestError re) {

            String messageError = re.getMessage();

            // Task
            mGetUserTask = null;

            Helper.messageToaster(ctx, messageError);
        }

        @Override
        protected void onCancelled() {
            mGetUserTask = null;
        }
    }
}
