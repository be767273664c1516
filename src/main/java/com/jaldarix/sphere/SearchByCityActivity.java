/*
 * Lets the user pick the city whose coordinates the home screen uses, either from a server list of
 * top cities or from the device location. onCreate starts GetTopCitiesTask, and its success
 * callback fills the list and attaches the click handlers. Tapping a city geocodes its name and
 * stores it under the city keys. Tapping the GPS row connects the Google API client; onConnected
 * then checks GPS, then the location permission, then reads the last location. Both paths store
 * coordinates through AppDatasManager and return to MainActivity, and each tap shows the shared
 * progress dialog until a result or an error message.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.TopCity;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as its own connection callbacks and connection failure listener, so the client's
 * connection events land in onConnected and onConnectionFailed below.
 */
public class SearchByCityActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
                                                                       GoogleApiClient.OnConnectionFailedListener,
                                                                       LocationListener {

    /**
     * Built in onCreate only when online, but not connected there; initLocationSearch connects it
     * on the first GPS tap.
     */
    GoogleApiClient mGoogleApiClient;
    private Context         ctx         = this;
    private Activity        thisActivity = this;
    /**
     * Shared by the city and GPS flows; each tap starts it, and most exit paths check isShowing
     * before stopping it.
     */
    private ProgressDialog progress;
    private GetTopCitiesTask  mGetTopCitiesTask;
    private ImageView       ivBack;
    private LinearLayout    llUseGps;
    private ListView        lvPopularCities;
    private ArrayAdapter<String> citiesAdapter;
    private Location mLastLocation;
    /**
     * Request code matched in onRequestPermissionsResult for the runtime permission dialog.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    /**
     * Request code matched in onActivityResult when the user comes back from the app details
     * settings screen.
     */
    private static final int REQUEST_PERMISSION_SETTING  = 1357;
    /**
     * Number of getLastLocation attempts in getLocationPoints, with a one-second pause after each
     * null result, so up to about eight seconds before giving up.
     */
    private static final int LOCATION_TRY_MAX = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_city);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        ivBack = (ImageView) findViewById(R.id.ivBack);
        llUseGps = (LinearLayout) findViewById(R.id.llUseGps);
        lvPopularCities = (ListView) findViewById(R.id.lvPopularCities);

        //create a new progress dialog for the page loading callbacks
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        //check network connection
        if (!Helper.isOnline(ctx)) {
            // Without a network the activity closes at once, so neither the API client nor the
            // city task is created.
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.no_network));
            finish();
        } else {
            //build the Google API client used for location
            buildGoogleApiClient();

            //get top cities
            mGetTopCitiesTask = new GetTopCitiesTask();
            // The task only issues the request; the list and the click handlers arrive later
            // through its callback, so until then the back icon and the GPS row have no handlers.
            mGetTopCitiesTask.execute((Void) null);
        }
    }

    /**
     * Callback for the precision geolocation setting screen
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the user returns from the settings screen opened by
        // gotoIntentAppRightsSettings; the permission is read again here because that screen is
        // where the user may have granted it.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
            if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocationPoints();
            } else {
                Helper.messageToaster(ctx, ctx.getString(R.string.select_a_city));
            }
        }
    }

    // GOOGLE API CLIENT CALLBACKS : onConnected / onConnectionSuspended / onConnectionFailed
    // triggered to check user location
    //
    @Override
    public void onConnected(Bundle bundle) {
        // Reached after the GPS tap connects the client; continues the chain of GPS check,
        // permission check and last location.
        initLocationPermission();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Stops the spinner started by the GPS tap before reporting the failure.
        if (progress.isShowing()) {
            Helper.stopLoadingDialog(ctx, progress);
        }
        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Stores the new location's coordinates in the AppDatas
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Writes the same latitude and longitude keys as getLocationPoints but leaves
        // display_sphere_city and the screen unchanged.
        AppDatasManager.setAppDatas(ctx, location.getLatitude(), "latitude");
        AppDatasManager.setAppDatas(ctx, location.getLongitude(), "longitude");
    }

    /**
     * Callback for the dynamic permission request dialog
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request gives empty arrays and is taken as a refusal.
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission request is made only after the client has connected, so the
                    // location can be read right away.
                    getLocationPoints();
                } else {
                    if (progress.isShowing()) {
                        Helper.stopLoadingDialog(ctx, progress);
                    }
                    Helper.messageToaster(ctx, ctx.getString(R.string.select_a_city));
                }
                break;
        }
    }

    /**
     * Fills the popular cities list and sets the click actions
     * @param pArrayCities
     */
    private void initCities(final ArrayList<TopCity> pArrayCities) {
        // Only the city names go to the adapter, so a tapped row yields its name, which is then
        // geocoded rather than looked up in the TopCity objects.
        ArrayList<String> adapterInput = new ArrayList<>();
        for (TopCity city : pArrayCities) {
            adapterInput.add(city.getCity());
        }
        citiesAdapter = new ArrayAdapter<>(this,
                R.layout.item_popular_city, adapterInput);
        lvPopularCities.setAdapter(citiesAdapter);

        // Action click on back icon
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Action click on list item city
        lvPopularCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is stopped inside findAndSetCoordinates on both the success and the
                // IOException path.
                Helper.startLoadingDialog(ctx, progress);
                String item = (String) parent.getItemAtPosition(position);
                findAndSetCoordinates(item);
            }
        });

        // Action click on geoloc icon
        llUseGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initLocationSearch();
            }
        });
    }

    /**
     * Runs the permission chain at once if the client is connected; otherwise connect() returns
     * immediately and the chain resumes in onConnected, or onConnectionFailed reports the error.
     */
    private void initLocationSearch() {
        Helper.startLoadingDialog(ctx, progress);
        // Start a localisation services
        if (mGoogleApiClient.isConnected()) {
            initLocationPermission();
        } else {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Geocodes the city name and stores its coordinates
     * @param pCity
     */
    private void findAndSetCoordinates(String pCity) {
        Geocoder geocoder = new Geocoder(ctx);
        List<Address> addressList = new ArrayList<>();
        try {
            // At most one match is requested, so the first address is the only candidate and its
            // latitude and longitude are what gets stored.
            addressList = geocoder.getFromLocationName(pCity, 1);
            Helper.stopLoadingDialog(ctx, progress);
        } catch (IOException e) {
            e.printStackTrace();
            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
        }
        // A null or empty list, whether from no match or from the IOException path, leaves stored
        // values untouched.
        if (addressList != null && addressList.size() > 0) {
            double cityLat = addressList.get(0).getLatitude();
            double cityLong = addressList.get(0).getLongitude();
            // sauvegarde dans les AppDatas
            AppDatasManager.setAppDatas(ctx, pCity, "display_sphere_city");
            // Named cities use the _city keys, kept apart from the latitude and longitude keys
            // written by the GPS path, while display_sphere_city holds the chosen name.
            AppDatasManager.setAppDatas(ctx, cityLat, "latitude_city");
            AppDatasManager.setAppDatas(ctx, cityLong, "longitude_city");
            backAndReloadHomeSpheres();
        } else {
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.city_not_found));
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and drops the activities
     * above it, and finish removes this screen as well.
     */
    private void backAndReloadHomeSpheres() {
        Intent refresh = new Intent(this, MainActivity.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                         Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        this.finish();
    }

    // Build the Google API client for location services
    //
    protected synchronized void buildGoogleApiClient() {
        // Only the location API is added, and this activity receives both the connection and the
        // failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    // CHECK THAT GPS IS ENABLED
    // THEN : check permission
    public void initLocationPermission() {
        // With GPS off the chain stops here and no permission is requested.
        if (Helper.checkGPS(ctx)) {
            loadPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
        } else {
            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
            Helper.messageToaster(ctx, ctx.getString(R.string.gps_disabled));
        }
    }

    /**
     * An already granted permission goes straight to reading the location. When the system advises
     * a rationale, which happens after an earlier refusal, the app details settings screen is
     * opened instead of the dialog, and the outcome comes back in onActivityResult.
     */
    private void loadPermissions(String perm, int requestCode) {
        if (ContextCompat.checkSelfPermission(thisActivity, perm) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                    perm)) {
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{perm},
                        requestCode);
            } else {
                gotoIntentAppRightsSettings();
            }
        } else {
            getLocationPoints();
        }
    }

    /**
     * Loops over getLastLocation, then stores latitude and longitude, marks display_sphere_city
     * and returns to MainActivity. If every try returns null, reading the latitude throws
     * NullPointerException, which is caught to stop the dialog and show location_unavailable; a
     * SecurityException sends the flow back to the permission request.
     */
    private void getLocationPoints() {
        try {
            // Retry reading the last known location, waiting a second between tries
            for (int i = 0; i < LOCATION_TRY_MAX; i++) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null) {
                    break;
                } else {
                    // Sleeps on the calling thread; with LOCATION_TRY_MAX at 8 that is at most
                    // eight pauses of 1000 ms.
                    Thread.sleep(1000);
                }
            }
            AppDatasManager.setAppDatas(ctx, mLastLocation.getLatitude(), "latitude");
            AppDatasManager.setAppDatas(ctx, mLastLocation.getLongitude(), "longitude");
            // The literal GPS takes the place of a city name in display_sphere_city.
            AppDatasManager.setAppDatas(ctx, "GPS", "display_sphere_city");
            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
            backAndReloadHomeSpheres();
        } catch (NullPointerException nullPointerException) {
            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
            Helper.messageToaster(ctx, ctx.getString(R.string.location_unavailable));
        } catch (SecurityException securityException) {
            loadPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
        } catch (InterruptedException e) {
        }
    }

    // Settings Permissions Intents
    private void gotoIntentAppRightsSettings() {
        // Opens this app's page in system settings, found through the package URI, and waits for a
        // result under REQUEST_PERMISSION_SETTING.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", thisActivity.getPackageName(), null));
        thisActivity.startActivityForResult(myAppSettings, REQUEST_PERMISSION_SETTING);
        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.allowing_access_location));
    }

    /**
     * Asynchronous task that loads the top cities.
     */
    public class GetTopCitiesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // doInBackground only builds the callback and hands it to getTopCities, so true means
            // the request was issued, not that it succeeded; the outcome arrives in failure or
            // success.
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                final RestCallback<ArrayList<TopCity>> callback = new RestCallback<ArrayList<TopCity>>() {
                    @Override
                    public void failure(RestError restError) {
                        String msg = restError.getMessage();
                        // Clearing the reference marks that no task is running. The back handler
                        // set next is otherwise attached only by initCities, so the user can still
                        // leave after a failed load.
                        mGetTopCitiesTask = null;
                        Helper.messageToaster(ctx, msg);
                        ivBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void success(ArrayList<TopCity> participations, Response response) {
                        // Fills the list and attaches the back, city and GPS click handlers.
                        initCities(participations);
                    }
                };
                apiService.getTopCities(ApiServiceProvider.getAccessTokenUser(ctx), callback);
            } catch (RetrofitError e) {
                Log.e("App", "RegisterManager failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mGetTopCitiesTask = null;
        }
    }
}
