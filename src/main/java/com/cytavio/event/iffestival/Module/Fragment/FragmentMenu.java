package com.cytavio.event.iffestival.Module.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.sunzn.banner.library.Banner;
import com.sunzn.banner.library.OnBannerItemBindListener;
import com.sunzn.banner.library.OnBannerItemClickListener;
import com.cytavio.event.iffestival.Main.Activity.ActivityMain;
import com.cytavio.event.iffestival.Main.Model.ModuleInfo;
import com.cytavio.event.iffestival.Module.Model.ADPack;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.ADInfo;
import com.cytavio.event.iffestival.RestAPI.Model.AlarmNotiInfo;
import com.cytavio.event.iffestival.RestAPI.Model.UserProfileInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Menu screen that shows the profile summary, alarm count, module shortcuts taken from
 * ActivityMain, and a shuffled, auto-playing ad banner. Every color comes from the event theme.
 */
public class FragmentMenu extends Fragment {

    private ImageView menuMyProfileImgView;
    private TextView menuMyProfileNameView, menuMyProfileEmailView, menuAlarmTxtView;
    private View menuAlarmNotiImgView;
    private Banner bannerAdsView;

    /**
     * Holds the ad records in the same order as banners, one entry per banner, so that a banner
     * position also picks the matching ad id and link.
     */
    private ArrayList<ADInfo> adInfoList;
    private ArrayList<ADPack> banners;

