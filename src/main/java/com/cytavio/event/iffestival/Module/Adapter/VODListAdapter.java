/*
 * Fills a list of videos, one row each, with a thumbnail, a title, a running time and a creation
 * date. The thumbnail is loaded by Glide at 120dp, center-cropped, with a placeholder image shown
 * while loading and on error. The running time turns a count of seconds into h:mm:ss, or m:ss when
 * under an hour, after a localized label. The creation date is read as a server timestamp in GMT
 * and shown as yyyy/MM/dd in the device's time zone.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VideoInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VODListAdapter extends ArrayAdapter<VideoInfo> {

    private LayoutInflater mInflater;
    private Context mContext;

    public VODListAdapter(Context context, ArrayList<VideoInfo> list) {
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = mInflater.inflate(R.layout.list_item_vod, parent, false);

        VideoInfo info = getItem(position);
        if (info != null) {

            ImageView thumbImgView = v.findViewById(R.id.vodPreImgView);

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.video_item_placeholder);
            requestOptions.error(R.drawable.video_item_placeholder);
            requestOptions.override(ImageUtil.getDPSize(mContext, 120), ImageUtil.getDPSize(mContext, 120));
            requestOptions.centerCrop();
            GlideApp.with(mContext)
                    .setDefaultRequestOptions(requestOptions)
                    .load(info.getThumbUrl())
                    .into(thumbImgView);

            TextView vodTitleTxtView = v.findViewById(R.id.vodTitleTxtView);
            TextView vodTimeTxtView = v.findViewById(R.id.vodTimeTxtView);
            TextView vodDateTxtView = v.findViewById(R.id.vodDateTxtView);

            vodTitleTxtView.setText(info.getTitle());

            // 시간 계산
            if (info.getPlayTime() != null) {

                // playTime must hold a whole number of seconds, because Integer.valueOf throws on
                // any other text.
                int secondTime = Integer.valueOf(info.getPlayTime());
                // Integer division keeps only whole hours, so 600 s gives hour 0.
                int hour = secondTime / (60 * 60);
                int min = 0;
                String hourStr = "";
                String minStr = "";

                // 시간있으면
                if (hour > 0) {
                    hourStr = hour + ":";
                    // The whole hours are taken off, so only the leftover seconds go on to the
                    // minute step.
                    secondTime = secondTime - (hour * 60 * 60);
                }

                // 분 구하기
                min = secondTime / 60;
                // Minutes are always shown, in two digits after an hour
                minStr = (hour > 0 && min < 10 ? "0" : "") + min + ":";
                // With 600 s this leaves min 10 and 0 seconds, so the text reads "10:00".
                secondTime = secondTime - (min * 60);

                // Seconds in two digits. Example: 3725 s gives "1:02:05", and 95 s gives "1:35".
                String timeStr = hourStr + minStr + (secondTime < 10 ? "0" : "") + secondTime;
                vodTimeTxtView.setText(mContext.getResources().getString(R.string.vod_item_running_time) + timeStr);

            } else {
                // A missing play time shows the label followed by "0".
                vodTimeTxtView.setText(mContext.getResources().getString(R.string.vod_item_running_time) + "0");
            }

            // A null or empty date leaves the date view as the layout inflated it.
            if (info.getCreateDt() != null && !"".equals(info.getCreateDt())) {

                String dateStr = "";

                try {

                    // Server Time
                    TimeZone gmtTimeZone = TimeZone.getTimeZone("Greenwich");
                    SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // The 'Z' in the pattern is literal text, so no offset is parsed, and this
                    // zone decides how the clock time is read.
                    dateFormatFrom.setTimeZone(gmtTimeZone);
                    Date createDate = dateFormatFrom.parse(info.getCreateDt());

                    // 디바이스의 timezone으로 변환
                    SimpleDateFormat dateFormatTo = new SimpleDateFormat("yyyy/MM/dd", Locale.KOREA);
                    // The same instant is then formatted in the device's zone, so the day shown
                    // can differ from the server's day.
                    dateFormatTo.setTimeZone(TimeZone.getDefault());  // 현재 디바이스의 TimeZone

                    dateStr = dateFormatTo.format(createDate);

                } catch (Exception e) {}

                // If parsing fails, the empty catch leaves dateStr empty and the date view is set
                // blank.
                vodDateTxtView.setText(dateStr);

            }

        }
        return v;
    }
}
