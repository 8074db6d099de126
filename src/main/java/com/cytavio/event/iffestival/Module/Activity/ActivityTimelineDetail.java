/*
 * Shows one timeline post in full screen, lets the user like it, comment on it, save its image,
 * report it or its author, or delete it, and returns the post's list position and id to the screen
 * that opened it. onCreate builds the static parts from the TimelineInfo passed in the intent and
 * then starts callGetTimelineAPI. That fetch replaces timelineInfo, likesInfo and commentsInfo,
 * and setCommentLayout rebuilds the like count, comment count and comment rows from them. Each
 * write call (like, comment, comment delete) refetches on success, so the screen is always redrawn
 * from a fresh server copy rather than patched locally. Report and delete calls instead finish the
 * activity with RESULT_OK.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Dialog.DialogMoreList;
import com.cytavio.event.iffestival.Module.Dialog.DialogReportReason;
import com.cytavio.event.iffestival.Module.Model.TimelineMoreItemInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.CommentsInfo;
import com.cytavio.event.iffestival.RestAPI.Model.LikeUserInfo;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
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

public class ActivityTimelineDetail extends ActivityBase {
	/**
	 * Starts as the copy passed in the "timelineInfo" extra. Each successful callGetTimelineAPI
	 * replaces it, so later taps use the server's latest data.
	 */
	private TimelineInfo timelineInfo;
	/**
	 * Null until the first successful callGetTimelineAPI; setCommentLayout returns early while it
	 * or commentsInfo is null.
	 */
	private ArrayList<LikeUserInfo> likesInfo;
	private ArrayList<CommentsInfo> commentsInfo;
	/**
	 * List position of the post on the calling screen, or -1 when the extra is absent; only echoed
	 * back in the result intent.
	 */
	private int timelinePos;

	private ScrollView timelineDetailScrollView;
	private LinearLayout timelineDetailCommentLayout;
	/**
	 * One-shot flag: when true, the next setCommentLayout scrolls to the bottom and then clears
	 * it. Set from the "isCommentClick" extra and again after a comment is sent.
	 */
	private boolean isCommentView;
	private DialogMoreList dialogMoreList;
	private ImageView timelineDetailLikeView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timeline_detail);
		// Marks this screen as a popup for the ActivityBase behaviour keyed on activity_type.
		activity_type = ACTIVITY_POPUP;

		View backBtn = findViewById(R.id.backBtnImgView);

		timelinePos = getIntent().getIntExtra("timelinePos", -1);
		timelineInfo = getIntent().getParcelableExtra("timelineInfo");

		// Without a TimelineInfo extra, only the back button is wired (else branch) and every
		// other view and field is left unset.
		if(timelineInfo != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The caller gets back the position it passed in plus the post id, so it can
					// find and update that row.
					intent.putExtra("timelinePos", timelinePos);
					intent.putExtra("timelineId", timelineInfo.get_id());

					setResult(RESULT_OK, intent);
					finish();
				}
			});

			/** TimelineMoreItemInfo **/
			final ArrayList<TimelineMoreItemInfo> moreItems = new ArrayList<>();
			// Menu entries carry a numeric type, and onClickItem switches on that type rather than
			// on the row index. Optional entries shift the positions, so the index alone would not
			// identify the action.
			TimelineMoreItemInfo item = new TimelineMoreItemInfo();
			item.setTitle(getResources().getString(R.string.timeline_detail_more_save));
			item.setType(0);
			moreItems.add(item);

			item = new TimelineMoreItemInfo();
			// Entry with an empty title and type -1; the click switch has no case for -1, so
			// tapping it does nothing.
			item.setTitle("");
			item.setType(-1);
			moreItems.add(item);

			// Report entries (types 2 and 3) appear only when the post has a userId that differs
			// from the signed-in user's id, so a post with no userId and the user's own posts get
			// neither.
			if(!(timelineInfo.getUserId() == null || timelineInfo.getUserId().equals(ContainEventsInfo.getInstance().getUserID(this)))) {
				item = new TimelineMoreItemInfo();
				item.setTitle(getResources().getString(R.string.timeline_detail_more_report));
				item.setType(2);
				moreItems.add(item);

				item = new TimelineMoreItemInfo();
				item.setTitle(getResources().getString(R.string.timeline_detail_more_user_report));
				item.setType(3);
				moreItems.add(item);
			}
			// Delete (type 1) depends only on the server-provided isDeletable flag, not on
			// ownership checked here.
			if(timelineInfo.isDeletable()) {
				item = new TimelineMoreItemInfo();
				item.setTitle(getResources().getString(R.string.delete));
				item.setType(1);
				moreItems.add(item);
			}
			/** //TimelineMoreItemInfo **/

			dialogMoreList = new DialogMoreList(this);
			dialogMoreList.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.more_box_background));
			dialogMoreList.getWindow().setGravity(Gravity.BOTTOM);
			dialogMoreList.setList(moreItems);
			dialogMoreList.setOnClickItemListener(new DialogMoreList.OnClickItemListener() {
				@Override
				public void onClickItem(int pos) {
					// pos indexes the same moreItems list handed to setList, so
					// moreItems.get(pos).getType() maps the row back to its action.
					switch(moreItems.get(pos).getType()) {
						case 1:
							callDeleteTimelineAPI(timelineInfo.get_id());
							break;
						case 2:
							DialogReportReason dialogReportReason = new DialogReportReason(ActivityTimelineDetail.this);
							dialogReportReason.setOnClickConfirmListener(new DialogReportReason.OnClickConfirmListener() {
								@Override
								public void onClickConfirm(String message) {
									callReportTimelineAPI(timelineInfo.get_id(), message);
								}
							});
							dialogReportReason.show();
							break;
						case 0:
							// If the read/write permission check fails, nothing is saved here;
							// onRequestPermissionsResult starts the same save once
							// FILE_RW_PERMISSION_REQUEST comes back granted.
							if(ContainEventsInfo.getInstance().isFileRWPermission(ActivityTimelineDetail.this)) {
								new ImageSaveAsyncTask().execute(timelineInfo.getImageUrl());
							}
							break;
						case 3:
							callReportUserAPI(timelineInfo.getUserId());
							break;
						default: break;
					}
				}
			});

			ImageView moreBtn = findViewById(R.id.timelineDetailMoreImgView);
			// The more icon is tinted with the active-tab colour supplied by ChangeEventTheme.
			moreBtn.setImageDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(this, R.drawable.more_icon));
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogMoreList.show();
				}
			});

			ImageView userProfileView = findViewById(R.id.timelineDetailUserProfileTxtView);
			RequestOptions options = new RequestOptions();
			options.error(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_icon));
			// Profile image is requested at 30dp square, converted to pixels by ImageUtil, cropped
			// to a circle, with the tinted profile icon on load error.
			options.override(ImageUtil.getDPSize(this, 30));
			options.circleCrop();
			GlideApp.with(this)
				.setDefaultRequestOptions(options)
				.load(timelineInfo.getProfile())
				.into(userProfileView);

			TextView userNameView = findViewById(R.id.timelineDetailUserNameTxtView);
			userNameView.setText(timelineInfo.getName());

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Screen width in pixels, used to size the post photo.
			int displayWidth = size.x;

			PhotoView photoView = findViewById(R.id.timelineDetailPhotoImgView);
			RequestOptions photoOptions = new RequestOptions();
			photoOptions.placeholder(R.drawable.profile_place_holder_white);
			photoOptions.error(R.drawable.profile_place_holder_white);
			// Width is fixed to the screen width while the height stays SIZE_ORIGINAL, so Glide
			// keeps the image's natural height for that width. The white placeholder covers both
			// loading and error.
			photoOptions.override(displayWidth, Target.SIZE_ORIGINAL);

			GlideApp.with(this)
					.setDefaultRequestOptions(photoOptions)
					.load(timelineInfo.getImageUrl())
					.into(photoView);

			TextView descView = findViewById(R.id.timelineDetailDescTxtView);
			TextView descProfileNameView = findViewById(R.id.timelineDetailDesProfileNameTxtView);
			TextView createDateView = findViewById(R.id.timelineDetailCreateDateTxtView);

			// With no description (null or empty), the description and its author name are hidden
			// and the date line shrinks to 12dip.
			if(timelineInfo.getDescription() == null || "".equals(timelineInfo.getDescription())) {
				createDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				descView.setVisibility(View.GONE);
				descProfileNameView.setVisibility(View.GONE);
			} else {
				// URLs are turned into hyperlinks and line feeds into HTML breaks before
				// Html.fromHtml, so the plain-text description renders with clickable links and
				// its original line breaks.
				descView.setText(Html.fromHtml(StringUtil.replaceLineFeedWithHtml(StringUtil.changeUrlTextToHyperlink(this, timelineInfo.getDescription()))));
				descView.setClickable(true);
				// LinkMovementMethod is what makes the links produced by fromHtml respond to taps.
				descView.setMovementMethod(LinkMovementMethod.getInstance());
				descView.setLinkTextColor(Color.BLUE);
				descProfileNameView.setText(timelineInfo.getName());
			}

			// Stays empty if parsing fails, so the date view then shows an empty string.
			String txtCreate = "";
			try {
				String timelineCreateDt = timelineInfo.getCreateDt();
				// Both the server timestamp and the current time are handled in UTC with a literal
				// 'Z' suffix, matching the createDt pattern.
				TimeZone tzUTC = TimeZone.getTimeZone("Greenwich");
				SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				fm.setTimeZone(tzUTC);
				Date date = fm.parse(timelineCreateDt);
				// The current time is formatted and parsed back through the same UTC formatter, so
				// both operands come from the same pattern at millisecond precision.
				Date now = fm.parse(fm.format(new Date()));

				// Whole hours since creation, by integer division. For example, 90 minutes
				// (5,400,000 ms) gives 1 and 45 minutes gives 0. This value alone chooses the
				// display branch below.
				long createTime = (now.getTime() - date.getTime()) / 60 / 60 / 1000;

				// Under one hour, shows whole minutes. In EN_US, 0 becomes "0 minute ago" and 1
				// becomes "a minute ago", replacing the resource suffix.
				if(createTime == 0) {
					createTime = (now.getTime() - date.getTime()) / 60 / 1000;
					txtCreate += createTime + getResources().getString(R.string.timeline_time_before_min);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 0) { 		txtCreate = createTime + " minute ago";     				}
						else if (createTime == 1) {  txtCreate = "a minute ago";                         	}
					}
				} else if(createTime < 25) {
					// From 1 to 24 hours, shows the hour count again with the hour suffix. For
					// example, 5 hours shows 5 plus that suffix.
					createTime = (now.getTime() - date.getTime()) / 60 / 60 / 1000;
					txtCreate += createTime + getResources().getString(R.string.timeline_time_before_hour);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreate = "a hour ago"; }
					}
				} else if(createTime < 192) {			// 7일 이내
					// From 25 to 191 hours, shows whole days. For example, 60 hours gives 2, and
					// 191 hours gives 7.
					createTime = (now.getTime() - date.getTime()) / 24 / 60 / 60 / 1000;
					txtCreate += createTime + getResources().getString(R.string.timeline_time_before_date);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreate = "a day ago"; }
					}
				} else if(createTime < 840) {        // 5주 이내
					// From 192 to 839 hours (8 days to under 35 days), shows whole weeks. For
					// example, 200 hours gives 200/168 = 1, shown as "a week ago" in EN_US.
					createTime = (now.getTime() - date.getTime()) / 7 / 24 / 60 / 60 / 1000;
					txtCreate += createTime + getResources().getString(R.string.timeline_time_before_week);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreate = "a week ago"; }
					}
				} else if(createTime >= 8736) {      // 13개월(28일 기준) 이상
					// month & date
					Calendar cal = Calendar.getInstance();
					// From 8736 hours (13 periods of 28 days), shows an absolute month, day and
					// weekday built from resource strings instead of a relative age. The Calendar
					// uses the device's default time zone.
					cal.setTime(date);

					String week = "";
					switch (cal.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:
							week = getResources().getString(R.string.sun);
							break;
						case Calendar.MONDAY:
							week = getResources().getString(R.string.mon);
							break;
						case Calendar.TUESDAY:
							week = getResources().getString(R.string.tue);
							break;
						case Calendar.WEDNESDAY:
							week = getResources().getString(R.string.wed);
							break;
						case Calendar.THURSDAY:
							week = getResources().getString(R.string.thu);
							break;
						case Calendar.FRIDAY:
							week = getResources().getString(R.string.fri);
							break;
						case Calendar.SATURDAY:
							week = getResources().getString(R.string.sat);
							break;
					}
					txtCreate = (cal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.monthString) + " " +
							cal.get(Calendar.DAY_OF_MONTH) + getResources().getString(R.string.dateString) + " " +
							week + getResources().getString(R.string.dayString);
				} else {
					// From 840 to 8735 hours, shows months counted as 28-day periods. For example,
					// 1000 hours gives 1000/672 = 1.
					createTime = (now.getTime() - date.getTime()) / 4 / 7 / 24 / 60 / 60 / 1000;
					txtCreate += createTime + getResources().getString(R.string.timeline_time_before_month);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreate = "a month ago"; }
					}
				}
			} catch (Exception e) {
				// Any parse or calculation error is only logged, leaving txtCreate as built so
				// far.
				e.printStackTrace();
			}
			createDateView.setText(txtCreate);

			timelineDetailLikeView = findViewById(R.id.timelineDetailLikeView);
			// The tap only sends the toggle; the icon is redrawn from isLike after the refetch
			// that follows a 200 response.
			timelineDetailLikeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callLikeUnlikeTimelineAPI(timelineInfo.get_id());
				}
			});

			// The initial icon reflects the passed-in copy until callGetTimelineAPI returns.
			if(timelineInfo.isLike()) { timelineDetailLikeView.setImageDrawable(getResources().getDrawable(R.drawable.timeline_like_icon)); }
			else { timelineDetailLikeView.setImageDrawable(getResources().getDrawable(R.drawable.timeline_like_empty_icon)); }

			timelineDetailCommentLayout = findViewById(R.id.timelineDetailCommentLayout);
			{			// Like Info & Comment Info
				// Loads likes and comments; the comment area stays empty until this succeeds,
				// because setCommentLayout needs both lists.
				callGetTimelineAPI(timelineInfo.get_id());
			}


			final EditText commentEdit = findViewById(R.id.timelineDetailCommentEditView);
			final TextView okBtn = findViewById(R.id.timelineDetailOkBtnTxtView);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read before the field is cleared. Clearing it fires
					// afterTextChanged, which disables the button again.
					String comment = commentEdit.getText().toString();

					commentEdit.setText("");
					hideKeyboard();
					// The trimmed text is sent. The new comment appears only after this call's
					// success triggers a refetch.
					callSendCommentAPI(timelineInfo.get_id(), comment.trim());
					// Rebuilds from the lists already held, which do not yet include the comment
					// just sent.
					setCommentLayout();
				}
			});
			commentEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Any non-empty text enables the send button in red; empty text disables it in
					// gray.
					if(!"".equals(editable.toString())) {
						okBtn.setEnabled(true);
						okBtn.setTextColor(getResources().getColor(R.color.inactive_red));
					} else {
						okBtn.setEnabled(false);
						okBtn.setTextColor(getResources().getColor(R.color.inactive_gray));
					}
				}
			});

			timelineDetailScrollView = findViewById(R.id.timelineDetailScrollView);
			// When the screen was opened from a comment tap, the first comment rebuild scrolls to
			// the bottom.
			isCommentView = getIntent().getBooleanExtra("isCommentClick", false);
		} else {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Restarts the pending image save only for this request code, and only when the first
		// result is not PERMISSION_DENIED; an empty result array counts as not granted.
		if (requestCode == ContainEventsInfo.FILE_RW_PERMISSION_REQUEST
				&& grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
			// 허락이 되었다면 로직을 수행합니다.
			new ImageSaveAsyncTask().execute(timelineInfo.getImageUrl());
		}
	}

	/** ImageSaveAsyncTask **/
	private class ImageSaveAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Non-cancelable loading dialog shown from onPreExecute until showSaveResult dismisses it.
		 */
		private LoadingProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new LoadingProgressDialog(ActivityTimelineDetail.this);
			dialog.setCancelable(false);
			dialog.show();
		}

		/**
		 * Runs off the UI thread. params[0] is the image URL; any failure in creating the file,
		 * downloading, decoding or writing returns false.
		 */
		protected Boolean doInBackground(String... params) {
			String imgUrl = params[0];

			try {
				// Target file is created by ImageUtil under the DCIM area before the download
				// starts.
				File file = ImageUtil.createImageFileFromDCIM();

				URL url = new URL(imgUrl);
				// The URL content is read as a stream and decoded into a Bitmap, which ImageUtil
				// then writes to the file path.
				Bitmap saveImage = BitmapFactory.decodeStream((InputStream)url.getContent());
				ImageUtil.saveImageFile(saveImage, file.getAbsolutePath());

				Uri uri = Uri.fromFile(file);
				// Asks the media scanner to index the new file so it shows up in gallery apps.
				ActivityTimelineDetail.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				return true;
			} catch (Exception e) {
				Log.d("ImageManager", "Error: " + e);
				return false;
			}
		}

		/**
		 * Back on the UI thread, hands the result to showSaveResult.
		 */
		protected void onPostExecute(Boolean isSuccess) {
			showSaveResult(isSuccess);
		}

		protected void showSaveResult(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			// Dismisses the loading dialog and the more-list dialog before the success or failure
			// alert, so only the alert remains on screen.
			if(dialog != null && dialog.isShowing()) { dialog.dismiss(); }

			if(dialogMoreList != null && dialogMoreList.isShowing()) {
				dialogMoreList.dismiss();
			}

			String txt;
			if(isSuccess) { txt = getResources().getString(R.string.timeline_detail_more_save_success); }
			else {          txt = getResources().getString(R.string.timeline_detail_more_save_fail); }

			ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this, txt);
		}
	}
	/** //ImageSaveAsyncTask **/

	@Override
	public void onBackPressed() {
		// Same result as the back button, except that the id is added only when timelineInfo and
		// its id exist, because this path also runs when no post was passed.
		Intent intent = new Intent();
		intent.putExtra("timelinePos", timelinePos);
		if(timelineInfo != null && timelineInfo.get_id() != null) {
			intent.putExtra("timelineId", timelineInfo.get_id());
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Rebuilds the like count, the comment count and one row per comment from likesInfo and
	 * commentsInfo. Both are set by a successful callGetTimelineAPI; until then there is nothing to
	 * rebuild.
	 */
	@SuppressLint("SetTextI18n")
	private void setCommentLayout() {
		// Called both right after sending a comment and after each successful fetch; before the
		// first fetch this is a no-op.
		if(likesInfo == null || commentsInfo == null) { return; }
		// Clears old rows first, so repeated calls rebuild the list rather than append duplicates.
		if(timelineDetailCommentLayout.getChildCount() > 0) { timelineDetailCommentLayout.removeAllViews(); }
		TextView likeCountView = findViewById(R.id.timelineDetailLikeCountTxtView);
		// Shows the like label, two spaces, the count and the amount suffix. For example, 3 likes
		// gives like + "  3" + amount.
		likeCountView.setText(getResources().getString(R.string.like) + "  " + likesInfo.size() + getResources().getString(R.string.amount));
		likeCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityTimelineDetail.this, ActivityLikes.class);
				// Passes the current likes list to ActivityLikes as an extra; tapping the count
				// opens that list.
				intent.putExtra("likes", likesInfo);
				startActivity(intent);
			}
		});

		TextView commentCountView = findViewById(R.id.timelineDetailCommentCountTxtView);
		commentCountView.setText(getResources().getString(R.string.comment) + "  " + commentsInfo.size() + getResources().getString(R.string.amount));

		// One horizontal row per comment, built in code: circular avatar, a name-and-text column,
		// and an action column with optional delete and the relative date.
		for(int index = 0; index < commentsInfo.size(); index++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = ImageUtil.getDPSize(this, 5);
			layoutParams.bottomMargin = ImageUtil.getDPSize(this, 5);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			// ImageView
			ImageView commentProfileView = new ImageView(this);
			RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			profileParams.leftMargin = ImageUtil.getDPSize(this, 10);
			profileParams.rightMargin = ImageUtil.getDPSize(this, 10);
			commentProfileView.setLayoutParams(profileParams);
			// Avatars are 40dp circles. If building the Glide request throws, the catch loads the
			// tinted profile icon directly, with the same size and crop.
			try {
				RequestOptions options = new RequestOptions();
				options.error(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_icon));
				options.override(ImageUtil.getDPSize(this, 40), ImageUtil.getDPSize(this, 40));
				options.circleCrop();
				GlideApp.with(this)
						.setDefaultRequestOptions(options)
						.load(commentsInfo.get(index).getProfile())
						.into(commentProfileView);
			} catch (Exception e) {
				RequestOptions options = new RequestOptions();
				options.override(ImageUtil.getDPSize(this, 40), ImageUtil.getDPSize(this, 40));
				options.circleCrop();
				GlideApp.with(this)
						.setDefaultRequestOptions(options)
						.load(ChangeEventTheme.getInstance().changeImageColor(this, R.drawable.profile_icon))
						.into(commentProfileView);
			}

			layout.addView(commentProfileView);

			// comment
			LinearLayout commentLayout = new LinearLayout(this);
			// Zero width with weight 1 lets the text column take all width left between the avatar
			// and the action column.
			LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			commentParams.weight = 1.0f;
			commentLayout.setLayoutParams(commentParams);
			commentLayout.setOrientation(LinearLayout.VERTICAL);
			commentLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView nameView = new TextView(this);
			nameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			nameView.setTextColor(getResources().getColor(R.color.black));
			nameView.setText(commentsInfo.get(index).getName());
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
			commentLayout.addView(nameView);

			TextView commentView = new TextView(this);
			commentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			commentView.setTextColor(getResources().getColor(R.color.black));
			commentView.setText(commentsInfo.get(index).getContent());
			commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			commentLayout.addView(commentView);

			layout.addView(commentLayout);

			LinearLayout actionLayout = new LinearLayout(this);
			actionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			actionLayout.setOrientation(LinearLayout.VERTICAL);
			// Actions are stacked vertically and right-aligned, so the date sits under the delete
			// link when it is shown.
			actionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// The delete link is added only when the comment's userId equals the signed-in user's
			// id.
			if(ContainEventsInfo.getInstance().getUserID(this).equals(commentsInfo.get(index).getUserId())) {
				TextView deleteView = new TextView(this);
				LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				deleteParams.rightMargin = ImageUtil.getDPSize(this, 10);
				deleteView.setLayoutParams(deleteParams);
				deleteView.setTextColor(getResources().getColor(R.color.inactive_red));
				deleteView.setText(getResources().getString(R.string.delete));
				deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// Copies the loop index into a final local so the click listener can read it. The
				// listener looks up commentsInfo at tap time, and every refetch rebuilds these
				// rows with fresh indices.
				final int commentPos = index;
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deletes by comment id within this post; success triggers a refetch and
						// rebuild.
						callDeleteCommentAPI(timelineInfo.get_id(), commentsInfo.get(commentPos).get_id());
					}
				});
				actionLayout.addView(deleteView);
			}

			TextView replyDateView = new TextView(this);
			LinearLayout.LayoutParams replyDateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			replyDateParams.rightMargin = ImageUtil.getDPSize(this, 10);
			replyDateView.setLayoutParams(replyDateParams);
			replyDateView.setTextColor(getResources().getColor(R.color.active_gray));
			replyDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			String txtCreateComment = "";
			try {
				// Same relative-age rules as the post date, computed from the comment's createDt.
				String timelineCreateCommentDt = commentsInfo.get(index).getCreateDt();
				TimeZone tzUTC = TimeZone.getTimeZone("Greenwich");
				SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				fm.setTimeZone(tzUTC);
				Date dateDate = fm.parse(timelineCreateCommentDt);
				Date nowDate = fm.parse(fm.format(new Date()));

				// Whole hours since the comment was written. For example, 30 hours gives 30, which
				// falls in the day branch and shows 30*3600000/86400000 = 1.
				long createTime = (nowDate.getTime() - dateDate.getTime()) / 60 / 60 / 1000;
				if(createTime == 0) {           // 즉시 ~ 60분 이내
					createTime = (nowDate.getTime() - dateDate.getTime()) / 60 / 1000;
					txtCreateComment += createTime + getResources().getString(R.string.timeline_time_before_min);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 0) { 		txtCreateComment = createTime + " minute ago";     }
						else if (createTime == 1) {	txtCreateComment = "a minute ago";  }
					}
				} else if(createTime < 25) {	// ~ 24시간 이내
					createTime = (nowDate.getTime() - dateDate.getTime()) / 60 / 60 / 1000;
					txtCreateComment += createTime + getResources().getString(R.string.timeline_time_before_hour);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreateComment = "a hour ago"; }
					}
				} else if(createTime < 192) {	// 7일 이내
					createTime = (nowDate.getTime() - dateDate.getTime()) / 24 / 60 / 60 / 1000;
					txtCreateComment += createTime + getResources().getString(R.string.timeline_time_before_date);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreateComment = "a day ago"; }
					}
				} else if(createTime < 840) {   // 5주 이내
					createTime = (nowDate.getTime() - dateDate.getTime()) / 7 / 24 / 60 / 60 / 1000;
					txtCreateComment += createTime + getResources().getString(R.string.timeline_time_before_week);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreateComment = "a week ago"; }
					}
				} else if(createTime >= 8064) { // 12개월(28일 기준) 이상
					// month & date
					Calendar cal = Calendar.getInstance();
					// Comments switch to an absolute date from 8064 hours (12 periods of 28 days),
					// one period earlier than the post date's 8736.
					cal.setTime(dateDate);

					String week = "";
					switch (cal.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:    week = getResources().getString(R.string.sun);          break;
						case Calendar.MONDAY:    week = getResources().getString(R.string.mon);          break;
						case Calendar.TUESDAY:   week = getResources().getString(R.string.tue);          break;
						case Calendar.WEDNESDAY: week = getResources().getString(R.string.wed);          break;
						case Calendar.THURSDAY:  week = getResources().getString(R.string.thu);          break;
						case Calendar.FRIDAY:    week = getResources().getString(R.string.fri);          break;
						case Calendar.SATURDAY:  week = getResources().getString(R.string.sat);          break;
					}
					txtCreateComment = (cal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.monthString) + " " +
							cal.get(Calendar.DAY_OF_MONTH) + getResources().getString(R.string.dateString) + " " +
							week + getResources().getString(R.string.dayString);
				} else {                        // 5주 ~ 12개월 사이
					// From 840 to 8063 hours, shows months of 28 days. For example, 2000 hours
					// gives 2000/672 = 2.
					createTime = (nowDate.getTime() - dateDate.getTime()) / 4 / 7 / 24 / 60 / 60 / 1000;
					txtCreateComment += createTime + getResources().getString(R.string.timeline_time_before_month);

					if("EN_US".equals(ContainEventsInfo.getInstance().getLanguage(ActivityTimelineDetail.this))) {
						if(createTime == 1) { txtCreateComment = "a month ago"; }
					}
				}
			} catch (Exception e) {
				// On a parse error, the comment's date text stays empty and the row is still
				// added.
				e.printStackTrace();
			}
			replyDateView.setText(txtCreateComment);
			actionLayout.addView(replyDateView);

			layout.addView(actionLayout);

			timelineDetailCommentLayout.addView(layout);
		}

		if(isCommentView) {
			// Posting the scroll lets it run after the newly added rows are laid out, so
			// FOCUS_DOWN reaches the real bottom.
			timelineDetailScrollView.post(new Runnable() {
				@Override
				public void run() {
					timelineDetailScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		// Cleared on every rebuild, so later refreshes (likes, deletes) do not jump to the bottom.
		isCommentView = false;
	}

	/**
	 * Toggles the like state on the server without a loading dialog. On 200 it refetches the post,
	 * which redraws the like icon and count; any other code or failure shows the server-connection
	 * alert.
	 */
	private void callLikeUnlikeTimelineAPI(final String timelineId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().likeUnlikeTimeline(timelineId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setNotUseLoadingDialog();
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if(response.code() == 200) {
					callGetTimelineAPI(timelineId);
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Posts a comment without a loading dialog. On 200 it sets isCommentView before refetching, so
	 * the rebuilt list scrolls down to show the new comment.
	 */
	private void callSendCommentAPI(final String timelineId, String comment) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().sendTimelineComment(timelineId, comment,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setNotUseLoadingDialog();
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if(response.code() == 200) {
					isCommentView = true;
					callGetTimelineAPI(timelineId);
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Leaves the loading dialog setting at its default and dismisses it in both callbacks. On 200
	 * it finishes with RESULT_OK and no extras, unlike the back paths that also return position
	 * and id.
	 */
	private void callDeleteTimelineAPI(final String timelineId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().deleteTimeline(timelineId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				rest.dismissLoadingDialog();

				if(response.code() == 200) {
					setResult(RESULT_OK);
					finish();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				rest.dismissLoadingDialog();
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	private void callDeleteCommentAPI(final String timelineId, String commentId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		// The service method takes the comment id first and the post id second.
		rest.setCallAPI(rest.getRestAPILogService().deleteTimelineComment(commentId, timelineId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setNotUseLoadingDialog();
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if(response.code() == 200) {
					callGetTimelineAPI(timelineId);
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Shared refresh used by onCreate and by every successful like, comment or delete call. It
	 * replaces the post, likes and comments with the server copy, redraws the like icon, and
	 * rebuilds the comment area.
	 */
	private void callGetTimelineAPI(String timelineId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().getTimeline(timelineId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setNotUseLoadingDialog();
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if(response.code() == 200) {
					// The local variable shadows the field, so the field is assigned explicitly
					// through ActivityTimelineDetail.this.
					TimelineInfo timelineInfo = (TimelineInfo) response.body();
					ActivityTimelineDetail.this.timelineInfo = timelineInfo;
					likesInfo = timelineInfo.getLikes();
					commentsInfo = timelineInfo.getComments();

					if(ActivityTimelineDetail.this.timelineInfo.isLike()) { timelineDetailLikeView.setImageDrawable(getResources().getDrawable(R.drawable.timeline_like_icon)); }
					else { timelineDetailLikeView.setImageDrawable(getResources().getDrawable(R.drawable.timeline_like_empty_icon)); }

					setCommentLayout();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Sends the reason typed in DialogReportReason with the report. Both callbacks dismiss the
	 * loading dialog and the more-list dialog; on 200 the activity finishes with RESULT_OK.
	 */
	private void callReportTimelineAPI(String itemId, String message) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().reportTimeline(itemId,
				ContainEventsInfo.getInstance().getToken(this),
				message));
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}

				if(response.code() == 200) {
					setResult(RESULT_OK);
					finish();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Same flow as callReportTimelineAPI, but calls unreportTimeline and sends no message.
	 */
	private void callUnreportTimelineAPI(String itemId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().unreportTimeline(itemId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}

				if(response.code() == 200) {
					setResult(RESULT_OK);
					finish();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	/**
	 * Reports the post's author by userId. Dialog handling and the RESULT_OK finish on 200 match
	 * the post report.
	 */
	private void callReportUserAPI(String userId) {
		final CallingApiREST rest = new CallingApiREST<>(this);
		rest.setCallAPI(rest.getRestAPILogService().reportUser(userId,
				ContainEventsInfo.getInstance().getToken(this)));
		rest.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}

				if(response.code() == 200) {
					setResult(RESULT_OK);
					finish();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
							getResources().getString(R.string.alert_server_connect));
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				rest.dismissLoadingDialog();
				if(dialogMoreList != null && dialogMoreList.isShowing()) {
					dialogMoreList.dismiss();
				}
				ContainEventsInfo.getInstance().showAlertDialog(ActivityTimelineDetail.this,
						getResources().getString(R.string.alert_server_connect));
			}
		});
		rest.execute();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the view that currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	}
}