    public FragmentMenu() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_menu, container, false);

        // All view setup needs the host to be ActivityMain, because the code casts to it for the
        // action bar and the submenu list.
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            LinearLayout menuLayout = view.findViewById(R.id.menuLayout);
            menuLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));

            ((ActivityMain) getActivity()).showActionBar(false);

            menuMyProfileImgView = view.findViewById(R.id.menuMyProfileImgView);
            menuMyProfileNameView = view.findViewById(R.id.menuMyProfileNameView);
            menuMyProfileNameView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            menuMyProfileEmailView = view.findViewById(R.id.menuMyProfileEmailView);
            menuMyProfileEmailView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

            view.findViewById(R.id.menuMyProfileLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while offline; when online, the menu is replaced in
                    // fragment_page.
                    if (ContainEventsInfo.getInstance().isOnline(getContext())) {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        FragmentProfile fragmentProfile = new FragmentProfile();
                        transaction.replace(R.id.fragment_page, fragmentProfile);
                        transaction.commit();
                    }
                }
            });

            ImageView menuAlarmIconImgView = view.findViewById(R.id.menuAlarmIconImgView);
            menuAlarmIconImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_alarm));
            menuAlarmTxtView = view.findViewById(R.id.menuAlarmTxtView);
            menuAlarmTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            ImageView menuMYQRIconImgView = view.findViewById(R.id.menuMYQRIconImgView);
            menuMYQRIconImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.menu_qr));
            TextView menuMyQRTxtView = view.findViewById(R.id.menuMyQRTxtView);
            menuMyQRTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));

            view.findViewById(R.id.menuAlarmLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContainEventsInfo.getInstance().isOnline(getContext())) {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        FragmentAlarmBox fragmentAlarmBox = new FragmentAlarmBox();
                        transaction.replace(R.id.fragment_page, fragmentAlarmBox);
                        transaction.commit();
                    }
                }
            });

            view.findViewById(R.id.menuMyQrLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 마이 큐알 - 기능 없음
                }
            });

            menuAlarmNotiImgView = view.findViewById(R.id.menuAlarmNotiImgView);
            ArrayList<ModuleInfo> moduleList = ((ActivityMain) getActivity()).getSubMenuFragmentList();
            LinearLayout menuSubMenuListLayout = view.findViewById(R.id.menuSubMenuListLayout);
            menuSubMenuListLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
            // Alpha ranges from 0 to 255, so 230 leaves the panel about 90% opaque (230/255 ≈
            // 0.90). The call only works because setBackgroundColor has just created the
            // background drawable.
            menuSubMenuListLayout.getBackground().setAlpha(230);
            setSubMenuView(menuSubMenuListLayout, moduleList);

            View menuPoweredLayout = view.findViewById(R.id.menuPoweredLayout);
            menuPoweredLayout.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
            menuPoweredLayout.getBackground().setAlpha(230);
            ImageView menuPoweredImgView = view.findViewById(R.id.menuPoweredImgView);
            menuPoweredImgView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));
            // An alpha of 77 gives about 30% opacity (77/255 ≈ 0.30) behind the powered icon.
            menuPoweredImgView.getBackground().setAlpha(77);
            menuPoweredImgView.setImageDrawable(ChangeEventTheme.getInstance().changeImageComplementaryColor(getActivity(), R.drawable.powered_icon));

            TextView menuChangeTxtView = view.findViewById(R.id.menuReturnEventTxtView);
            // The return-to-event text is both hidden and disabled, so it keeps its space but
            // cannot be tapped.
            menuChangeTxtView.setVisibility(View.INVISIBLE);
            menuChangeTxtView.setEnabled(false);

            bannerAdsView = view.findViewById(R.id.bannerAdsView);
            bannerAdsView.setOnBannerItemClickListener(new OnBannerItemClickListener() {
                @Override
                public void onClick(int position, Object pack) {
                    if (adInfoList != null && adInfoList.size() > 0) {
                        ADInfo info = adInfoList.get(position);
                        // The click is reported before the link opens, so it is counted even if
                        // leaving the app ends this fragment.
                        callCheckADClickedAPI(info.getId());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLink()));
                        startActivity(intent);
                    }
                }
            });
            bannerAdsView.setOnBannerItemBindListener(new OnBannerItemBindListener() {
                @Override
                public void onBind(int position, Object pack, AppCompatImageView view) {
                    // Both listeners are attached before the ad list arrives, so each does nothing
                    // until banners and adInfoList are filled.
                    if (banners != null && banners.size() > 0) {
                        RequestOptions options = new RequestOptions();
                        if (getActivity() != null) {
                            GlideApp
                                    .with(getActivity())
                                    .setDefaultRequestOptions(options)
                                    .load(banners.get(position).getUrl())
                                    .into(view);
                            // Exposure is reported every time a banner position is bound, not once
                            // per ad, and only while the fragment is attached to an activity.
                            callCheckADExposedAPI(adInfoList.get(position).getId());
                        }
                    }
                }
            });

            // Ads are requested only when enabled for the event; otherwise the banner is set to
            // GONE so it takes no space.
            if (ContainEventsInfo.getInstance().isEnableAD(getActivity())) {
                callGetADListAPI();
            } else {
                bannerAdsView.setVisibility(View.GONE);
            }
        }

        // This check runs whether or not the activity is ActivityMain. When offline, the profile
        // is filled from the values cached by the last successful user info call.
        if (ContainEventsInfo.getInstance().isOnline(getContext())) {
            callUserInfoAPI(); // 유저 정보 호출
            callGetAlarmCountAPI(); // 알림 수 호출
        } else {
            RequestOptions options = new RequestOptions();
            // If the cached URL fails to load, the theme-tinted default icon is shown instead,
            // cropped to a circle like the online path.
            options.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_big_icon));
            options.circleCrop();
            GlideApp
                    .with(getActivity())
                    .setDefaultRequestOptions(options)
                    .load(ContainEventsInfo.getInstance().getProfileUrl(getContext()))
                    .into(menuMyProfileImgView);
            menuMyProfileNameView.setText(ContainEventsInfo.getInstance().getProfileName(getContext()));
            menuMyProfileEmailView.setText(ContainEventsInfo.getInstance().getEmail(getContext()));
        }

        return view;
    }

    private void setSubMenuView(LinearLayout menuSubMenuListLayout, ArrayList<ModuleInfo> moduleList) {
        // Clears earlier rows so that calling this again does not duplicate menu items.
        menuSubMenuListLayout.removeAllViews();

        for (int i = 0; i < moduleList.size(); i++) {
            View menuItem = getLayoutInflater().inflate(R.layout.list_item_menu, null);
            // A final copy of i is needed because the anonymous listener can only capture
            // effectively final locals.
            final int position = i;
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = moduleList.get(position).getFragment();
                    // The "otherBrowser" argument picks between an external browser and an in-app
                    // fragment; a missing flag means in-app.
                    if (fragment.getArguments().getBoolean("otherBrowser", false)) {
                        String url = fragment.getArguments().getString("webUrl", "");
                        // An empty or missing "webUrl" makes the tap do nothing.
                        if (!"".equals(url)) {
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            // If no installed app can handle the URL, the exception is swallowed
                            // and the tap does nothing.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        ((ActivityMain) getActivity()).showActionBar(true);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_page, fragment);
                        transaction.commit();
                    }
                }
            });


            ImageView menuItemIconView = menuItem.findViewById(R.id.menuItemIconView);
            menuItemIconView.setImageDrawable(getMenuIcon(moduleList.get(i).getIcon()));
            TextView menuItemTxtView = menuItem.findViewById(R.id.menuItemTxtView);
            menuItemTxtView.setText(moduleList.get(i).getTitle());
            menuItemTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            menuSubMenuListLayout.addView(menuItem);
        }
    }

    /**
     * Maps a module icon key to a drawable tinted by the theme. Any unknown key falls back to the
     * home icon, and "map" and "gmap" share one drawable. The key must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    private Drawable getMenuIcon(String icon) {
        Drawable iconDrawable = null;
        switch (icon) {
            case "home": // 이벤트 홈
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_home);
                break;
            case "notice": // 공지
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_notice);
                break;
            case "timeline": // 타임라인
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_timeline);
                break;
            case "vod": // 비디오
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_video);
                break;
            case "photo": // 포토
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_photo);
                break;
            case "message": // 메시지
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_message);
                break;
            case "gallery": // 이벤트 갤러리
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_gallery);
                break;
            case "schedule": // 스케줄
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_schedule);
                break;
            case "participant": // 참가자
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_participant);
                break;
            case "artist": // 아티스트
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_artist);
                break;
            case "speaker": // 연사
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_speaker);
                break;
            case "ranking": // 랭킹
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_ranking);
                break;
            case "seat": // 좌석
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_seat);
                break;
            case "map": // 약도
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_gmap);
                break;
            case "survey": // 설문
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_survey);
                break;
            case "qr": // QR 태그
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_qr);
                break;
            case "gmap": // 구글 맵
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_gmap);
                break;
            case "exhibitor": // 전시회
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_exhibitor);
                break;
            case "luckydraw": // 경품 추첨
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_luckydraw);
                break;
            default:
                iconDrawable = ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.menu_icon_home);
                break;
        }
        return iconDrawable;
    }

    /**
     * Resets the stored event id and theme colors to empty strings rather than removing the keys.
     */
    private void initEventInfo() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("eventID", "");
        editor.putString("bgColor", "");
        editor.putString("mainColor", "");
        editor.putString("textColor", "");
        editor.putString("activeTabColor", "");
        editor.putString("inactiveTabColor", "");

        // commit writes synchronously and returns whether it succeeded, unlike apply.
        editor.commit();
    }

    // 유저 정보 호출
    private void callUserInfoAPI() {
        try {
            final CallingApiREST<UserProfileInfo> callingApiREST = new CallingApiREST(getActivity());
            callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getUserProfile(ContainEventsInfo.getInstance().getToken(getActivity())));
            // Runs in the background without a loading dialog; failures and exceptions are
            // ignored.
            callingApiREST.setNotUseLoadingDialog();
            callingApiREST.setOnCallApiRestResultListener(new Callback<UserProfileInfo>() {
                @Override
                public void onResponse(Call<UserProfileInfo> call, Response<UserProfileInfo> response) {
                    // The menu may have been left before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only a 200 response updates the view and the cached profile; errors and
                    // failures leave the cached values unchanged.
                    if (response.code() == 200) {
                        UserProfileInfo info = response.body();
                        // A null profile URL keeps the previously cached one, while the name is
                        // always overwritten.
                        if (info.getProfile() != null) {
                            ContainEventsInfo.getInstance().setProfileUrl(getContext(), info.getProfile());
                        }
                        ContainEventsInfo.getInstance().setProfileName(getContext(), info.getName());

                        RequestOptions options = new RequestOptions();
                        options.error(ChangeEventTheme.getInstance().changeImageColor(getActivity(), R.drawable.profile_big_icon));
                        options.circleCrop();
                        GlideApp
                                .with(getActivity())
                                .setDefaultRequestOptions(options)
                                .load(info.getProfile())
                                .into(menuMyProfileImgView);
                        menuMyProfileNameView.setText(info.getName());

                        String email = "";
                        // Only a value containing "@" counts as an email; anything else is
                        // displayed and cached as "", which replaces any earlier email.
                        if (info.getEmail() != null && !"".equals(info.getEmail()) && info.getEmail().contains("@")) {
                            email = info.getEmail();
                        }
                        menuMyProfileEmailView.setText(email);
                        ContainEventsInfo.getInstance().setEmail(getActivity(), email);
                    }
                }

                @Override
                public void onFailure(Call<UserProfileInfo> call, Throwable t) {
                }
            });
            callingApiREST.execute();
        } catch (Exception e) {
        }
    }

    // 알림 수 호출
    private void callGetAlarmCountAPI() {
        try {
            final CallingApiREST<ArrayList<AlarmNotiInfo>> callingApiREST = new CallingApiREST(getActivity());
            callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getAlarmNotis(ContainEventsInfo.getInstance().getToken(getActivity())));
            // Runs without a loading dialog; failures and exceptions are ignored.
            callingApiREST.setNotUseLoadingDialog();
            callingApiREST.setOnCallApiRestResultListener(new Callback<ArrayList<AlarmNotiInfo>>() {
                @Override
                public void onResponse(Call<ArrayList<AlarmNotiInfo>> call, Response<ArrayList<AlarmNotiInfo>> response) {
                    if (response.code() == 200) {
                        ArrayList<AlarmNotiInfo> notiList = response.body();
                        int count = 0;
                        for (int i = 0; i < notiList.size(); i++) {
                            // Counts only unchecked notifications; for example, 5 items with 2
                            // checked give 3.
                            if (!notiList.get(i).isChecked()) {
                                count++;
                            }
                        }
                        // The dot is only ever made visible here, never hidden, so with 0 it keeps
                        // the visibility the layout gave it.
                        if (count > 0) {
                            menuAlarmNotiImgView.setVisibility(View.VISIBLE);
                        }
                        // A count of 3 renders as two lines: "3" and "Notification".
                        menuAlarmTxtView.setText(count + "\nNotification");
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<AlarmNotiInfo>> call, Throwable t) {
                }
            });
            callingApiREST.execute();
        } catch (Exception e) {
        }
    }

    // 광고 리스트 호출 API
    private void callGetADListAPI() {
        final CallingApiREST<ArrayList<ADInfo>> callingApiREST = new CallingApiREST(getActivity());
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getADList(ContainEventsInfo.getInstance().getToken(getActivity())));
        callingApiREST.setOnCallApiRestResultListener(new Callback<ArrayList<ADInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<ADInfo>> call, Response<ArrayList<ADInfo>> response) {
                // This request keeps the loading dialog, unlike the other calls here, so both
                // callbacks must dismiss it.
                callingApiREST.dismissLoadingDialog();
                int responseCode = response.code();
                if (responseCode == 200) {
                    adInfoList = response.body();
                    // A null or empty list hides the banner entirely. A response code other than
                    // 200 leaves the banner as it was.
                    if (bannerAdsView != null && adInfoList != null && adInfoList.size() > 0) {
                        // 베너 배치 랜덤 처리
                        long seed = System.nanoTime();
                        // The shuffle happens in place on adInfoList before banners is built from
                        // it, so both lists share one order. The click and bind listeners index
                        // both lists with the same banner position, so any reordering must be
                        // applied to both or to neither.
                        Collections.shuffle(adInfoList, new Random(seed));
                        banners = new ArrayList<ADPack>();
                        for (ADInfo info : adInfoList) {
                            banners.add(new ADPack(info.getImage()));
                        }
                        bannerAdsView.setBannerData(banners);

                        if (adInfoList.size() > 0) {
                            bannerAdsView.setPlaying(true);
                        }

                    } else {
                        bannerAdsView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ADInfo>> call, Throwable t) {
                callingApiREST.dismissLoadingDialog();
            }
        });
        callingApiREST.execute();
    }

    // 노출 체크 API
    private void callCheckADExposedAPI(String adID) {
        final CallingApiREST<Void> callingApiREST = new CallingApiREST(getActivity());
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().checkADExposed(adID, ContainEventsInfo.getInstance().getToken(getActivity())));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        callingApiREST.execute();
    }

    // 클릭 체크 API
    private void callCheckADClickedAPI(String adID) {
        final CallingApiREST<Void> callingApiREST = new CallingApiREST(getActivity());
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().checkADClicked(adID, ContainEventsInfo.getInstance().getToken(getActivity())));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        callingApiREST.execute();
    }
}
