/*
 * Builds the profile menu screen and handles its rows: edit profile, password reset, user report,
 * seat input and logout. Every background, text and arrow colour is taken from ChangeEventTheme
 * when the view is built. The password row appears only for accounts not logged in through SNS,
 * and the seat row only when the stored "isSeat" flag is set. Logout signs out of the Facebook and
 * Kakao SDKs, blanks the stored session and theme preferences, and then returns to the intro
 * screen. Password requests go through CallingApiREST, and their callbacks show alerts on the host
 * activity.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.kakao.usermgmt.UserManagement;
import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Activity.ActivityReportUsers;
import com.cytavio.event.iffestival.Module.Activity.ActivitySetSeat;
import com.cytavio.event.iffestival.Module.Dialog.DialogInputPassword;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfile extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);

        // Color.parseColor throws IllegalArgumentException if the theme colour string is
        // malformed.
        layout.findViewById(R.id.profileLayout).setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));

        LinearLayout menuEditLayout = layout.findViewById(R.id.profileEditProfileLayout);
        menuEditLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
        // Alpha 230 of 255 leaves the menu background about 90% opaque. setBackgroundColor gives
        // this view its own ColorDrawable, so the alpha affects only this view.
        menuEditLayout.getBackground().setAlpha(230);
        menuEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
                // The cast throws ClassCastException unless the host is ActivityMain. The editor
                // fragment instance is supplied by that activity.
                fragTrans.replace(R.id.fragment_page, ((ActivityMain) getActivity()).getFragmentProfileEditor());
                fragTrans.commit();
            }
        });

        LinearLayout menuSettingLayout = layout.findViewById(R.id.profileSettingLayout);
        menuSettingLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
        menuSettingLayout.getBackground().setAlpha(230);

        TextView titlePrevText = layout.findViewById(R.id.profileTitleTxtView);
        titlePrevText.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

        ImageView editImg = layout.findViewById(R.id.profileEditProfileImgView);

        RequestOptions imgOption = new RequestOptions();
        imgOption.placeholder(R.drawable.profile_editor_placeholder_icon);
        // Only the error image is tinted with the theme colour; the placeholder keeps its own
        // colours.
        imgOption.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_editor_placeholder_icon));
        // 40dp is converted to pixels and used for both sides, so the avatar is decoded as a
        // square before the circle crop.
        imgOption.override(ImageUtil.getDPSize(getActivity(), 40), ImageUtil.getDPSize(getActivity(), 40));
        imgOption.circleCrop();
        GlideApp.with(getActivity()).setDefaultRequestOptions(imgOption).load(ContainEventsInfo.getInstance().getProfileUrl(getContext())).into(editImg);

        TextView nameText = layout.findViewById(R.id.profileEditProfileTxtView);
        nameText.setText(ContainEventsInfo.getInstance().getProfileName(getContext()));
        nameText.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
        ImageView arrowImg = layout.findViewById(R.id.profileEditProfileArrowView);
        arrowImg.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));

        View changePasswordLayout = layout.findViewById(R.id.profileChangePWLayout);
        // The password row is set up only for accounts not logged in through SNS; for SNS logins
        // the row is hidden.
        if (!ContainEventsInfo.getInstance().isSNSLogined(getActivity())) {
            changePasswordLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInputPassword dialog = new DialogInputPassword(getActivity());
                    dialog.setOnClickConfirmListener(new DialogInputPassword.OnClickConfirmListener() {
                        @Override
                        public void onClickConfirm(String email) {
                            // The reset request is sent for the account email held by
                            // ContainEventsInfo.
                            callFindPWAPI(ContainEventsInfo.getInstance().getEmail(getActivity()));
                        }
                    });
                    dialog.show();
                }
            });
            TextView changePasswordTxtView = layout.findViewById(R.id.profileChangePWTxtView);
            changePasswordTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

            ImageView changePasswordArrowView = layout.findViewById(R.id.profileChangePWArrowView);
            changePasswordArrowView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));
        } else {
            changePasswordLayout.setVisibility(View.GONE);

        }

        layout.findViewById(R.id.profileReportUserLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityReportUsers.class));
            }
        });

        View inputSeatView = layout.findViewById(R.id.profileInputSeatLayout);
        // When the flag is false, the seat row gets no click handler, and its visibility stays as
        // the layout defines it.
        if (isSeat()) {
            inputSeatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActivitySetSeat.class));
                }
            });
            inputSeatView.setVisibility(View.VISIBLE);
            TextView seatTxtView = layout.findViewById(R.id.profileInputSeatTxtView);
            seatTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

            ImageView seatArrowImgView = layout.findViewById(R.id.profileInputSeatArrowView);
            seatArrowImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));
        }

        View logoutView = layout.findViewById(R.id.profileLogoutLayout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored session data is cleared before the intro screen starts. finish then
                // removes this activity, so back does not return to it.
                logoutInitInfo();
                getActivity().startActivity(new Intent(getActivity(), ActivityIntro.class));
                getActivity().finish();
            }
        });

        ImageView profileUnderBarImg = layout.findViewById(R.id.profileUnderBarImgView);
        profileUnderBarImg.setImageDrawable(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_under_bar));

        // Sets the same theme text colour already applied to nameText above.
        nameText.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

        TextView reportUserTxtView = layout.findViewById(R.id.profileReportUserTxtView);
        TextView logoutTxtView = layout.findViewById(R.id.profileLogoutTxtView);
        ImageView reportUserArrowView = layout.findViewById(R.id.profileReportUserArrowView);
        ImageView logoutArrowView = layout.findViewById(R.id.profileLogoutArrowView);

        logoutTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
        reportUserTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
        reportUserArrowView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));
        logoutArrowView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_arrow));

        return layout;
    }

    private void logoutInitInfo() {
        // Facebook logout runs only when a Facebook access token is present.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // Kakao logout is requested with a null callback, so its outcome is not observed.
        UserManagement.requestLogout(null);

        SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Keys are overwritten with empty strings rather than removed, so later reads see ""
        // instead of their defaults.
        editor.putString("eventID", "");
        editor.putString("token", "");
        editor.putString("bgColor", "");
        editor.putString("mainColor", "");
        editor.putString("textColor", "");
        editor.putString("activeTabColor", "");
        editor.putString("inactiveTabColor", "");
        // The key is built from the event ID ContainEventsInfo reports at this point, before the
        // commit below blanks eventID.
        editor.putBoolean(ContainEventsInfo.getInstance().getEventID(getActivity()) + "_securedSuccess", false);
        // commit writes synchronously, so the cleared values are stored before the intro activity
        // starts.
        editor.commit();
    }

    private boolean isSeat() {
        SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);

        // Defaults to false when the flag has never been written.
        return pref.getBoolean("isSeat", false);
    }

    private void callChangePWAPI(String oldPassword, String newPassword) {
        final CallingApiREST callApi = new CallingApiREST<>(getActivity());

        callApi.setCallAPI(CallingApiREST.getRestAPILogService().changePassword(oldPassword, newPassword));
        callApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                callApi.dismissLoadingDialog();

                // Only 200 is handled; any other status just closes the loading dialog.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:
                        if (!getActivity().isFinishing()) {
                            DialogContainAlert alertDialog = new DialogContainAlert(getActivity());
                            if (alertDialog != null) {
                                alertDialog.setContents(getResources().getString(R.string.change_password_success));
                                alertDialog.setConfirmText(getResources().getString(R.string.confirm));
                                alertDialog.show();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callApi.dismissLoadingDialog();
                // showContainAlertDialog returns the dialog, and show must be called on it for
                // anything to appear.
                ContainEventsInfo.getInstance().showContainAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect)).show();
            }
        });

        callApi.execute();
    }

    private void callFindPWAPI(String email) {
        final CallingApiREST callApi = new CallingApiREST<>(getActivity());

        callApi.setCallAPI(CallingApiREST.getRestAPILogService().findPassword(email));
        callApi.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                callApi.dismissLoadingDialog();

                // Only 200 shows a confirmation; other statuses just close the loading dialog with
                // no message.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:
                        // The screen may have been left (or made anew) before the answer came.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            DialogContainAlert alertDialog = new DialogContainAlert(getActivity());
                            if (alertDialog != null) {
                                alertDialog.setContents(getResources().getString(R.string.forgot_pw_success));
                                alertDialog.setConfirmText(getResources().getString(R.string.confirm));
                                alertDialog.show();
                            }
                        }
                        break;
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callApi.dismissLoadingDialog();
                // If the fragment is detached there is no activity to show the alert on, so
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                DialogContainAlert alertDialog = ContainEventsInfo.getInstance().showContainAlertDialog(getActivity(), getResources().getString(R.string.alert_server_connect));
                // showContainAlertDialog returns the dialog unshown; it appears only if a dialog
                // came back.
                if (alertDialog != null) {
                    alertDialog.show();
                }
            }
        });

        callApi.execute();
    }

}
