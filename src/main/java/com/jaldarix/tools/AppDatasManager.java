/*
 * Persists app settings and cached data as JSON strings in one private SharedPreferences file and
 * reads them back as typed values. setAppDatas is the only writer: it serializes any object with
 * Gson under a key the caller gives. Each getter reads one key and deserializes it to its own
 * type, so a value must be written with the type its getter expects. Missing keys come back as
 * null, except the display mode, which defaults to ALL, and the force-list flag, which defaults to
 * false. The global coordinate getters combine the display mode with the stored GPS or city
 * coordinates.
 */
package com.jaldarix.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.ChatMessages;
import com.jaldarix.models.v2.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AppDatasManager {
    /**
     * Preference keys; each one is read by a getter below and must be passed to setAppDatas when
     * writing that value.
     */
    public static final String APP_DATA_USER                         = "user";
    public static final String APP_DATA_CHAT_MESSAGES                = "chat_messages";
    public static final String APP_DATA_CHAT_MESSAGES_WS             = "chat_messages_WS";
    public static final String APP_DATA_DISPLAY_SPHERE_CITY          = "display_sphere_city";
    public static final String APP_DATA_LATITUDE                     = "latitude";
    public static final String APP_DATA_LONGITUDE                    = "longitude";
    public static final String APP_DATA_LATITUDE_CITY                = "latitude_city";
    public static final String APP_DATA_LONGITUDE_CITY               = "longitude_city";
    public static final String APP_DATA_PROPOSAL_MEN                 = "proposal_men";
    public static final String APP_DATA_PROPOSAL_WOMEN               = "proposal_women";
    public static final String APP_DATA_FORCE_DISPLAY_LIST_SPHERES   = "force_display_list_spheres";

    /**
     * Values of the display mode stored under APP_DATA_DISPLAY_SPHERE_CITY; the coordinate getters
     * treat any other stored string as a city selection.
     */
    public static final String DISPLAY_SPHERE_ALL = "ALL";
    public static final String DISPLAY_SPHERE_GPS = "GPS";



    /****************************************************************************
     *                        SharedPreferences / AppData
     *****************************************************************************/

    @SuppressLint("CommitPrefEdits")
    public static void setAppDatas(Context context, Object value, String appData){
        // Every read and write uses this same file name and private mode, so all keys share one
        // store.
        SharedPreferences.Editor editor = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).edit();
        // The value is stored as JSON text: the string GPS becomes the quoted text "GPS", while
        // 48.85 stays 48.85. This is why the getters parse with Gson instead of returning the raw
        // string.
        editor.putString(appData, new Gson().toJson(value));
        // commit writes synchronously, so a getter called right after this sees the new value.
        editor.commit();
    }

    public static User getUserAppDatas(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_USER, null);
        // With no stored user, Gson receives null and returns null, so callers must handle a
        // missing user.
        return new Gson().fromJson(appData, User.class);
    }

    public static String getDisplaySphere(Context context){
        // The default is the bare text ALL, not JSON-quoted, and Gson's lenient parsing still
        // turns it into the string ALL.
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_DISPLAY_SPHERE_CITY, DISPLAY_SPHERE_ALL);
        return new Gson().fromJson(appData, String.class);
    }

    public static Double getGlobalLatitude(Context context){
        // Mode GPS returns the last device latitude and ALL returns null. Any other mode, such as
        // a city, returns the stored city latitude. The mode is read from preferences twice.
        return (getDisplaySphere(context).equals(DISPLAY_SPHERE_GPS)) ? getLastLatitude(context) : (getDisplaySphere(context).equals(DISPLAY_SPHERE_ALL)) ? null : getLastLatitudeCity(context);
    }

    public static Double getGlobalLongitude(Context context){
        // Uses the same three-way choice as getGlobalLatitude, so both calls must see the same
        // mode to return a matching pair.
        return (getDisplaySphere(context).equals(DISPLAY_SPHERE_GPS)) ? getLastLongitude(context) : (getDisplaySphere(context).equals(DISPLAY_SPHERE_ALL)) ? null : getLastLongitudeCity(context);
    }

    public static Double getLastLatitude(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_LATITUDE, null);
        return new Gson().fromJson(appData, Double.class);
    }

    public static Double getLastLongitude(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_LONGITUDE, null);
        return new Gson().fromJson(appData, Double.class);
    }

    public static Double getLastLatitudeCity(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_LATITUDE_CITY, null);
        return new Gson().fromJson(appData, Double.class);
    }

    public static Double getLastLongitudeCity(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_LONGITUDE_CITY, null);
        return new Gson().fromJson(appData, Double.class);
    }

    public static List<ChatMessage> getChatMessagesAppDatas(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_CHAT_MESSAGES, null);

        // The TypeToken keeps the element type, so Gson builds ChatMessage objects; the result is
        // null when nothing is stored.
        return new Gson().fromJson(appData, new TypeToken<ArrayList<ChatMessage>>() {}.getType());
    }

    public static Boolean getProposalMen(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_PROPOSAL_MEN, null);
        // Returns null, not false, when the key was never written.
        return new Gson().fromJson(appData, Boolean.class);
    }

    public static Boolean getProposalWomen(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_PROPOSAL_WOMEN, null);
        return new Gson().fromJson(appData, Boolean.class);
    }


    public static Boolean getMustForceListSpheres(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_FORCE_DISPLAY_LIST_SPHERES, null);
        Gson gson = new Gson();
        // Unlike the other Boolean getters, a missing key yields false here.
        return appData == null ? Boolean.valueOf(false) : gson.fromJson(appData, Boolean.class);
    }




    public static ArrayList<ChatMessages> getWSChatMessagesAppDatas(Context context){
        String appData = context.getSharedPreferences("SphereAppDatas", context.MODE_PRIVATE).getString(APP_DATA_CHAT_MESSAGES_WS, null);

        // Same pattern for the second message cache, which is stored under its own key as a list
        // of ChatMessages.
        return new Gson().fromJson(appData, new TypeToken<ArrayList<ChatMessages>>() {}.getType());
    }
}
