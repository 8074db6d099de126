/*
 * Shows a notice list topped by one extra header row. getCount adds one, position 0 is the header,
 * and position n shows notice n-1. The header's head text, body text and background image URL come
 * from the three setters and are read each time the header row is drawn, so they must be set
 * before the list redraws. Each notice row shows its order number, its title and its creation
 * date, converted from a UTC timestamp to a local yyyy.MM.dd date.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.NoticeListInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.HeaderViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NoticeListAdapter extends ArrayAdapter<NoticeListInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * For headStr and bodyStr, null and the empty string are treated alike. bgImgUrl is compared
     * only against the empty string.
     */
    private String headStr = "";
    private String bodyStr = "";
    private String bgImgUrl = "";
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    public NoticeListAdapter(Context context, ArrayList<NoticeListInfo> list) {
        super(context, 0, list);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View itemView = null;

        if (type == TYPE_HEADER) {
            itemView = mInflater.inflate(R.layout.item_header_view, parent, false);

            HeaderViewHolder viewHolder = new HeaderViewHolder(itemView);

            // With neither head nor body text, the header layout's children are all removed,
            // leaving an empty header row.
            if ((headStr == null || "".equals(headStr)) && (bodyStr == null || "".equals(bodyStr))) {
                ((RelativeLayout)viewHolder.getHeaderLayoutView()).removeAllViews();
            } else {
                // Three cases: head text only hides the body view, both texts fill both views, and
                // body text only hides the head view.
                if (headStr != null && !"".equals(headStr)
                        && (bodyStr == null || "".equals(bodyStr))) {
                    viewHolder.getHeaderHeadTxtView().setText(headStr);
                    viewHolder.getHeaderBodyTxtView().setVisibility(View.GONE);
                } else if (headStr != null && !"".equals(headStr)
                        && bodyStr != null && !"".equals(bodyStr)) {
                    viewHolder.getHeaderHeadTxtView().setText(headStr);
                    viewHolder.getHeaderBodyTxtView().setText(bodyStr);
                }else if ((headStr == null || "".equals(headStr))
                        && (bodyStr != null && !"".equals(bodyStr))) {
                    viewHolder.getHeaderHeadTxtView().setVisibility(View.GONE);
                    viewHolder.getHeaderBodyTxtView().setText(bodyStr);
                }

                // Measuring with 0,0 (unspecified size) gives the front view's natural height,
                // which is used next as the background image's target height.
                viewHolder.getHeaderFrontView().measure(0,0);

                if (!"".equals(bgImgUrl)) {
                    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    int screenWidth = size.x;

                    RequestOptions requestOptions = new RequestOptions();
                    // On a 1080 px screen with a front view measured at 300 px, the image is
                    // loaded at 1080x300 and center-cropped.
                    requestOptions.override(screenWidth, viewHolder.getHeaderFrontView().getMeasuredHeight());
                    requestOptions.centerCrop();

                    GlideApp.with(mContext)
                            .setDefaultRequestOptions(requestOptions)
                            .load(bgImgUrl)
                            .into(viewHolder.getHeaderBackgroundImgView());

                } else {
                    // Without an image URL the header uses the theme's background color.
                    // Color.parseColor throws IllegalArgumentException if the theme string is not
                    // a valid color.
                    viewHolder.getHeaderLayoutView().setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(mContext)));
                }

                viewHolder.getHeaderHeadTxtView().setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
                viewHolder.getHeaderBodyTxtView().setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(mContext)));
            }

        } else if (type == TYPE_ITEM) {
            itemView = mInflater.inflate(R.layout.list_item_notice, parent, false);

            // Minus one because position 0 is the header: list position 1 shows notice 0.
            NoticeListInfo item = getItem(position - 1);   // Card 한 장

            if (item != null) {
                TextView noticeOrderTxtView = itemView.findViewById(R.id.noticeOrderTxtView);
                TextView noticeTitleTxtView = itemView.findViewById(R.id.noticeTitleTxtView);
                TextView noticeDateTxtView = itemView.findViewById(R.id.noticeDateTxtView);

                noticeOrderTxtView.setText(String.valueOf(item.getOrder()));
                noticeTitleTxtView.setText(item.getTitle());

                try {
                    String dateStr = item.getCreateDt();

                    TimeZone tz = TimeZone.getTimeZone("Greenwich");
                    // The trailing Z is quoted as a literal, so it is matched rather than read as
                    // a zone. The GMT zone set on the formatter is what makes the time parse as
                    // UTC.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    formatter.setTimeZone(tz);

                    Date serverDate = formatter.parse(dateStr);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    // The date is reformatted in the device's zone, so a timestamp at 23:30 UTC
                    // shows the next day's date on a device at UTC+9.
                    format.setTimeZone(TimeZone.getDefault());

                    noticeDateTxtView.setText(format.format(serverDate));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // Adds one for the header row, so even with no notices the list holds one row.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every other position is a notice row.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    public void setHeadStr(String headStr) {
        this.headStr = headStr;
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    private boolean isPositionHeader (int position)
    {
        return position == 0;
    }
}
