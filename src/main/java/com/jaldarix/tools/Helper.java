/*
 * Static helpers shared across the app: ending a session, formatting and parsing timestamps,
 * scaling and encoding bitmaps, checking the network and device, loading fonts and tinted
 * drawables, and deciding access to a Sphere model. Most timestamp methods take Unix seconds and
 * multiply by 1000 before building a Date, but convertDateTimeStringToTS returns milliseconds. The
 * relative-date formatters rely on getStartOfDay and the private isDateInCurrentWeek. checkiFAuth
 * reads the same preference file that disconnect clears, so after disconnect it reports false. The
 * class keeps no state of its own; only the constant font keys and token string are fields.
 */
package com.jaldarix.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jaldarix.models.v2.Apps;
import com.jaldarix.models.v2.AppsObject;
import com.jaldarix.models.v2.CoverSize;
import com.jaldarix.models.v2.ResultAlgoSphere;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SphereLabel;
import com.jaldarix.models.v2.User;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.NotConnectedActivity;
import com.jaldarix.sphere.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class Helper
 */
public class Helper {


    /**
     * Font keys accepted by getKipYouFont's switch; each selects one file under the assets fonts
     * folder, and any other string falls back to the default typeface.
     */
    public static final String FONT_OPEN_SANS_REGULAR = "open_sans_regular";
    public static final String FONT_OPEN_SANS_LIGHT = "open_sans_light";
    public static final String FONT_FIRA_SANS_REGULAR = "fira_sans_regular";
    public static final String mixPanelToken = "YOUR_MIXPANEL_TOKEN";
    /**
     * function  disconnceted
     * @param  Context con.
     */
    public static void disconnect(Context con)
    {
        // Clears the token entries from the API preference file. Because isClientCredentials is
        // removed too, checkiFAuth falls back to its default true and so returns false from now
        // on.
        SharedPreferences.Editor editor = con.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE).edit();
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.remove("expire_time");
        editor.remove("isClientCredentials");
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // reads made right after this call already see the keys removed.
        editor.apply();

        // The second preference file holds the cached user, location, chat and proposal data.
        // Clearing it stops the next person who signs in on this device from seeing these values.
        SharedPreferences.Editor editor2 = con.getSharedPreferences("SphereAppDatas", Context.MODE_PRIVATE).edit();
        editor2.remove("user");
        editor2.remove("display_sphere_city");
        editor2.remove("latitude");
        editor2.remove("longitude");
        editor2.remove("latitude_city");
        editor2.remove("longitude_city");
        editor2.remove("chat_messages");
        editor2.remove("chat_messages_WS");
        editor2.remove("proposal_men");
        editor2.remove("proposal_women");
        editor2.remove("force_display_list_spheres");
        editor2.apply();

        /** redirect MainActivity */
        Intent intent = new Intent(con, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so Back
        // cannot return to a signed-in screen. NEW_TASK is also what lets a non-Activity context
        // start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
    }

