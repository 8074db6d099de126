/*
 * Shows the detail screen for one gallery photo: it fetches the photo's GalleryInfo by the
 * "photoId" extra and, on each successful response, stores the info, its like list and its comment
 * list in fields and rebuilds the screen from them. setGalleryImageLayout binds the zoomable
 * image, the linked description, a relative upload time, the like icon, the comment input and a
 * bottom menu with a save action. setCommentLayout then recreates every comment row with its own
 * relative time and, for the signed-in user's comments, a delete button. Like, comment and delete
 * each send one request and, on status 200, run the same fetch again, so the shown state is
 * refreshed from the server's reply. The isCommentView flag links a sent comment, or the
 * isCommentClick extra, to one scroll to the bottom after the next rebuild, and saving runs in an
 * AsyncTask that downloads the image URL into a DCIM file behind a non-cancelable progress dialog.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Dialog.DialogMoreList;
import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.CommentsInfo;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryInfo;
import com.cytavio.event.iffestival.RestAPI.Model.LikeUserInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;
import com.cytavio.event.iffestival.Util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//갤러리 상세 액티비티
public class ActivityGalleryImage extends ActivityBase {
    /**
     * Assigned only in the fetch callback, replacing the previous object each time; every click
     * handler that reads it is attached by setGalleryImageLayout, which runs after that
     * assignment.
     */
    private GalleryInfo galleryInfo; // 갤러리 정보
    private TextView galleryDetailLikeTxtView; // 좋아요 버튼
    private LinearLayout galleryDetailCommentLayout; // 댓글 리스트
    /**
     * Rebuilt with a fresh single-item list on every successful fetch; the save task dismisses
     * whichever instance the field holds when it finishes.
     */
    private DialogMoreList dialogMoreList; // 더보기 리스트 (이미지 저장 버튼)
    private ScrollView galleryDetailScrollView; // 스크롤뷰
    /**
     * Both lists are taken from the fetched GalleryInfo on every 200 response and feed the count
     * labels, the comment rows and the likes screen.
     */
    private ArrayList<CommentsInfo> commentsInfo; // 댓글 리스트 정보
    private ArrayList<LikeUserInfo> likesInfo; // 좋아요 리스트 정보
    /**
     * Set by a successful comment send or by the isCommentClick extra; setCommentLayout scrolls to
     * the bottom when it is true and then clears it, so one flag set yields one scroll.
     */
    private boolean isCommentView; // 댓글 표시여부

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);

        // Inherited field from ActivityBase, set to ACTIVITY_POPUP before the first fetch is
        // started.
        activity_type = ACTIVITY_POPUP;

        Intent intent = getIntent();
        // The id is passed unchanged to the fetch; no gallery content is bound to the views until
        // that request returns 200.
        String galleryId = intent.getStringExtra("photoId");

        // The back button is wired before the fetch, so closing works even if the fetch never
        // succeeds.
        findViewById(R.id.backBtnImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //갤러리 상세 정보 요청
        callGetGalleryInfoAPI(galleryId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Only the file read/write request code is handled here; any other code gets just the
            // base class handling.
            case ContainEventsInfo.FILE_RW_PERMISSION_REQUEST:
                // Anything but PERMISSION_DENIED starts the save.
                // This handler reads galleryInfo, so it relies on the first fetch having finished.
                if(grantResults[0] != PackageManager.PERMISSION_DENIED){
                    // The URL is wrapped in a String array, which AsyncTask.execute receives as
                    // its Object[] varargs array, so doInBackground can cast it back to String[].
                    ImageSaveAsyncTask imageSaveAsyncTask = new ImageSaveAsyncTask();
                    imageSaveAsyncTask.execute(new String[]{galleryInfo.getImageUrl()});
                }
                break;
        }
    }

    //갤러리 이미지 레이아웃 구성
    private void setGalleryImageLayout(){

        //더보기 리스트 구성
        final ArrayList<TimelineMoreItemInfo> menuItems = new ArrayList<>();
        // One menu entry of type 0 is built; onClickItem maps the tapped position back to this
        // list and switches on the item's type, so type 0 is the save action.
        TimelineMoreItemInfo timelineMoreItemInfo = new TimelineMoreItemInfo();
        timelineMoreItemInfo.setTitle(getResources().getString(R.string.timeline_detail_more_save));
        timelineMoreItemInfo.setType(0);
        menuItems.add(timelineMoreItemInfo);

        // A new dialog is created on each call, and this method runs after every successful fetch,
        // so the more button shows the instance built from the newest fetch.
        dialogMoreList = new DialogMoreList(ActivityGalleryImage.this);
        // Gravity BOTTOM anchors the dialog's window to the bottom edge of the screen.
        dialogMoreList.getWindow().setGravity(Gravity.BOTTOM);
        dialogMoreList.setList(menuItems);
        dialogMoreList.setOnClickItemListener(new DialogMoreList.OnClickItemListener() {
            @Override
            public void onClickItem(int position) {
                switch (menuItems.get(position).getType()){
                    case 0:
                        //이미지 저장
                        if (ContainEventsInfo.getInstance().isFileRWPermission(ActivityGalleryImage.this)) {
                            ImageSaveAsyncTask imageManager = new ImageSaveAsyncTask();
                            imageManager.execute(new String[]{galleryInfo.getImageUrl()});
                        }
                        break;
                }
            }
        });

        //더보기 버튼 구성
        ImageView galleryDetailMoreImgView = findViewById(R.id.galleryDetailMoreImgView);
        // The more icon is recoloured through ChangeEventTheme before it is shown.
        galleryDetailMoreImgView.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(this, R.drawable.more_icon));
        galleryDetailMoreImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMoreList.show();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Both the width and the height take the display width (size.x), so the image is requested
        // as a square; on a 1080-pixel-wide screen the override is 1080 x 1080.
        int width = size.x;
        int height = size.x;

        //갤러리 이미지 구성
        PhotoView photoView = findViewById(R.id.galleryDetailPhotoImgView);

        // The same placeholder drawable is used while loading and on a load error, and override
        // makes Glide size the decoded image to the square computed above.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.profile_place_holder_white);
        options.error(R.drawable.profile_place_holder_white);
        options.override(width, height);

        // setDefaultRequestOptions applies these options to this load; the PhotoView target lets
        // the user zoom the loaded image.
        GlideApp.with(this).setDefaultRequestOptions(options).load(galleryInfo.getImageUrl()).into(photoView);

        //이미지 설명 구성_
        TextView galleryDetailDescTxtView = findViewById(R.id.galleryDetailDescTxtView);
        // The description goes through the two StringUtil helpers, URL conversion first and
        // line-feed replacement second, and the result is parsed by Html.fromHtml into styled text
        // with link spans.
        galleryDetailDescTxtView.setText(Html.fromHtml(StringUtil.replaceLineFeedWithHtml(StringUtil.changeUrlTextToHyperlink(ActivityGalleryImage.this, galleryInfo.getDescription()))));
        galleryDetailDescTxtView.setClickable(true);
        // LinkMovementMethod is what makes the link spans respond to taps; without it the links
        // would render but not open.
        galleryDetailDescTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        galleryDetailDescTxtView.setLinkTextColor(Color.BLUE);

        //이미지 업로드 시간 구성
        TextView galleryDetailCreateDateTxtView = findViewById(R.id.galleryDetailCreateDateTxtView);
        // Stays empty if anything in the try block throws, for example on an unparseable or null
        // createDt, so the label is then blank.
        String uploadDate = "";

        try {
            String dateTimeRFC = galleryInfo.getCreateDt();
            // The server timestamp is read as UTC: the trailing Z is matched as a literal and the
            // formatter's zone is set to the Greenwich (GMT) zone.
            TimeZone tz = TimeZone.getTimeZone("Greenwich");
            SimpleDateFormat rfcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            rfcDateFormat.setTimeZone(tz);
            Date regDate = rfcDateFormat.parse(dateTimeRFC);
            // The current instant is formatted and parsed back with the same formatter, keeping
            // milliseconds, so currentDt is the same instant as new Date() and the difference
            // below is plain elapsed milliseconds.
            String currentDtLocal = rfcDateFormat.format(new Date());
            Date currentDt = rfcDateFormat.parse(currentDtLocal);

            // Each division step truncates, and the chain divides by 3,600,000 overall to give
            // whole hours. Example: 90 minutes elapsed is 5,400,000 ms, giving 90,000, then 1,500,
            // then 1, so the label is 1 hour, or "a hour ago" under EN_US.
            long time = (((((currentDt.getTime() - regDate.getTime()) / 60) / 60) / 1000));
            // Zero whole hours means less than an hour has passed, which goes to the minute branch
            // at the end.
            if(time != 0) {
                // Counts from 1 to 24 are shown in hours, so exactly 24 hours still reads as hours
                // rather than as one day.
                if(time < 25) {
                    uploadDate = String.valueOf(time) + getResources().getString(R.string.timeline_time_before_hour);
                    if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                        if (time == 1) {
                            uploadDate = "a hour ago";
                        }
                    }
                } else {
                    // The same difference divided by 86,400,000 gives whole days; 30 hours elapsed
                    // (108,000,000 ms) gives 1, labelled as one day.
                    long day = ((((((currentDt.getTime() - regDate.getTime()) / 24) / 60) / 60) / 1000));
                    // Days 1 to 7 are shown in days; from the eighth day on the label moves to
                    // weeks.
                    if(day < 8) {
                        uploadDate = String.valueOf(day) + getResources().getString(R.string.timeline_time_before_date);
                        if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                            if (day == 1) {
                                uploadDate = "a day ago";
                            }
                        }
                    }else {
                         // The hour variable is reused for whole weeks, the difference over
                         // 604,800,000 ms; 10 days elapsed is 864,000,000 ms, which truncates to 1
                         // week.
                         time = ((((((currentDt.getTime() - regDate.getTime()) / 7) / 24) / 60) / 60)/1000);
                        // Weeks 1 to 4 are labelled in weeks; 5 or more goes on to the month step.
                        if (time < 5) {
                            uploadDate = String.valueOf(time) + getResources().getString(R.string.timeline_time_before_week);
                            if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                                if (time == 1) {
                                    uploadDate = "a week ago";
                                }
                            }
                        } else {
                            // A month here is four weeks, 28 days; 40 days elapsed (3,456,000,000
                            // ms) gives 1 month, while the week step for the same span gives 5,
                            // which is why it reached this branch.
                            time = (((((((currentDt.getTime() - regDate.getTime()) / 4) / 7) / 24) / 60) / 60)/1000);
                            // Logs the raw difference and the month count at error level on every
                            // pass through this branch.
                            Log.e("adfadsf", (currentDt.getTime() - regDate.getTime()) + "   " + (((((((currentDt.getTime() - regDate.getTime()) / 4) / 7) / 24) / 60) / 60)/1000) + "\n");
                            // From 13 of these 28-day months (364 days) upward, the relative label
                            // gives way to the calendar date of the upload.
                            if (time >= 13) {
                                // Calendar.getInstance uses the device's default zone, so the
                                // month, day and weekday come from the upload instant in local
                                // time, not in UTC.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(regDate);
                                String dayOfWeek = "";
                                // Maps the weekday constant to a localized string resource;
                                // dayOfWeek stays empty only if the value matches none of the
                                // seven cases.
                                switch (cal.get(Calendar.DAY_OF_WEEK)){
                                    case Calendar.SUNDAY:
                                        dayOfWeek = getResources().getString(R.string.sun);
                                        break;
                                    case Calendar.MONDAY:
                                        dayOfWeek = getResources().getString(R.string.mon);
                                        break;
                                    case Calendar.TUESDAY:
                                        dayOfWeek = getResources().getString(R.string.tue);
                                        break;
                                    case Calendar.WEDNESDAY:
                                        dayOfWeek = getResources().getString(R.string.wed);
                                        break;
                                    case Calendar.THURSDAY:
                                        dayOfWeek = getResources().getString(R.string.thu);
                                        break;
                                    case Calendar.FRIDAY:
                                        dayOfWeek = getResources().getString(R.string.fri);
                                        break;
                                    case Calendar.SATURDAY:
                                        dayOfWeek = getResources().getString(R.string.sat);
                                        break;
                                }
                                // Calendar.MONTH is zero based, hence the +1; the result joins
                                // month, day and weekday with localized suffix strings and carries
                                // no year.
                                uploadDate = (cal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.monthString) + " "
                                        + cal.get(Calendar.DATE) + getResources().getString(R.string.dateString) + " "
                                        +dayOfWeek + getResources().getString(R.string.dayString);
                            } else {
                                // Month counts from 1 to 12 land here with the localized month
                                // suffix.
                                uploadDate = String.valueOf(time) + getResources().getString(R.string.timeline_time_before_month);
                                if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                                    if (time == 1) {
                                        uploadDate = "a month ago";
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                // Under an hour the label switches to whole minutes, the difference over 60,000
                // ms, so 59 minutes 59 seconds still reads 59.
                time = (((currentDt.getTime() - regDate.getTime()) / 60) / 1000);
                uploadDate = String.valueOf(time) + getResources().getString(R.string.timeline_time_before_min);
                if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                    // Under a minute the count is 0, and EN_US then gets "0 minute ago" in place
                    // of the localized suffix.
                    if (time == 0) {
                        uploadDate = time + " minute ago";
                    } else if (time == 1) {
                        uploadDate = "a minute ago";
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        galleryDetailCreateDateTxtView.setText(uploadDate);

        //좋아요 버튼 구성
        galleryDetailLikeTxtView = findViewById(R.id.galleryDetailLikeTxtView);
        // Each tap sends a like request; the icon does not change here but after the refetch that
        // follows a 200 response.
        galleryDetailLikeTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLikeUnlikeGalleryAPI(galleryInfo.get_id()); // 좋아요-해제 요청
            }
        });

        // The icon reflects the server's isLike flag from the latest fetch, filled when liked and
        // empty otherwise.
        if(galleryInfo.isLike()){
            galleryDetailLikeTxtView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.timeline_like_icon), null, null, null);
        }else{
            galleryDetailLikeTxtView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.timeline_like_empty_icon), null, null, null);
        }

        //댓글 버튼 구성
        galleryDetailCommentLayout = findViewById(R.id.galleryDetailCommentLayout);
        final EditText commentEditText = findViewById(R.id.galleryDetailCommentEditView);
        final TextView okButton = findViewById(R.id.galleryDetailOkBtnTxtView);

        //댓글 전송 버튼
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared, and it is sent trimmed, so
                // surrounding whitespace never reaches the server.
                String comment = commentEditText.getText().toString();

                // Clearing the field fires afterTextChanged with an empty string, which disables
                // and greys the button again.
                commentEditText.setText("");

                // hideKeyboard takes the window token from the currently focused view, so it
                // relies on a view still holding focus at this point.
                hideKeyboard();
                //댓글 전송 요청
                callSendCommentAPI(galleryInfo.get_id(), comment.trim());

                // Redraws the rows from the current commentsInfo right away; the new comment
                // appears only after the send returns 200 and the refetch rebuilds the list.
                setCommentLayout();
            }
        });

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button and turns it red, including whitespace
                // alone; an empty field disables it and turns it grey.
                if (!"".equals(s.toString())) {
                    okButton.setEnabled(true);
                    okButton.setTextColor(getResources().getColor(R.color.inactive_red));
                } else {
                    okButton.setEnabled(false);
                    okButton.setTextColor(getResources().getColor(R.color.inactive_gray));
                }
            }
        });

        //기본값 구성
        galleryDetailScrollView = findViewById(R.id.galleryDetailScrollView);
        // Because the extra stays on the intent, opening with isCommentClick true makes every
        // later refetch scroll to the bottom as well.
        Intent intent = getIntent();
        // This method runs after every successful fetch, so the extra is added to, and does not
        // replace, the flag a sent comment set before setCommentLayout reads it.
        isCommentView = isCommentView || intent.getBooleanExtra("isCommentClick", false);
    }

    //댓글 리스트 레이아웃 구성
    private void setCommentLayout(){

        // Removing the old rows first keeps a rebuild after each refetch from stacking the new
        // rows under the old ones.
        if(galleryDetailCommentLayout.getChildCount() > 0){
            galleryDetailCommentLayout.removeAllViews();
        }

        //좋아요 리스트 버튼
        TextView galleryDetailLikeCountTxtView = findViewById(R.id.galleryDetailLikeCountTxtView);
        // The label joins the like string, two spaces, the count and the amount suffix; with 3
        // likes it reads like string + "  3" + suffix.
        galleryDetailLikeCountTxtView.setText(getResources().getString(R.string.like) + "  " + likesInfo.size() + getResources().getString(R.string.amount));
        galleryDetailLikeCountTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likes screen receives the list held in likesInfo at the moment of the tap.
                Intent intent = new Intent(ActivityGalleryImage.this, ActivityLikes.class);
                intent.putExtra("likes", likesInfo);
                startActivity(intent);
            }
        });

        //댓글 정보 표시
        TextView galleryDetailCommentCountTxtView = findViewById(R.id.galleryDetailCommentCountTxtView);
        galleryDetailCommentCountTxtView.setText(getResources().getString(R.string.comment) + "  " + commentsInfo.size() + getResources().getString(R.string.amount));

        //모든 댓글 구성
        for(int i = 0; i < commentsInfo.size(); i++){
            CommentsInfo item = commentsInfo.get(i);

            LinearLayout commentLinearLayout = new LinearLayout(ActivityGalleryImage.this);
            LinearLayout.LayoutParams commentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // getDPSize converts 5 dp to pixels so the spacing matches across screen densities.
            commentLinearLayoutParams.topMargin = getDPSize(5);
            commentLinearLayoutParams.bottomMargin = getDPSize(5);
            commentLinearLayout.setLayoutParams(commentLinearLayoutParams);
            commentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            commentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView commentProfileImgView = new ImageView(ActivityGalleryImage.this);
            RelativeLayout.LayoutParams commentProfileImgViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            commentProfileImgViewParams.leftMargin = getDPSize(10);
            commentProfileImgViewParams.rightMargin = getDPSize(10);
            commentProfileImgView.setLayoutParams(commentProfileImgViewParams);

            //프로필 이미지 구성_서버에서 받아온 URL 적용
            RequestOptions options;
            // If setting up the error drawable or starting the load throws, the catch block loads
            // the recoloured profile icon itself with the same 40 dp circular crop.
            try {
                options = new RequestOptions();
                options.error(ChangeEventTheme.getInstance().changeImageColor(ActivityGalleryImage.this, R.drawable.profile_icon));
                // The avatar is sized to a 40 dp square, converted by ImageUtil, and circleCrop
                // makes it round.
                options.override(ImageUtil.getDPSize(ActivityGalleryImage.this, 40), ImageUtil.getDPSize(ActivityGalleryImage.this, 40));
                options.circleCrop();

                GlideApp.with(ActivityGalleryImage.this).setDefaultRequestOptions(options).load(item.getProfile()).into(commentProfileImgView);
            } catch (Exception e) {
                options = new RequestOptions();
                options.override(ImageUtil.getDPSize(ActivityGalleryImage.this, 40), ImageUtil.getDPSize(ActivityGalleryImage.this, 40));
                options.circleCrop();

                GlideApp.with(ActivityGalleryImage.this).setDefaultRequestOptions(options).load(ChangeEventTheme.getInstance().changeImageColor(ActivityGalleryImage.this, R.drawable.profile_icon)).into(commentProfileImgView);
            }

            commentLinearLayout.addView(commentProfileImgView);

            LinearLayout commentTxtLinearLayout = new LinearLayout(ActivityGalleryImage.this);
            // Width 0 with weight 1 lets the text column take all horizontal space left after the
            // image and the date column.
            LinearLayout.LayoutParams commentTxtLinearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentTxtLinearLayoutParams.weight = 1;
            commentTxtLinearLayout.setLayoutParams(commentTxtLinearLayoutParams);
            commentTxtLinearLayout.setOrientation(LinearLayout.VERTICAL);
            commentTxtLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView commentNameTxtView = new TextView(ActivityGalleryImage.this);
            LinearLayout.LayoutParams commentNameTxtViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentNameTxtView.setLayoutParams(commentNameTxtViewParams);
            commentNameTxtView.setTextColor(getResources().getColor(R.color.black));
            commentNameTxtView.setText(item.getName());
            commentNameTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentNameTxtView.setTypeface(commentNameTxtView.getTypeface(), Typeface.BOLD);

            commentTxtLinearLayout.addView(commentNameTxtView);

            TextView commentContentTxtView = new TextView(ActivityGalleryImage.this);
            LinearLayout.LayoutParams commentContentTxtViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            commentContentTxtView.setLayoutParams(commentContentTxtViewParams);
            commentContentTxtView.setTextColor(getResources().getColor(R.color.black));
            commentContentTxtView.setText(item.getContent());
            commentContentTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            commentTxtLinearLayout.addView(commentContentTxtView);

            commentLinearLayout.addView(commentTxtLinearLayout);

            LinearLayout commentDateLinearLayout = new LinearLayout(ActivityGalleryImage.this);
            LinearLayout.LayoutParams commentDateLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentDateLinearLayout.setLayoutParams(commentDateLinearLayoutParams);
            commentDateLinearLayout.setOrientation(LinearLayout.VERTICAL);
            commentDateLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            // Only rows whose userId equals the ID returned by getUserID get a delete button.
            if(ContainEventsInfo.getInstance().getUserID(ActivityGalleryImage.this).equals(commentsInfo.get(i).getUserId())) {
                //자신 댓글 삭제 버튼
                TextView commentDeleteTxtView = new TextView(ActivityGalleryImage.this);
                LinearLayout.LayoutParams commentDeleteTxtViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                commentDeleteTxtViewParams.rightMargin = getDPSize(10);
                commentDeleteTxtView.setLayoutParams(commentDeleteTxtViewParams);
                commentDeleteTxtView.setTextColor(getResources().getColor(R.color.inactive_red));
                commentDeleteTxtView.setText(getResources().getString(R.string.delete));
                commentDeleteTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                // The loop index is copied into a final local so the listener can capture it; it
                // is looked up in commentsInfo at click time, which matches the row because each
                // successful fetch replaces the list and then rebuilds all rows.
                final int position = i;
                commentDeleteTxtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //댓글 삭제 요청
                        callDeleteCommentAPI(galleryInfo.get_id(), commentsInfo.get(position).get_id());
                    }
                });

                commentDateLinearLayout.addView(commentDeleteTxtView);
            }

            //댓글 시간
            TextView commentDateTxtView = new TextView(ActivityGalleryImage.this);
            LinearLayout.LayoutParams commentDateTxtViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentDateTxtViewParams.rightMargin = getDPSize(10);

            commentDateTxtView.setLayoutParams(commentDateTxtViewParams);
            commentDateTxtView.setTextColor(getResources().getColor(R.color.active_gray));
            commentDateTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            String commentDate = "";

            // Same relative-time rules as the upload label, except that the calendar-date form
            // starts at 12 of these 28-day months (336 days) instead of 13.
            try {
                String dateTimeRFC = commentsInfo.get(i).getCreateDt();
                TimeZone tz = TimeZone.getTimeZone("Greenwich");
                SimpleDateFormat rfcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                rfcDateFormat.setTimeZone(tz);
                Date regDate = rfcDateFormat.parse(dateTimeRFC);
                String currentDtLocal = rfcDateFormat.format(new Date());
                Date currentDt = rfcDateFormat.parse(currentDtLocal);

                long time = (((((currentDt.getTime() - regDate.getTime()) / 60) / 60) / 1000));
                if(time != 0) {
                    if(time < 25) {
                        commentDate = String.valueOf(time) + getResources().getString(R.string.timeline_time_before_hour);
                        if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                            if (time == 1) {
                                commentDate = "a hour ago";
                            }
                        }
                    } else {
                        long day = ((((((currentDt.getTime() - regDate.getTime()) / 24) / 60) / 60) / 1000));
                        if(day < 8) {
                            commentDate = String.valueOf(day) + getResources().getString(R.string.timeline_time_before_date);
                            if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                                if (day == 1) {
                                    commentDate = "a day ago";
                                }
                            }
                        }else {
                            long week = ((((((currentDt.getTime() - regDate.getTime()) / 7) / 24) / 60) / 60)/1000);
                            if (week < 5) {
                                commentDate = String.valueOf(week) + getResources().getString(R.string.timeline_time_before_week);
                                if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                                    if (week == 1) {
                                        commentDate = "a week ago";
                                    }
                                }
                            } else {
                                // Counts 28-day periods: 400 days elapsed gives 14, which is 12 or
                                // more, so the row shows the calendar date instead of a month
                                // count.
                                long month = (((((((currentDt.getTime() - regDate.getTime()) / 4) / 7) / 24) / 60) / 60)/1000);
                                if (month >= 12) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(regDate);
                                    String dayOfWeek = "";
                                    switch (cal.get(Calendar.DAY_OF_WEEK)){
                                        case Calendar.SUNDAY:
                                            dayOfWeek = getResources().getString(R.string.sun);
                                            break;
                                        case Calendar.MONDAY:
                                            dayOfWeek = getResources().getString(R.string.mon);
                                            break;
                                        case Calendar.TUESDAY:
                                            dayOfWeek = getResources().getString(R.string.tue);
                                            break;
                                        case Calendar.WEDNESDAY:
                                            dayOfWeek = getResources().getString(R.string.wed);
                                            break;
                                        case Calendar.THURSDAY:
                                            dayOfWeek = getResources().getString(R.string.thu);
                                            break;
                                        case Calendar.FRIDAY:
                                            dayOfWeek = getResources().getString(R.string.fri);
                                            break;
                                        case Calendar.SATURDAY:
                                            dayOfWeek = getResources().getString(R.string.sat);
                                            break;
                                    }
                                    commentDate = (cal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.monthString) + " "
                                            + cal.get(Calendar.DATE) + getResources().getString(R.string.dateString) + " "
                                            + dayOfWeek + getResources().getString(R.string.dayString);
                                } else {
                                    commentDate = String.valueOf(month) + getResources().getString(R.string.timeline_time_before_month);
                                    if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                                        if (month == 1) {
                                            commentDate = "a month ago";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // Under an hour the comment time is whole minutes, the difference over 60,000
                    // ms.
                    long min = (((currentDt.getTime() - regDate.getTime()) / 60) / 1000);
                    commentDate = String.valueOf(min) + getResources().getString(R.string.timeline_time_before_min);
                    if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityGalleryImage.this))) {
                        if (min == 0) {
                            commentDate = min + " minute ago";
                        } else if (min == 1) {
                            commentDate = "a minute ago";
                        }
                    }
                }
            }catch (Exception e){
                // A parse failure only prints the stack trace; the row is still added, with an
                // empty time label.
                e.printStackTrace();
            }

            commentDateTxtView.setText(commentDate);
            commentDateLinearLayout.addView(commentDateTxtView);

            commentLinearLayout.addView(commentDateLinearLayout);

            // Rows are appended to the layout in list order, so the last comment in commentsInfo
            // ends up at the bottom.
            galleryDetailCommentLayout.addView(commentLinearLayout);
        }

        if(isCommentView) {
            // post defers the scroll until after the new rows are laid out; scrolling at once
            // would use the old content height and stop short.
            galleryDetailScrollView.post(new Runnable() {
                @Override
                public void run() {
                    galleryDetailScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        // Cleared after every rebuild whether or not a scroll happened, so only the rebuild
        // following a flag set scrolls.
        isCommentView = false;
    }

    //갤러리 상세 정보 요청 API 호출
    private void callGetGalleryInfoAPI(String galleryId){
        // Each request in this class sends the token from ContainEventsInfo and calls
        // setNotUseLoadingDialog before execute.
        CallingApiREST callingApiREST = new CallingApiREST<GalleryInfo>(ActivityGalleryImage.this);
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getGalleryInfo(galleryId, ContainEventsInfo.getInstance().getToken(ActivityGalleryImage.this)));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 counts as success; any other code, and any failure reported to
                // onFailure, shows the same server alert and leaves the current fields and layout
                // as they were.
                if(response.code() == 200){
                    GalleryInfo galleryInfo = (GalleryInfo) response.body();

                    // The fields are assigned before the layout methods run because both read
                    // them; setGalleryImageLayout must also run before setCommentLayout, since it
                    // assigns galleryDetailCommentLayout, galleryDetailScrollView and
                    // isCommentView, which setCommentLayout uses.
                    ActivityGalleryImage.this.galleryInfo = galleryInfo;
                    likesInfo = galleryInfo.getLikes();
                    commentsInfo = galleryInfo.getComments();

                    //갤러리 이미지 레이아웃 구성
                    setGalleryImageLayout();

                    //댓글 레이아웃 구성
                    setCommentLayout();
                }else{
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApiREST.execute();
    }

    //갤러리 상세 좋아요-해제 요청 API 호출
    private void callLikeUnlikeGalleryAPI(final String galleryId){
        // The same request is sent whether or not the photo is currently liked; the new state is
        // read from the refetch after a 200, which is why galleryId is final for the callback.
        CallingApiREST callingApiREST = new CallingApiREST<Void>(ActivityGalleryImage.this);
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().likeUnlikeGallery(galleryId, ContainEventsInfo.getInstance().getToken(ActivityGalleryImage.this)));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200){
                    //좋아요-해제 요청하면 갤러리 상세 정보 다시 불러옴
                    callGetGalleryInfoAPI(galleryId);
                }else{
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApiREST.execute();
    }

    //댓글 쓰기 요청 API 호출
    private void callSendCommentAPI(final String galleryId, String content){
        CallingApiREST callingApiREST = new CallingApiREST<Void>(ActivityGalleryImage.this);
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().sendGalleryComment(ContainEventsInfo.getInstance().getToken(ActivityGalleryImage.this), galleryId, content));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200){
                    // Set before the refetch so that, when it succeeds, setCommentLayout scrolls
                    // to the bottom of the rebuilt list.
                    isCommentView = true;

                    //댓글 작성 성공하면 갤러리 상세 정보 다시 불러옴
                    callGetGalleryInfoAPI(galleryId);
                }else{
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApiREST.execute();
    }

    //댓글 삭제 요청 API 호출
    private void callDeleteCommentAPI(final String galleryId, String commentId){
        CallingApiREST callingApiREST = new CallingApiREST<Void>(ActivityGalleryImage.this);
        // A 200 triggers a full refetch, which rebuilds every row from the server's current list.
        callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().deleteGalleryComment(commentId, galleryId, ContainEventsInfo.getInstance().getToken(ActivityGalleryImage.this)));
        callingApiREST.setNotUseLoadingDialog();
        callingApiREST.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200){
                    //댓글 삭제 성공하면 갤러리 상세 정보 다시 불러옴
                    callGetGalleryInfoAPI(galleryId);
                }else{
                    ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, getResources().getString(R.string.alert_server_connect));
            }
        });

        callingApiREST.execute();
    }

    //DP 구하기
    private int getDPSize(int size){
        // Converts dp to pixels with rounding; 5 dp at density 2.75 is 13.75, rounded to 14
        // pixels.
        return Math.round(size * getResources().getDisplayMetrics().density);
    }

    //키보드 숨기기
    public void hideKeyboard(){
        // Hides the soft keyboard attached to whichever view currently has focus, with no extra
        // flags.
        InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    //갤러리 이미지 저장 AyncTask
    //갤러리 이미지 저장 기능 = 갤러리 이미지 URL 로부터 DCIM 앨범에 저장
    private class ImageSaveAsyncTask extends AsyncTask{
        /**
         * Created in onPreExecute on the main thread and dismissed in showSaveResult, also on the
         * main thread.
         */
        private LoadingProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new LoadingProgressDialog(ActivityGalleryImage.this);
            // Non-cancelable, so the dialog stays up for the whole download and save.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; the cast works because the array passed to execute is a
            // String[].
            return saveImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the Boolean that saveImage returned.
            showSaveResult((Boolean)result);
        }

        protected Boolean saveImage(String... params) {
            String path = params[0];
            try {
                // The target file comes from ImageUtil.createImageFileFromDCIM before any download
                // starts.
                File file = ImageUtil.createImageFileFromDCIM();
                // URL.getContent opens the connection, and its result is cast to InputStream and
                // decoded into a Bitmap in memory.
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(path).getContent());
                ImageUtil.saveImageFile(bitmap, file.getAbsolutePath());
                Uri result = Uri.fromFile(file);
                // The media scanner broadcast for the file URI lets gallery apps list the saved
                // image.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));

                return true;

            } catch (Exception e) {
                // Any exception while creating, downloading, decoding or saving is logged and
                // reported as false, which selects the failure message.
                Log.d("ImageManager", "Error: " + e);

                return false;
            }
        }

        protected void showSaveResult(Boolean result) {
            // Calls the base AsyncTask onPostExecute, whose framework body is empty.
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The more list is also dismissed if it is still open when the save ends.
            if(dialogMoreList != null && dialogMoreList.isShowing()){
                dialogMoreList.dismiss();
            }

            String value = "";
            if(result){
                value = getResources().getString(R.string.timeline_detail_more_save_success);
            }else{
                value = getResources().getString(R.string.timeline_detail_more_save_fail);
            }

            // Both outcomes end in an alert carrying the success or failure string.
            ContainEventsInfo.getInstance().showAlertDialog(ActivityGalleryImage.this, value);

        }
    }
}
