/*
 * Keeps the app's shared helpers in one object reached through getInstance. It holds runtime
 * permission checks that start a request when something is missing, a network check, and typed
 * getters and setters over one private SharedPreferences file named by R.string.preference_name.
 * Every setter opens that file, writes one or more keys and calls commit, and the matching getter
 * reads the same key with a default, so values survive restarts and every caller sees the same
 * data. Some keys depend on others: getSeatInfo builds its key from the stored eventID, and the
 * secured-success flags are kept per event id. The two dialog helpers need the passed Context to
 * be an Activity.
 */
package com.cytavio.event.iffestival.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Dialog.DialogAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.EventInfo;
import com.cytavio.event.iffestival.RestAPI.Model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContainEventsInfo {

    /**
     * Request codes passed to requestPermissions or startActivityForResult; the Activity's result
     * callback receives the same code back and can tell from it which check started the request.
     */
    public static int CAMERA_PERMISSION_REQUEST = 1996;
    public static int LOCATION_PERMISSION_REQUEST = 1995;
    public static int CAMERA_FLASH_PERMISSION_REQUEST = 1997;
    public static final int FILE_RW_PERMISSION_REQUEST = 1998;
    public static int CONTACT_RW_PERMISSION_REQUEST = 1999;

    //<editor-fold desc="AlertDialog Check Permission">

    public boolean isCameraPermission(Activity activity){
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) {
                permissionList.add(Manifest.permission.CAMERA);
            }

            // A false return means a request dialog was started and answers later; the caller must
            // continue in onRequestPermissionsResult with CAMERA_PERMISSION_REQUEST, not right
            // after this call.
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), CAMERA_PERMISSION_REQUEST);
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Same pattern as isCameraPermission, for fine location only; a false return means a request
     * under LOCATION_PERMISSION_REQUEST is pending.
     */
    public boolean isLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), LOCATION_PERMISSION_REQUEST);
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Writing the current brightness back unchanged is a probe. It leaves the screen as it was,
     * but throws when the app may not change system settings, and the catch then asks for that
     * right. Returns true when the setting could be written, so no request was started.
     */
    public boolean setScreenBrightPermission(Activity activity) {
        try {
            int curBrightnessValue = android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, curBrightnessValue);
            return true;
        } catch (Exception e) {
            // From API 23 WRITE_SETTINGS is a special permission that requestPermissions cannot
            // grant, so the system screen for modifying settings is opened for this package, and
            // the outcome arrives through onActivityResult with CAMERA_FLASH_PERMISSION_REQUEST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, CAMERA_FLASH_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, CAMERA_FLASH_PERMISSION_REQUEST);
            }
        }
        // Reached only after a request was started, which completes later outside this call.
        return false;
    }

    /**
     * Collects only the storage permissions still denied, so one request covers write, read or
     * both; when both are granted, or below API 23, it returns true at once.
     */
    public boolean isFileRWPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();

            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), FILE_RW_PERMISSION_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Same pattern as isFileRWPermission for reading and writing contacts, reported under
     * CONTACT_RW_PERMISSION_REQUEST.
     */
    public boolean isContactRWPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();

            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)) {
                permissionList.add(Manifest.permission.READ_CONTACTS);
            }
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS)) {
                permissionList.add(Manifest.permission.WRITE_CONTACTS);
            }

            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), CONTACT_RW_PERMISSION_REQUEST);
                return false;
            }
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Network Checker">
    public boolean isOnline(Context activity) {
        try {
            // If getSystemService returns null, the call on cm below throws NullPointerException
            // and the catch turns that into false.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, falls through to false; a connected
            // network of a type other than Wi-Fi or mobile also returns false.
            if (netInfo != null && netInfo.isConnected()) {
                //WIFI
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }

                //Mobile
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
    //</editor-fold>


    public void setUUID(Context context, String uuid) {
        // commit writes the file synchronously before returning, so the stored value is on disk
        // when this call ends.
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("uuid", uuid);
        editor.commit();
    }

    public String getUUID(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Returns the empty string when no uuid has been stored.
        return data.getString("uuid", "");
    }

    private static ContainEventsInfo instance = null;

    /**
     * Created on the first call and reused afterwards; the class has no instance fields, so all
     * state lives in SharedPreferences and in the Context passed to each method.
     */
    public static ContainEventsInfo getInstance() {
        if (instance == null) {
            instance = new ContainEventsInfo();
        }
        return instance;
    }

    /**
     * Stores token, level and user_id in one commit; getToken and getUserID read the first and
     * last of these back.
     */
    public void setUserInfo(Context context, UserInfo info) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("token", info.getToken());
        editor.putString("level", info.getLevel());
        editor.putString("user_id", info.get_id());

        editor.commit();
    }

    /**
     * Resets eventID, token and level to empty strings, which their getters return just as for
     * absent keys; user_id, controlServer and all other keys stay as they were.
     */
    public void initInfo(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("eventID", "");
        editor.putString("token", "");
        editor.putString("level", "");

        editor.commit();
    }

    public void setToken(Context context, String token) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        // Replaces only the token; the level and user_id written by setUserInfo remain.
        editor.putString("token", token);

        editor.commit();
    }

    public String getToken(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("token", "");
    }

    public String getUserID(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("user_id", "");
    }

    /**
     * Writes only the event id and control server; setPastVersionEventInfo writes these and also
     * isSeat and secured.
     */
    public void setEventInfo(Context context, EventInfo info) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("eventID", info.get_id());
        editor.putString("controlServer", info.getControlServer());

        editor.commit();
    }

    public void setPastVersionEventInfo(Context context, EventInfo info) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("eventID", info.get_id());
        editor.putBoolean("isSeat", info.isSeat());
        // Stored as an int because getSecuredType reads the same key with getInt, and
        // SharedPreferences throws ClassCastException when a key holds a different type.
        editor.putInt("secured", Integer.valueOf(info.getSecured()));
        editor.putString("controlServer", info.getControlServer());

        editor.commit();
    }

    /**
     * Changing the event id also changes which seat entry getSeatInfo reads, because that key is
     * built from it.
     */
    public void setEventID(Context context, String eventID) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("eventID", eventID);
        editor.commit();
    }

    public String getEventID(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Returns the empty string when no event id has been stored or after initInfo.
        return data.getString("eventID", "");
    }

    public void setSeatStartPoint(Context context, boolean startPoint) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean("isSeatStartPoint", startPoint);
        editor.commit();
    }

    public void setHavingSeat(Context context, boolean isSeat) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        // Overwrites the same isSeat key that setPastVersionEventInfo writes; isSeat reads it back
        // with a default of false.
        editor.putBoolean("isSeat", isSeat);
        editor.commit();
    }

    public void setSecured(Context context, int secured) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        // Shares the secured key with setPastVersionEventInfo; the last write wins and
        // getSecuredType reads it.
        editor.putInt("secured", secured);
        editor.commit();
    }

    public void setLanguage(Context context, String language) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("language", language);
        editor.commit();
    }

    public String getLanguage(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("language", "");
    }

    public boolean isTokenValiable(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Defaults to true, so the token counts as valid until setTokenValiable(false) has been
        // stored.
        return data.getBoolean("isTokenValiable", true);
    }

    public void setTokenValiable(Context context, boolean isTokenValiable) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("isTokenValiable", isTokenValiable);
        editor.commit();
    }

    public boolean isSeat(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("isSeat", false);
    }

    public String getSeatInfo(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // The key is the current event id followed by "seat", e.g. event id "e42" reads "e42seat",
        // and with no event id stored the key is just "seat". Every occurrence of the
        // R.string.none text is then removed, so a stored placeholder comes back as an empty
        // string.
        return data.getString(ContainEventsInfo.getInstance().getEventID(context) + "seat", "").replace(context.getResources().getString(R.string.none), "");
    }

    public void setVODOpen(Context context, boolean isOpen) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("vodOpenCheck", isOpen);
        editor.commit();
    }

    public boolean isVODOpen(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("vodOpenCheck", false);
    }

    public void setRegPushEvent(Context context, String id) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("pushTokenEventId", id);
        editor.commit();
    }

    public String getRegPushEvent(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("pushTokenEventId", "");
    }

    /**
     * The caller chooses the key, which shares the file with every other key here, so a key such
     * as "token" would overwrite that entry.
     */
    public void setColorResource(Context context, String key, String color){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString(key, color);
        editor.commit();
    }

    public int getSecuredType(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Returns 0 when neither setSecured nor setPastVersionEventInfo has stored a value.
        return data.getInt("secured", 0);
    }

    public boolean isSecuredSuccess(Context context, String eventId) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Flags are kept per event under eventId + "_securedSuccess", e.g. "e42_securedSuccess",
        // so each id reads its own flag; an absent key gives false.
        return data.getBoolean(eventId + "_securedSuccess", false);
    }

    public boolean isSeatStartPoint(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Defaults to true, unlike the other flags here, until setSeatStartPoint stores a value.
        return data.getBoolean("isSeatStartPoint", true);
    }

    public boolean isEnableAD(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("isEnableAD", false);
    }

    public void setEnableAD(Context context, boolean enable){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean("isEnableAD", enable);
        editor.commit();
    }

    public boolean isInputProfile(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("isInputProfile", false);
    }
    public void setInputProfile(Context context, boolean isInput){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean("isInputProfile", isInput);
        editor.commit();
    }

    public void setSecuredSuccess(Context context, String eventId, boolean isSuccess) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean(eventId + "_securedSuccess", isSuccess);
        editor.commit();
    }
    /**
     * Writes false explicitly; reads then match an absent key, but the entry stays in the file.
     */
    public void initSecuredSuccess(Context context, String eventId) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean(eventId + "_securedSuccess", false);
        editor.commit();
    }

    /**
     * Stored as one string exactly as given; this class does not parse it.
     */
    public void setPointRuleList(Context context, String pointRuleList) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("pointRuleList", pointRuleList);
        editor.commit();
    }

    public String getPointRuleList(Context context) {
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("pointRuleList", "");
    }

    public void setProfileList(Context context, String profileList){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("profileList", profileList);
        editor.commit();
    }

    public String getProfileList(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("profileList", "");
    }

    public void setVOVUniqueID(Context context, String uniqueID){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("vovUniqueID", uniqueID);
        editor.commit();
    }

    public String getVOVUniqueID(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("vovUniqueID", "");
    }

    public void setSNSLogin(Context context, boolean isLogin){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putBoolean("snsLogined", isLogin);
        editor.commit();
    }

    public boolean isSNSLogined(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("snsLogined", false);
    }

    /**
     * Stores a caller-supplied value, unrelated to Context.getPackageName, which
     * setScreenBrightPermission uses for the settings URI.
     */
    public void setPackageName(Context context, String packageName){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("packageName", packageName);
        editor.commit();
    }
    public String getPackageName(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("packageName", "");
    }

    public void setEmail(Context context, String email){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("email", email);
        editor.commit();
    }
    public String getEmail(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("email", "");
    }

    public void setProfileUrl(Context context, String url){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("profileUrl", url);
        editor.commit();
    }
    public String getProfileUrl(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("profileUrl", "");
    }

    public void setProfileName(Context context, String name){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        editor.putString("profileName", name);
        editor.commit();
    }
    public String getProfileName(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getString("profileName", "");
    }

    public void setQuizScore(Context context, String quizId, float score){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        // Scores are keyed by "quizId" plus the id, so a score for quiz "7" is stored under
        // "quizId7".
        editor.putFloat("quizId" + quizId, score);
        editor.commit();
    }
    public double getQuizScore(Context context, String quizId){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        double score;
        try{
            // getFloat returns -1 when the key is absent, so a quiz with no score yields -1.0,
            // while a stored 8.5f widens to 8.5; getFloat throws ClassCastException when the key
            // holds another type.
            score = data.getFloat("quizId" + quizId, -1);
        } catch (ClassCastException e){
            // Older scores may have been stored as int
            score = data.getInt("quizId" + quizId, -1);
        }
        return score;
    }

    public void setLogin(Context context, Boolean isLogin){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        // A null Boolean argument would throw NullPointerException here when unboxed for
        // putBoolean.
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }
    public boolean isLogin(Context context){
        SharedPreferences data = context.getSharedPreferences(context.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        return data.getBoolean("isLogin", false);
    }

    public void showAlertDialog(Context context, String message){
        // The cast needs an Activity, and any other Context throws ClassCastException. Nothing is
        // shown while the Activity is finishing, when attaching a dialog window to it would fail.
        if (!((Activity) context).isFinishing()) {
            DialogAlert alertSelect = new DialogAlert(context);
            alertSelect.setContents(message);
            alertSelect.setConfirmText(context.getResources().getString(R.string.confirm));
            alertSelect.show();
        }
    }

    /**
     * Returns the dialog configured but not shown, so the caller must call show; returns null
     * while the Activity is finishing, so callers must check before use.
     */
    public DialogContainAlert showContainAlertDialog(Context context, String message){
        if (!((Activity) context).isFinishing()) {
            DialogContainAlert alertSelect = new DialogContainAlert(context);
            alertSelect.setContents(message);
            alertSelect.setConfirmText(context.getResources().getString(R.string.confirm));

            return alertSelect;
        }
        return null;
    }
}
