/*
 * Reads the event's theme colors as hex strings from the app's private SharedPreferences and
 * applies them to TextViews or to tinted copies of drawable resources. Every color getter falls
 * back to a fixed default both when its key is missing and when the stored value is empty. Each
 * Drawable method loads the resource, turns it into a Bitmap through ImageUtil, recolors it with
 * one of those colors and wraps the result back into a Drawable. A lazily created shared instance
 * is handed out by getInstance.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class ChangeEventTheme {
    /**
     * Holds no other state, and every method rereads preferences on each call.
     */
    private static ChangeEventTheme instance;

    public static ChangeEventTheme getInstance()
    {
        if(instance == null)
            instance = new ChangeEventTheme();
        return instance;
    }

    public void changeHeaderViewBackground(Context context){
    }

    /**
     * Uses the stored textColor (default #FFFFFF). Color.parseColor throws
     * IllegalArgumentException if the stored value cannot be parsed.
     */
    public void changeHeaderTextViewColor(Context context, TextView tv){
        tv.setTextColor(Color.parseColor(getTextColor(context)));
    }

    /**
     * Same effect as changeHeaderTextViewColor: it uses the text color, not the background color.
     */
    public void hideTextViewWithImgColor(Context context, TextView tv){
        tv.setTextColor(Color.parseColor(getTextColor(context)));
    }

    /**
     * Uses the background color for the text, the reverse pairing of changeHeaderTextViewColor.
     */
    public void changeHeaderTextViewComplementaryColor(Context context, TextView tv){
        tv.setTextColor(Color.parseColor(getBGColor(context)));
    }


    /**
     * Tints with the background color (bgColor, default #02152A) and returns the result as a
     * Drawable built by ImageUtil.
     */
    public Drawable hideImageWithBgColor(Context context, int imgId)
    {
        // Resources.getDrawable(int) is deprecated since API 22 but still returns the drawable. It
        // throws Resources.NotFoundException for an unknown id.
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getBGColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }

    /**
     * Tints with mainColor (default #E73828).
     */
    public Drawable changeImageColor(Context context, int imgId)
    {
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getMainColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }

    /**
     * Tints with textColor (default #FFFFFF).
     */
    public Drawable changeImageComplementaryColor(Context context, int imgId)
    {
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getTextColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }

    /**
     * Tints with activeTabColor. Its default #E73828 matches mainColor's default, but the two keys
     * are stored separately and can differ.
     */
    public Drawable changeActivedTabIconColor(Context context, int imgId)
    {
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getActivedTabIconColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }

    /**
     * Tints with activeNewTabColor (default #404040).
     */
    public Drawable changeNewActivedTabIconColor(Context context, int imgId)
    {
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getNewActivedTabIconColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }

    /**
     * Tints with inactiveTabColor (default #949494).
     */
    public Drawable changeInactivedTabIconColor(Context context, int imgId)
    {
        Drawable img = context.getResources().getDrawable(imgId);
        Bitmap imgTransform =  ImageUtil.convertDrawableToBitmap(img);
        int changcolor = Color.parseColor(getInactivedTabIconColor(context));
        imgTransform= ImageUtil.changeImageColor(imgTransform, changcolor);
        return  ImageUtil.convertBitmapToDrawable(context, imgTransform);
    }


    /**
     * Opens the preferences file named by R.string.preference_name on each call. All the getters
     * below read that same file, each under its own key.
     */
    public String getBGColor(Context context)
    {
        // A stored empty string falls back to the same default as a missing key, because
        // Color.parseColor rejects "".
        String strBgColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString("bgColor", "#02152A");
        if("".equals(strBgColor)){
            strBgColor = "#02152A";
        }
        return strBgColor;
    }
    /**
     * Follows the same pattern as getBGColor with key mainColor. A value that is not empty but is
     * malformed is returned as is and fails later in Color.parseColor.
     */
    public String getMainColor(Context context)
    {
        String strMainColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString("mainColor", "#E73828");
        if("".equals(strMainColor)){
            strMainColor = "#E73828";
        }
        return strMainColor;
    }
    public String getTextColor(Context context)
    {
        String strTextColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString("textColor", "#FFFFFF");
        if("".equals(strTextColor)){
            strTextColor = "#FFFFFF";
        }
        return strTextColor;
    }

    public String getActivedTabIconColor(Context context)
    {
        String strTabIconColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString(
                "activeTabColor", "#E73828");
        if("".equals(strTabIconColor)){
            strTabIconColor = "#E73828";
        }
        return strTabIconColor;
    }

    public String getInactivedTabIconColor(Context context)
    {
        String strTabIconColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString(
                "inactiveTabColor", "#949494");
        if("".equals(strTabIconColor)){
            strTabIconColor = "#949494";
        }
        return strTabIconColor;
    }
    public String getNewActivedTabIconColor(Context context)
    {
        String strTabIconColor = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString(
                "activeNewTabColor", "#404040");
        if("".equals(strTabIconColor)){
            strTabIconColor = "#404040";
        }
        return strTabIconColor;
    }
}