    /**
     * function  vibration
     * @param  Context con.
     */
    public static void doPulseVibration(Context con) {
        // Vibrates once for 500 milliseconds. The app needs the vibrate permission for this call
        // to work.
        Vibrator vibrator = (Vibrator)con.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * function  formatAppsToAppsObjects
     */
    public static ArrayList<AppsObject> formatAppsToAppsObjects(Apps apps) {

        // Entries are added in a fixed order: email, phone, website, address, then the social
        // links. Only non-null fields are added, so an Apps with nothing set gives an empty list.
        ArrayList<AppsObject> appsObjects = new ArrayList<>();
        try {
            /** Add AppsObjects */
            if (apps.getEmail() != null)
                appsObjects.add(createAppsObject("email", apps.getEmail()));

            if (apps.getPhone() != null)
                appsObjects.add(createAppsObject("phone", apps.getPhone()));

            if (apps.getWebsite() != null)
                appsObjects.add(createAppsObject("website", apps.getWebsite()));

            if (apps.getAddress() != null)
                appsObjects.add(createAppsObject("location", apps.getAddress()));

            if (apps.getFacebook() != null)
                appsObjects.add(createAppsObject("facebook", apps.getFacebook()));

            if (apps.getLinkedin() != null)
                appsObjects.add(createAppsObject("linkedin", apps.getLinkedin()));

            if (apps.getTwitter() != null)
                appsObjects.add(createAppsObject("twitter", apps.getTwitter()));

            if (apps.getInstagram() != null)
                appsObjects.add(createAppsObject("instagram", apps.getInstagram()));

            if (apps.getYoutube() != null)
                appsObjects.add(createAppsObject("youtube", apps.getYoutube()));

        } catch (NullPointerException e) {}

        // If apps itself is null, the first getter throws, the catch swallows the error, and an
        // empty list is returned. A NullPointerException partway through returns the entries
        // gathered before it.
        return appsObjects;
    }

    /**
     * function  createAppsObject
     */
    public static AppsObject createAppsObject(String label, String value) {
        AppsObject appsObject = new AppsObject();
        appsObject.setLabel(label);
        appsObject.setValue(value);
        // Type rule: "location" maps to "address", "email" and "phone" keep their own label, and
        // every other label maps to "url". For example "website" gives type "url". A null label
        // throws at the first equals call.
        appsObject.setType(label.equals("location") ? "address" : label.equals("email") || label.equals("phone") ? label : "url");

        return appsObject;
    }

    /**
     * function  checkGPS
     * @param  Context con.
     */
    public static boolean checkGPS (Context con){


        LocationManager service = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);

        // True only when the GPS provider itself is switched on; network-based location alone does
        // not count.
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * function  formatDistanceString
     */
    public static String formatDistanceString(Double distance) {
        // Above one kilometre the value is rounded to whole kilometres. For example 3.6 formats as
        // "4", parses back to 4.0, and returns "4.0Km". Exactly 1.0 goes to the metre branch
        // below, and a null distance throws on unboxing.
        if (distance > 1)
        {
            String str = new DecimalFormat("#").format(distance);
            Double dist = Double.valueOf(str);
            return dist + "Km";
        }
        // At or below 1 km the value is shown in metres. For example 0.25 becomes 250.0, formats
        // as "250", and parses to 250.0. Cutting the last two characters ".0" from "250.0" then
        // gives "250m".
        Double distM = distance * 1000;
        String strM = new DecimalFormat("#").format(distM);
        Double distM2 = Double.valueOf(strM);
        return String.valueOf(distM2).substring(0, String.valueOf(distM2).length() - 2) + "m";
    }

    /**
     * function  extractHourFromTS
     */
    public static String extractHourFromTS(Long ts) {

        Date date = convertTStoDate(ts);

        // The hour is two digits on a 24-hour clock, in the device's default time zone by way of
        // convertTStoDate.
        String strHour = new SimpleDateFormat("HH", Locale.FRANCE).format(date);
        /** dumb fix for 00h display instead of just 0h */
        if (strHour.equals("00"))
            strHour = "0";

        // Example: a timestamp at 09:30 local time gives "09h", while one at 00:15 gives "0h".
        // Only midnight loses its leading zero.
        return strHour + "h";
    }

    /**
     * function  extractTimeFromTS
     */
    public static String extractTimeFromTS(Long ts) {

        Date date = convertTStoDate(ts);

        String strHour = new SimpleDateFormat("HH", Locale.FRANCE).format(date);
        /** dumb fix for 00h display instead of just 0h */
        if (strHour.equals("00"))
            strHour = "0";

        String strMinutes = new SimpleDateFormat("mm", Locale.FRANCE).format(date);

        // Example: 14:05 gives "14h05" and 00:07 gives "0h07". Minutes always keep their two
        // digits.
        return strHour + "h" + strMinutes;
    }

    /**
     * function  extractDayFromTS
     */
    public static String extractDayFromTS(Long ts) {
        Date date = convertTStoDate(ts);

        // Two-digit day of the month in the default locale and time zone. The day, month and year
        // extractors each take seconds, like convertTStoDate.
        return new SimpleDateFormat("dd").format(date);
    }

    /**
     * function  extractMonthFromTS
     */
    public static String extractMonthFromTS(Long ts) {
        Date date = convertTStoDate(ts);

        // Full month name, spelled in the device's default locale.
        return new SimpleDateFormat("MMMM").format(date);
    }

    /**
     * function  extractYearFromTS
     */
    public static String extractYearFromTS(Long ts) {
        Date date = convertTStoDate(ts);

        return new SimpleDateFormat("yyyy").format(date);
    }

    /**
     * function  extractDayMonthFromTS
     */
    public static String extractDayMonthFromTS(Long ts) {

        Date date = convertTStoDate(ts);

        /** retrieve day and month */
        String strMonth = new SimpleDateFormat("MMM").format(date);
        String strDay = new SimpleDateFormat("dd").format(date);

        // Day comes first and the month is abbreviated, for example "05 Mar" in an English locale.
        return strDay + " " + strMonth;
    }

    /**
     * function  extractDayMonthYearFromTS
     */
    public static String extractDayMonthYearFromTS(Long ts) {
        Date date;
        String eventDate = "";
        String language = Locale.getDefault().getLanguage();
        date = convertTStoDate(ts);
        // When the default language is French, the day comes before the month. Every other
        // language puts the month first. Both branches spell the month name in the default locale.
        if (language.equals("fr")) {
            SimpleDateFormat frSdf = new SimpleDateFormat("dd MMM yyyy");
            eventDate = frSdf.format(date);
        }
        else {
            SimpleDateFormat drSdf = new SimpleDateFormat("MMM dd yyyy");
            eventDate = drSdf.format(date);
        }
        return eventDate;
    }

    /**
     * function  extractMonthYearFromTS
     */
    public static String extractMonthYearFromTS(Long ts) {
        Date date;
        String eventDate = "";
        String language = Locale.getDefault().getLanguage();
        date = convertTStoDate(ts);
        // Both branches use the same pattern, so the language check does not change the output
        // here.
        if (language.equals("fr")) {
            SimpleDateFormat frSdf = new SimpleDateFormat("MMM yyyy");
            eventDate = frSdf.format(date);
        }
        else {
            SimpleDateFormat drSdf = new SimpleDateFormat("MMM yyyy");
            eventDate = drSdf.format(date);
        }
        return eventDate;
    }

    /**
     * function  getStartOfDay
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting every field below the day to zero gives local midnight in the default time zone.
        // chatMessageDateFormatter and getDaysCountBeforeDate subtract two such values to count
        // whole calendar days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * function  getEndOfDay
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Gives the last millisecond of the same local day, the inclusive upper bound that matches
        // getStartOfDay.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * function  convertTStoDate
     */
    public static Date convertTStoDate(Long ts) {

        /** retrieve default timezone */
        Calendar calendar = Calendar.getInstance();
        TimeZone timezone = calendar.getTimeZone();
        /** format date to default timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // ts is taken in seconds and multiplied by 1000 on the next line, because Date works in
        // milliseconds. The formatter and the parser share this zone, so parsing the text reads
        // back the formatted wall-clock time. A null ts throws on unboxing.
        sdf.setTimeZone(timezone);
        /** convert ts (seconds) to dd/MM/yyyy HH:mm:ss format */
        String strDate = sdf.format(new Date(ts * 1000));

        // If parsing fails, the stack trace is printed and the current time is returned instead of
        // the converted timestamp.
        Date date = new Date();
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * function  convertDateStringToTS
     */
    public static Long convertDateStringToTS(String date) {

        Timestamp timestamp;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Only the date part is read, at local midnight in the default time zone. parse starts
            // at the beginning of the text and can leave trailing characters unread, so text that
            // starts with a valid date still parses.
            Date dt = simpleDateFormat.parse(date);
            timestamp = new Timestamp(dt.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            // Text that cannot be parsed gives null, so callers must handle a null Long rather
            // than expect zero.
            return null;
        }

        // Divides by 1000, so the result is in seconds and can be passed to the extract methods
        // above.
        return timestamp.getTime() / 1000;

    }

    /**
     * function  convertDateTimeStringToTS
     */
    public static Long convertDateTimeStringToTS(String date) {

        Timestamp timestamp;
        try {
            // A literal T separates date and time. No zone is read from the text, so it is taken
            // as local time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date dt = simpleDateFormat.parse(date);
            timestamp = new Timestamp(dt.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        // Returns milliseconds, not seconds, so this result cannot be used directly with
        // convertDateStringToTS or with the methods above that take seconds.
        return timestamp.getTime();

    }

    /** check if user is authenticated */
    public static Boolean checkiFAuth(Context con) {

        /** retrieving the token preferences */
        SharedPreferences prefs = con.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);

        /** get is client credentials */
        Boolean isClientCredentials = prefs.getBoolean("isClientCredentials", true);

        // Only the stored isClientCredentials flag decides the result, not the tokens. With no
        // flag stored, the default true gives false.
        return !isClientCredentials;
    }

    /**
     * function  check if skype client is installed
     * @param Context
     */
    public static boolean isSkypeClientInstalled(Context myContext)
    {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when no package with this id is
            // installed, and that exception alone makes the result false.
            myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    /**
     * go to market
     * @param Context
     * @param String
     */
    public static void goToMarket(Context context, String data) {
        Uri uri;
        Intent intent;

        // Only these three keys open a store page; any other string does nothing. A null data
        // throws NullPointerException from the string switch. NEW_TASK lets a non-Activity context
        // start each intent.
        switch (data){
            case "skype":
                uri = Uri.parse("market://details?id=com.skype.raider");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "whatsapp":
                uri = Uri.parse("market://details?id=com.whatsapp");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "twitter":
                uri = Uri.parse("market://details?id=com.twitter.android");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * function  format string date in a good looking date string (ex: "hier à 21:12" or "12 décembre, à 10:04")
     * @param  String date => date to format.
     * @param  String dateFormat => format of given date.
     */
    public static String getFormattedStringDate(String date, String dateFormat, Context context) throws ParseException{
        // If date does not match dateFormat, the ParseException reaches the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        DecimalFormat nDf = new DecimalFormat("00");
        /** convert string date to date object to use DateFormat */
        Date d = sdf.parse(date);
        /** Convert date String to Calendar obj*/
        Calendar messageTs = Calendar.getInstance();
        messageTs.setTime(d);
        /** get yesterday */
        Calendar cDt = Calendar.getInstance();
        // Yesterday and the day before are computed from the current moment. The check compares
        // only year and day-of-year, so the time of day does not matter.
        cDt.add(Calendar.DAY_OF_YEAR, -1);
        /** get day before yesterday */
        Calendar dbCDt = Calendar.getInstance();
        dbCDt.add(Calendar.DAY_OF_YEAR, -2);
        if ((cDt.get(Calendar.YEAR) == messageTs.get(Calendar.YEAR)) && (cDt.get(Calendar.DAY_OF_YEAR) == messageTs.get(Calendar.DAY_OF_YEAR))) {
            return context.getString(R.string.yesterday) + " " + context.getString(R.string.at) + " " + nDf.format(messageTs.get(Calendar.HOUR_OF_DAY)) + ":" + nDf.format(messageTs.get(Calendar.MINUTE));
        } else if ((dbCDt.get(Calendar.YEAR) == messageTs.get(Calendar.YEAR)) && (dbCDt.get(Calendar.DAY_OF_YEAR) == messageTs.get(Calendar.DAY_OF_YEAR))) {
            return context.getString(R.string.two_days_ago) + " " + context.getString(R.string.at) + " " + nDf.format(messageTs.get(Calendar.HOUR_OF_DAY)) + ":" + nDf.format(messageTs.get(Calendar.MINUTE));
        } else {
            /** any other day */
            CharSequence monthString = DateFormat.format("MMMM", d);
            // Today, future dates and anything older than two days all fall here. For example, a
            // message on the 12th at 10:04 gives the day number, the month name, a comma, the "at"
            // string and "10:04". Hours and minutes are padded to two digits by nDf.
            return messageTs.get(Calendar.DATE) + " " + monthString + ", " + context.getString(R.string.at) + " " + nDf.format(messageTs.get(Calendar.HOUR_OF_DAY)) + ":" + nDf.format(messageTs.get(Calendar.MINUTE));
        }
    }

    /**
     * function check email address is valid
     * @param email
     * @return
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * function encode to base 64
     * @param bitmap
     * @return
     */
    public static String encodeTobase64(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. With the DEFAULT flag,
        // Android's Base64 output includes line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * function px to dp
     * @param context
     * @param px
     * @return
     */
    public static float dpFromPx(Context context, float px)
    {
        // Divides by the display density. At density 2.0, 100 px gives 50 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * function dp to px
     * @param context
     * @param dp
     * @return
     */
    public static float pxFromDp(Context context, float dp) {
        // Inverse of dpFromPx. At density 3.0, 16 dp gives 48 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * function resize bitmap
     * @param bitmap
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The x and y factors are computed separately, so the aspect ratio is not kept. A 200x100
        // bitmap resized to 100x100 scales x by 0.5 and y by 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
        // The input is recycled unless it is returned as is. Callers must not draw or read the
        // passed bitmap after this returns.
        if (resizedBitmap != bitmap) bitmap.recycle();

        return resizedBitmap;
    }

    /**
     * function resize bitmap to center
     * @param source
     * @param newHeight
     * @param newWidth
     * @return
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Example: a 400x200 source into a 100x100 target gives xScale 0.25 and yScale 0.5, so
        // scale is 0.5. The scaled size is 200x100, left is -50 and top is 0, so 50 px are cropped
        // from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        // Unlike getResizedBitmap, this method does not recycle the source, so the caller still
        // owns it and may reuse it.
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source bitmap, and a null paint means it is
        // drawn without filtering.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * function getSizeScreen
     * @param Activity
     * @return
     */
    public static Point getSizeScreen (Activity act){
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize returns the app's usable display area in pixels, which can leave out system
        // decorations such as the navigation bar.
        display.getSize(size);

        return size;
    }

    /**
     * check if phone is conencted to the intenet
     * @param con
     * @return
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(con.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online. A null active network means
        // offline.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * check if phone is conencted to the intenet
     * @param con
     * @return
     */
    public static  boolean isOnlineTest(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(con.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Same check as isOnline.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * check id activity is running
     * @param context
     * @param activityClass
     * @return
     */
    public static Boolean isActivityRunning(Context context, Class<?> activityClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each task is matched only by its base activity, so an activity that sits above another
        // one in the same task is not found. The class name comparison ignores case.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * function  getContentUrl
     * on cette fonction pour récupérer le contenu d'un lien Url encodé en base 64
     * @param  String url => l'adresse d'un url.
     */
    public static String getContentUrl(String url) throws IOException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String encodedImage;
        URL link = new URL(url);

        // The connection runs on the calling thread and blocks until the whole body has been read.
        HttpURLConnection httpUrl = (HttpURLConnection) link.openConnection();

        httpUrl.setUseCaches(false);
        httpUrl.connect();

        int resCode = httpUrl.getResponseCode();

        // Any status other than 200 disconnects and returns null. Only a 200 response is read and
        // Base64-encoded.
        if(resCode == HttpURLConnection.HTTP_OK) {
            InputStream responseStream = new BufferedInputStream(httpUrl.getInputStream());

            ByteArrayOutputStream responseStreamBuffer = new ByteArrayOutputStream();

            int nextChar;
            // Reads one byte at a time into memory, so the full body is held as bytes and again as
            // Base64 text before being returned.
            while ((nextChar = responseStream.read()) != -1)
            {
                responseStreamBuffer.write(nextChar);
            }

            responseStreamBuffer.flush();
            byte[] byteArray = responseStreamBuffer.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            httpUrl.disconnect();
            responseStream.close();
            responseStreamBuffer.close();
        }else {
            httpUrl.disconnect();
            encodedImage = null;
        }

        return encodedImage;
    }

    /** create phone dialog loading options */
    public static void startLoadingDialog(Context context, ProgressDialog prgDialog) {
        // Calls must come from the UI thread, with a dialog built on an Activity context. Window
        // styling and setContentView come after show() because the dialog builds its own layout
        // when first shown, which would replace a layout set earlier.
        prgDialog.setCancelable(false);
        prgDialog.show();
        // A transparent background and a 0.8 dim leave only the custom spinner layout visible over
        // a darkened screen. Because the dialog is not cancelable, only stopLoadingDialog closes
        // it.
        prgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        prgDialog.getWindow().setDimAmount(.8f);
        prgDialog.setContentView(R.layout.progress_dialog_spinner);
    }

    /** stop phone dialog loading */
    public static void stopLoadingDialog(Context context, ProgressDialog prgDialog) {
        // A null dialog is ignored, so callers may call this even when no dialog was created.
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
    }


    /**
     * hide keyboard when user touch in the screen
     * @param activity
     */
    public static void hide_keyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();

        // When nothing has focus, a new View is used instead. It has no window, so the call gets a
        // null token instead of throwing on a null view.
        if ( v == null)
            v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * function  formatJobAndSociety
     */
    public static String formatJobAndSociety(Context context, String job, String society) {
        // Both values null gives the generic placeholder string. If only one is null, the other is
        // returned alone. If both are set, they are joined by the localized "at" string, for
        // example "Engineer at Shop".
        if (job == null && society == null)
            return context.getString(R.string.generic_no_fill);
        else if (job == null)
            return society;
        else if (society == null)
            return job;

        return job + " " + context.getString(R.string.at) + " " + society;

    }

    /**
     * function  formatFirstAndLastName
     */
    public static String formatFirstAndLastName(String firstName, String lastName) {
        // Unlike formatJobAndSociety, both values null returns null rather than a placeholder, so
        // callers must handle null.
        if (firstName == null && lastName == null)
            return null;
        else if (firstName == null)
            return lastName;
        else if (lastName == null)
            return firstName;

        return firstName + " " + lastName;
    }

    /**
     * function  formatAddress
     */
    public static String formatAddress(Context context, String street, String zipCode, String city, String country) {
        // All four null gives null. Otherwise the non-null parts are joined with commas in the order
        // street, zip code, city, country.
        if (street == null && zipCode == null && city == null && country == null)
            return null;

        String address = "";
        if (street != null)
            address += street;
        if (zipCode != null)
            address += (address.isEmpty() ? "" : ", ") + zipCode;
        if (city != null)
            address += (address.isEmpty() ? "" : ", ") + city;
        // Example: street null, zip "75001", city null and country "France" gives "75001, France".
        // The empty check adds a comma only before parts that follow an earlier part.
        if (country != null)
            address += (address.isEmpty() ? "" : ", ") + country;

        return address;
    }

    /**
     * function  kyDateFormatter
     */
    public static String kyDateFormatter(long timestamp)
    {
        // timestamp is in seconds and is turned into milliseconds here.
        long ts = timestamp * 1000;
        String frDateFormat = "";
        String drDateFormat = "";
        String frHoursDateFormat = "";
        final String FR = "fr";
        String language = Locale.getDefault().getLanguage();
        Date convertedDate = new Date(ts);
        Date currentDate = new Date();

        SimpleDateFormat frSdf = new SimpleDateFormat("dd MMM '\u00e0' HH:mm");
        frDateFormat = frSdf.format(convertedDate);

        SimpleDateFormat drSdf = new SimpleDateFormat("MMM dd 'at' HH:mm");
        drDateFormat = drSdf.format(convertedDate);

        // The difference uses exact elapsed time, not calendar days. Both 30 hours ago and 47
        // hours ago give dias 1.
        long diffInMs = currentDate.getTime() - convertedDate.getTime();
        // The integer divisions truncate toward zero. A timestamp a day or more in the future
        // gives a negative count and keeps the plain date format set below.
        int dias = (int) (diffInMs / (1000 * 60 * 60 * 24));
        int horas = (int) (diffInMs / (1000 * 60 * 60));
        int minutos = (int) (diffInMs / (1000 * 60));

        /** more than one day less than a week */
        if(dias > 1 && dias <= 7){
            if(language.equals(FR)){	/** we check is FR version */
                /** we display following this rule
                 * - numbers of day in theweek (ex : il y a 4 jours)
                 * - hour under one week (ex : 31 august at 20:mm)
                 */


                    if(isDateInCurrentWeek(convertedDate)){
                        frHoursDateFormat =  "Il y a "+dias+" jours";
                    }
                    else{
                        frHoursDateFormat = frSdf.format(convertedDate);
                    }
            }
            else{
                if(isDateInCurrentWeek(convertedDate)){
                    frHoursDateFormat =  dias+" days ago";
                }
                else{
                    SimpleDateFormat drhSdf = new SimpleDateFormat("MMM dd 'at' HH:mm a");
                    frHoursDateFormat = drhSdf.format(convertedDate);
                }
            }

        }else{
            // More than 7 days, or a negative count, uses day, month and time in the device
            // language; the English form reads like "Mar 12 at 10:04". This is also the starting
            // value that the checks below may overwrite.
            frHoursDateFormat = language.equals(FR) ? frDateFormat : drDateFormat;
        }

        /** one day */
        if(dias == 1){
            if(language.equals(FR)){	/** we check is FR version */
                SimpleDateFormat frhSdf = new SimpleDateFormat("'Hier \u00e0' HH:mm");
                frHoursDateFormat = frhSdf.format(convertedDate);
            }
            else{
                SimpleDateFormat drhSdf = new SimpleDateFormat("'Yesterday at' HH:mm");
                frHoursDateFormat = drhSdf.format(convertedDate);
            }
        }
        /** same day */
        if(dias==0){
            if(language.equals(FR)){    /** we check is FR version */
                // horas of 1 or more shows hours, so 3 h 20 min ago gives "3 hours ago". Under an
                // hour it shows whole minutes, and under one minute it shows the one-minute text.
                if((horas > 1) || (horas == 1)){
                    frHoursDateFormat = "il y a "+horas+" heure(s)";
                }
                else if(minutos > 0){
                    frHoursDateFormat = "il y a "+minutos+" min";
                }
                else{
                    frHoursDateFormat = "il y a 1 min";
                }
            }
            else{
                if((horas > 1) || (horas == 1)){
                    frHoursDateFormat = horas+" hours ago";
                }
                else{
                    if((minutos > 0)){
                        frHoursDateFormat = minutos+" minutes ago";
                    }
                    else{
                        frHoursDateFormat = "1 minute ago";
                    }
                }
            }
        }
        return frHoursDateFormat;
    }

    public static int getColorAlpha(Context context, int color, int alpha) {
        // color is a resource id, resolved to a color first. alpha runs from 0 to 255 and replaces
        // the resource's own alpha, so alpha 128 on opaque red gives half-transparent red.
        int col = ContextCompat.getColor(context, color);
        return Color.argb(alpha, Color.red(col), Color.green(col), Color.blue(col));
    }

    private static boolean isDateInCurrentWeek(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Steps back from today, one day at a time, until Monday, keeping the current time of day.
        // The week then runs from that Monday to the Sunday six days later.
        while (currentCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date firstDayOfWeek = currentCalendar.getTime();
        currentCalendar.add(Calendar.DAY_OF_MONTH, 6);
        Date lastDayOfWeek = currentCalendar.getTime();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        targetCalendar.setTime(date);
        boolean diffWeek = false;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(firstDayOfWeek);
        // Each of the seven days is matched against the target by day of the year alone; the year
        // is not compared.
        while (!startCalendar.getTime().after(lastDayOfWeek)) {
            int weekday = startCalendar.get(Calendar.DAY_OF_YEAR);
            int targetday = targetCalendar.get(Calendar.DAY_OF_YEAR);
            if (weekday == targetday) {
                diffWeek = true;
                break;
            }
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return diffWeek; 		/** true if date's day of year falls in the current week (Monday to Sunday) */
    }

    /**
     * function  sendSMS
     */
    public static void sendSMS(Context context, String toPhoneNumber, String smsMessage){
        final String SENT = "SMS_SENT";
        final String DELIVERED = "SMS_DELIVERED";
        // Both pending intents use request code 0 and broadcast the plain action strings, so a
        // receiver registered for SMS_SENT or SMS_DELIVERED gets the result.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts, which are then sent together
        // as a single multipart message.
        ArrayList<String> parts = smsManager.divideMessage(smsMessage);
        ArrayList<PendingIntent> sentPIlist = new ArrayList<PendingIntent>();
        sentPIlist.add(sentPI);
        ArrayList<PendingIntent> delPIlist = new ArrayList<PendingIntent>();
        delPIlist.add(deliveredPI);
        smsManager.sendMultipartTextMessage(toPhoneNumber, null, parts, sentPIlist, delPIlist);
    }

    /**
     * function  getColoredIntDrawable
     * @param  int drawable, int color.
     */
    public static Drawable getColoredIntDrawable(Context context, int drawable, int color) {
        Drawable dr = null;
        try {
            // SRC_ATOP paints the color over the drawable's visible pixels and keeps its
            // transparent areas. If the lookup throws NullPointerException, null is returned;
            // other resource errors are not caught.
            dr = context.getResources().getDrawable(drawable);
            dr.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        catch (NullPointerException e) {}
        return dr;
    }

    /**
     * function  getColoredDrawable
     * @param  Drawable drawable, int color.
     */
    public static Drawable getColoredDrawable(Context context, Drawable drawable, int color) {
        try {
            // Tints the passed drawable in place and returns the same object. A null drawable is
            // returned as null.
            drawable.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        catch (NullPointerException e) {}
        return drawable;
    }

    /**
     * function  getKipYouFont
     */
    public static Typeface getKipYouFont(Context context, String font) {
        Typeface typeface;

        // Each call creates a new Typeface from the asset file. Unknown names fall back to
        // Typeface.DEFAULT, and a null font throws from the string switch.
        switch (font) {
            case "open_sans_light":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
                break;

            case "open_sans_light_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-LightItalic.ttf");
                break;

            case "open_sans_regular":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                break;

            case "open_sans_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
                break;

            case "open_sans_semibold":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
                break;

            case "open_sans_semibold_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
                break;

            case "open_sans_bold":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                break;

            case "open_sans_bold_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-BoldItalic.ttf");
                break;

            case "open_sans_extra_bold":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold.ttf");
                break;

            case "open_sans_extra_bold_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBoldItalic.ttf");
                break;

            case "fira_sans_light":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Light.ttf");
                break;

            case "fira_sans_light_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-LightItalic.ttf");
                break;

            case "fira_sans_regular":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Regular.ttf");
                break;

            case "fira_sans_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Italic.ttf");
                break;

            case "fira_sans_medium":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Medium.ttf");
                break;

            case "fira_sans_medium_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-MediumItalic.ttf");
                break;

            case "fira_sans_bold":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Bold.ttf");
                break;

            case "fira_sans_bold_italic":
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-BoldItalic.ttf");
                break;

            default:
                typeface = Typeface.DEFAULT;
                break;
        }

        return typeface;
    }

    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            // uri holds a package name. The result is true only when the package exists and its
            // application is enabled, so a disabled install returns false.
            app_installed = context.getPackageManager().getApplicationInfo(uri, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    public static String chatMessageDateFormatter(long ts) {
        String dateText = "";
        String language = Locale.getDefault().getLanguage();
        Date cDate = new Date(ts * 1000);
        Date currentCal = new Date();

        Date startCDate = Helper.getStartOfDay(cDate);
        Date startOfCurrentCal = Helper.getStartOfDay(currentCal);

        // Days are counted between two local midnights, so a message sent at 23:59 yesterday gives
        // 1 even one minute later.
        long mDiff = startOfCurrentCal.getTime() - startCDate.getTime();
        int mDays = (int) (mDiff / (1000 * 60 * 60 * 24));


        // A count of 0 shows only the time, 1 shows the yesterday text, and 2 to 7 shows the
        // abbreviated weekday and time. Older dates and future dates, where the count is negative,
        // get the full day and month.
        if (mDays >= 0 && mDays <= 7) {

            if (mDays == 0) {
                if (language.equals("fr")) {
                    SimpleDateFormat frSdf = new SimpleDateFormat("HH'h'mm");
                    dateText = frSdf.format(cDate);
                }
                else {
                    SimpleDateFormat drSdf = new SimpleDateFormat("HH:mm");
                    dateText = drSdf.format(cDate);
                }
            }

            else if (mDays == 1) {
                if (language.equals("fr")) {
                    SimpleDateFormat frSdf = new SimpleDateFormat("'Hier \u00e0' HH'h'mm");
                    dateText = frSdf.format(cDate);
                }
                else {
                    SimpleDateFormat drSdf = new SimpleDateFormat("'Yesterday at' HH:mm");
                    dateText = drSdf.format(cDate);
                }
            }

            else {
                if (language.equals("fr")) {
                    SimpleDateFormat frSdf = new SimpleDateFormat("E HH'h'mm");
                    dateText = frSdf.format(cDate);
                }
                else {
                    SimpleDateFormat drSdf = new SimpleDateFormat("E HH:mm");
                    dateText = drSdf.format(cDate);
                }
            }

        }
        else {
            if (language.equals("fr")) {
                SimpleDateFormat frSdf = new SimpleDateFormat("dd MMM '\u00e0' HH'h'mm");
                dateText = frSdf.format(cDate);
            }
            else {
                SimpleDateFormat drSdf = new SimpleDateFormat("MMM dd 'at' HH:mm a");
                dateText = drSdf.format(cDate);
            }
        }

        return dateText;
    }

    public static Integer getDaysCountBeforeDate(long ts) {
        Date cDate = new Date(ts * 1000);
        Date currentCal = new Date();

        Date startCDate = Helper.getStartOfDay(cDate);
        Date startOfCurrentCal = Helper.getStartOfDay(currentCal);

        // The sign is the reverse of chatMessageDateFormatter's difference: positive for future
        // days, 0 for today and negative for past days. A timestamp tomorrow at any hour gives 1.
        long mDiff = startCDate.getTime() - startOfCurrentCal.getTime();
        int mDays = (int) (mDiff / (1000 * 60 * 60 * 24));
        return mDays;
    }


    /**
     * function  canEnterInThisSphere
     */
    public static ResultAlgoSphere canEnterInThisSphere(Sphere sphere) {

        // Membership is checked first. Otherwise a sphere that needs a password requires
        // getHasAccess, and without it canEnter is false and the action is "ask_password". Every
        // other case allows entry with a null action. A null Boolean from any getter throws on
        // unboxing.
        ResultAlgoSphere res = new ResultAlgoSphere();
        String action = null;
        Boolean canEnter = true;

        /** if user is member of this sphere */
        if (sphere.getIsMember()) {
            canEnter = true;
        }
        /** if sphere require password to enter in it */
        else if (sphere.getNeedPassword()) {
            /** check if user has access with password */
            if (sphere.getHasAccess()) {
                canEnter = true;
            }
            else {
                canEnter = false;
                action = "ask_password";
            }
        }
        /** if sphere has no restriction */
        else {
            canEnter = true;
        }

        res.setCanEnter(canEnter);
        res.setAction(action);

        return res;
    }

    /**
     * function  canSeeDetailsOfThisSphere
     */
    public static ResultAlgoSphere canSeeDetailsOfThisSphere(Sphere sphere) {

        // Follows the same order as canEnterInThisSphere but checks getIsPrivate instead of
        // getNeedPassword. A private sphere without access returns "ask_password".
        ResultAlgoSphere res = new ResultAlgoSphere();
        String action = null;
        Boolean canEnter = true;

        /** if user is member of this sphere) */
        if (sphere.getIsMember()) {
            canEnter = true;
        }
        /** if sphere is private */
        else if (sphere.getIsPrivate()) {
            /** check if user has access with password */
            if (sphere.getHasAccess()) {
                canEnter = true;
            }
            else {
                canEnter = false;
                action = "ask_password";
            }
        }
        /** if sphere is public (no restriction) */
        else {
            canEnter = true;
        }

        res.setCanEnter(canEnter);
        res.setAction(action);

        return res;
    }

    /**
     * function  messageToaster
     * @param  Context con.
     */
    public static void messageToaster(Context con, String err){
        /** prevent null err */
        if (err == null)
            err = con.getString(R.string.generic_error);

        // Shown for the long duration. It must be called from a thread with a Looper, which in
        // practice is the UI thread.
        Toast.makeText(con,  err, Toast.LENGTH_LONG).show();
    }

    /**
     * function  launchNotConnectedScreen
     */
    public static void launchNotConnectedScreen(Activity activity, Integer vp_pos) {
        // The application context builds the intent, but the activity starts it, so no NEW_TASK
        // flag is needed.
        Intent intent = new Intent(activity.getApplicationContext(), NotConnectedActivity.class);
        intent.putExtra("vp_pos", vp_pos);
        activity.startActivity(intent);
    }

    /**
     * function  getCalculatedCoverSizes
     */
    public static CoverSize getCalculatedCoverSizes(Context context, Integer margin) {
        CoverSize coverSize = new CoverSize();
        Double proportion = 2.7;

        /** get the screen size */
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // margin is in dp and is converted to px before being subtracted from the screen width.
        // The height is that width divided by 2.7. Example: 1080 px at density 3.0 with margin 16
        // gives 1080 - 48 = 1032, and 1032 / 2.7 = 382.2, cut to 382.
        Float width = size.x - Helper.pxFromDp(context, margin);
        Integer intWidth = width.intValue();
        Integer intHeight = Double.valueOf(intWidth / proportion).intValue();

        /** init cover sizes object */
        coverSize.setWidth(intWidth);
        coverSize.setHeight(intHeight);

        return coverSize;
    }

    /**
     * function check all enter in sphere info of user to check if she/he can enter in sphere
     * @param user
     * @param sphere
     * @return Boolean
     */
    public static Boolean checkEnterInSphereInfos (User user, Sphere sphere) {
        Integer size = 0;
        Boolean res = false;

        /** check if user job is filled */
        try {
            // A missing job fails the check. A null user or null user infos also throws here, and
            // the catch turns that into false.
            if (user.getUserInfos().getJob() == null)
                return false;
        } catch (NullPointerException e) {
            return false;
        }

        /** check if user job_society is filled */
        try {
            if (user.getUserInfos().getJobSociety() == null)
                return false;
        } catch (NullPointerException e) {
            return false;
        }

        /** check if sphere labels is not null */
        try {
            // A null label list counts as size 0. With no labels, the job checks alone decide, and
            // the result is true.
            size = sphere.getSphereLabels().size();
        } catch (NullPointerException e) {
            size = 0;
        }
        if (size == 0)
            return true;

        /** check if user choose a good label sphere */
        try {
            // When labels exist, the user must have picked a label, and its id must equal, by
            // equals, the id of one of the sphere's labels. A null anywhere along the way returns
            // false.
            SphereLabel sphereLabel = sphere.getUserSphere().getSphereLabel();
            if (sphereLabel == null)
                return false;

            for(SphereLabel sl : sphere.getSphereLabels()) {
                if (sl.getId().equals(sphereLabel.getId()))
                    res = true;
            }
        } catch(NullPointerException e) {
            return false;
        }

        if (res == false)
            return false;

        return true;
    }


}
