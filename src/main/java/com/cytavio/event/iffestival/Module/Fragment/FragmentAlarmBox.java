/*
 * Shows the user's notification box. When the view is created it fetches the notification list
 * over REST and rebuilds a vertical list of rows. Each row has a bell icon tinted by read state, a
 * text built from the action, sender or message, and a date in local time. Tapping a row marks it
 * read on the server if it is unread, and for timeline items it also fetches that entry and opens
 * the detail screen; the clear-all control asks the server to clear everything and reloads the
 * list on success. Every request follows one pattern: build a CallingApiREST, attach a Callback
 * that dismisses the loading dialog and returns early once the fragment has no activity, then
 * execute.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.event.iffestival.Module.Activity.ActivityTimelineDetail;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.AlarmNotiInfo;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAlarmBox extends Fragment {
    /**
     * Holds the notification rows. Only setAlarmBoxContain fills it, and it clears the layout
     * first, so each successful load replaces the rows instead of appending to them.
     */
    private LinearLayout alarmBoxContainLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_alarmbox, container, false);

        // Theme colors come from ChangeEventTheme as strings. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so these getters must return
        // valid color strings.
        viewGroup.findViewById(R.id.alarmBoxLayout).setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
        ((TextView)viewGroup.findViewById(R.id.alarmBoxTitleView)).setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
        ((ImageView)viewGroup.findViewById(R.id.alarmBoxUnderBarImgView)).setImageDrawable(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_under_bar));
        // Must be assigned before callGetAlarmBoxList below, because the reply to that call fills
        // this layout.
        alarmBoxContainLayout = viewGroup.findViewById(R.id.alarmBoxContainLayout);

        // ************************************************
        // All clear alarm box list event
        // ************************************************
        viewGroup.findViewById(R.id.alarmBoxAllClearView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is not emptied here. callAllClearAlarm reloads the list only after
                // the server answers 200.
                callAllClearAlarm();
            }
        });
        // ************************************************
        // Call alarm noti list api
        // ************************************************
        callGetAlarmBoxList();
        return viewGroup;
    }

    /**
     * Rebuilds the whole list in order, adding one inflated row and then a divider for each
     * notification, so n notifications give 2n children. An empty list leaves the layout empty.
     * The only caller never passes null.
     */
    private void setAlarmBoxContain(ArrayList<AlarmNotiInfo> alarmNotiInfoArrayList) {

        alarmBoxContainLayout.removeAllViews();

        for (int i = 0; i < alarmNotiInfoArrayList.size(); i++) {
            final AlarmNotiInfo alarmNotiInfo = alarmNotiInfoArrayList.get(i);

            // make item layout
            View alarmBoxItem = View.inflate(getContext(), R.layout.list_item_alarm_noti, null);
            // Final because the click listener captures it and hands it to callCheckAlarmItem,
            // which recolors this same icon when the server confirms the read.
            final ImageView bellImgView = alarmBoxItem.findViewById(R.id.alarmImgView);
            TextView contentsTxtView = alarmBoxItem.findViewById(R.id.alarmContentsTxtView);
            TextView dateTxtView = alarmBoxItem.findViewById(R.id.alarmDateTxtView);
            ImageView arrowImgView = alarmBoxItem.findViewById(R.id.alarmArrowImgView);

            // Check alarm box item
            if (alarmNotiInfo.isChecked()) {
                // Read items get the inactive tint and unread items get the active tint, so row
                // color shows read state when the list loads.
                bellImgView.setImageDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.alarm_box_bell_icon));
            } else {
                bellImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getActivity(), R.drawable.alarm_box_bell_icon));
            }

            // ********************************************************************************
            // Create alarm box contents(action, sender, message)
            // ********************************************************************************
            if (alarmNotiInfo.getAction() != null && !"".equals(alarmNotiInfo.getAction())) {
                // The text starts as the sender. "like" and "addReply" append a localized suffix.
                // "receivePush" drops the sender and shows "[Push] " plus the message, or just
                // "[Push] " when the message is null. Any other non-empty action shows the sender
                // alone. A null or empty action never sets the text, so the layout's default text
                // stays.
                String alarmContentsString = alarmNotiInfo.getSender();
                if ("like".equals(alarmNotiInfo.getAction())) {
                    alarmContentsString += getContext().getResources().getString(R.string.alarm_box_like);
                } else if ("addReply".equals(alarmNotiInfo.getAction())) {
                    alarmContentsString += getContext().getResources().getString(R.string.alarm_box_comment);
                } else if ("receivePush".equals(alarmNotiInfo.getAction())) {
                    alarmContentsString = "[Push] " + (alarmNotiInfo.getMessage() != null ? alarmNotiInfo.getMessage() : "");
                }
                contentsTxtView.setText(alarmContentsString);
            }

            // ********************************************************************************
            // Format alarmNotiInfo create date
            // ********************************************************************************
            try {
                // The pattern quotes Z as a literal, so the parser reads no zone from the string
                // and the UTC zone has to come from setTimeZone. For example, 12:00:00.000Z shown
                // on a device set to UTC+9 becomes 21:00:00.
                TimeZone tz = TimeZone.getTimeZone("Greenwich");
                SimpleDateFormat alarmInfoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
                alarmInfoDateFormat.setTimeZone(tz);
                Date alarmInfoDate = alarmInfoDateFormat.parse(alarmNotiInfo.getCreateDt());
                // The output uses the device's default zone, so one server time can display
                // differently on devices in different zones.
                SimpleDateFormat changeDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                changeDateFormat.setTimeZone(TimeZone.getDefault());
                dateTxtView.setText(changeDateFormat.format(alarmInfoDate));
            } catch (ParseException e) {
                // A createDt that does not match the pattern is caught here, and the date view
                // keeps its layout default.
                e.printStackTrace();
            }

            // These colors are the same for read and unread rows; only the bell shows the
            // difference.
            contentsTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            arrowImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));

            // ********************************************************************************
            // Click Alarm box item and Go to targetId page
            // ********************************************************************************
            alarmBoxItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Already-read items skip the check request. The check request and the
                    // timeline request below are started one after the other and complete
                    // independently.
                    if (!alarmNotiInfo.isChecked()) {
                        callCheckAlarmItem(alarmNotiInfo.get_id(), bellImgView);
                    }
                    // ********************************************************************************
                    // Open timeline detail
                    // ********************************************************************************
                    if("timeline".equals(alarmNotiInfo.getType())){
                        // Only "addReply" sets the flag to true, and it is passed unchanged to the
                        // detail screen as the isCommentClick extra. Items of other types do
                        // nothing on click beyond the read check.
                        boolean isCommentClick;
                        if("addReply".equals(alarmNotiInfo.getAction())){
                            isCommentClick = true;
                        }else{
                            isCommentClick = false;
                        }
                        callGetTimelineAPI(alarmNotiInfo.getTargetId(), isCommentClick);
                    }
                }
            });

            // The divider is added after every row, including the last one.
            alarmBoxContainLayout.addView(alarmBoxItem);
            View strokeView = new View(getContext());
            // ImageUtil.getDPSize converts a height of 1 dp to pixels, so the divider is one
            // density-independent pixel tall at any screen density.
            strokeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtil.getDPSize(getContext(), 1)));
            strokeView.setBackgroundColor(getContext().getResources().getColor(R.color.inactive_gray));
            alarmBoxContainLayout.addView(strokeView);
        }
    }

    // ********************************************************************************
    // Check alarm box item API
    // ********************************************************************************
    private void callCheckAlarmItem(String item_Id, final ImageView bellImgView) {
        // Exceptions thrown while building or starting the call are caught and ignored. Network
        // failures reach onFailure instead.
        try {
            final CallingApiREST api = new CallingApiREST<>(getActivity());
            api.setCallAPI(api.getRestAPILogService().checkAlarmNoti(ContainEventsInfo.getInstance().getToken(getContext()), item_Id));
            api.setOnCallApiRestResultListener(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    api.dismissLoadingDialog();
                    // The screen may have been made anew before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only a 200 reply changes the icon. Any other code leaves it active and shows
                    // no message.
                    if (response.code() == 200) {
                        // ********************************************************************************
                        // Change bell icon to inactive color
                        // ********************************************************************************
                        bellImgView.setImageDrawable(ChangeEventTheme.getInstance().changeInactivedTabIconColor(getActivity(), R.drawable.alarm_box_bell_icon));
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    api.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    // A failed call shows a connection-error dialog and leaves the icon unchanged.
                    ContainEventsInfo.getInstance().showContainAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect)).show();
                }
            });
            api.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Only a 200 reply with a body rebuilds the list (an empty one empties it). Anything else
     * leaves the current rows as they are.
     */
    private void callGetAlarmBoxList() {
        // Runs when the view is created and again after a successful clear-all.
        try {
            final CallingApiREST api = new CallingApiREST<>(getActivity());
            api.setCallAPI(api.getRestAPILogService().getAlarmNotis(ContainEventsInfo.getInstance().getToken(getActivity())));
            api.setOnCallApiRestResultListener(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    api.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.code() == 200) {
                        ArrayList<AlarmNotiInfo> alarmBoxList = (ArrayList<AlarmNotiInfo>) response.body();
                        if (alarmBoxList != null) {
                            setAlarmBoxContain(alarmBoxList);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    api.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    ContainEventsInfo.getInstance().showContainAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect)).show();
                }
            });
            api.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server to clear every notification. The rows change only through the reload that
     * follows a 200 reply, so the list shows the server's state and not a local guess.
     */
    private void callAllClearAlarm() {
        try {
            final CallingApiREST api = new CallingApiREST<>(getActivity());
            api.setCallAPI(api.getRestAPILogService().allClearNoti(ContainEventsInfo.getInstance().getToken(getActivity())));
            api.setOnCallApiRestResultListener(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    api.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.code() == 200) {
                        // The reload is another full request, with its own loading dialog and the
                        // same 200 rule for rebuilding the rows.
                        callGetAlarmBoxList();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    api.dismissLoadingDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    ContainEventsInfo.getInstance().showContainAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect)).show();
                }
            });
            api.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches one timeline entry by id and acts on the status. 200 opens ActivityTimelineDetail
     * with the entry and the comment flag as extras. 404 shows a not-found message. Any other
     * code, or a failed call, shows the connection error.
     */
    private void callGetTimelineAPI(String targetId, final boolean isCommentClick) {
        final CallingApiREST api = new CallingApiREST<>(getContext());
        api.setCallAPI(api.getRestAPILogService().getTimeline(targetId, ContainEventsInfo.getInstance().getToken(getContext())));
        api.setOnCallApiRestResultListener(new Callback() {
            // ********************************************************************************
            // Result call rest api
            // ********************************************************************************
            @Override
            public void onResponse(Call call, Response response) {
                api.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                switch (response.code()) {
                    case 200:
                        // Intent.putExtra must match one of its overloads, so TimelineInfo has to
                        // be Serializable or Parcelable for this to compile.
                        TimelineInfo timelineInfo = (TimelineInfo) response.body();
                        Intent intent = new Intent(getActivity(), ActivityTimelineDetail.class);
                        intent.putExtra("timelineInfo", timelineInfo);
                        intent.putExtra("isCommentClick", isCommentClick);
                        getActivity().startActivity(intent);
                        break;
                    case 404:
                        ContainEventsInfo.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.timeline_detail_empty));
                        break;
                    default:
                        ContainEventsInfo.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                api.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                ContainEventsInfo.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.alert_server_connect));
            }
        });
        api.execute();
    }

}
