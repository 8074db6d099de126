/*
 * Shows one quiz question fetched from the server by the "quizId" intent extra, lets the user pick
 * one answer and submits it. onCreate themes the screen, wires the confirm button and starts
 * callQuizInfoAPI. That call's response fills the question and the score or elimination state,
 * then builds one row per choice in setQuizChoices. Tapping a row stores its id in choiceId and
 * enables confirm, which calls callSendQuizAnswerAPI. Two flags gate this flow: isCompleted comes
 * from the server before the rows are built, and isFinish is set once any answer response arrives,
 * after which rows ignore taps.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.Module.Dialog.DialogAlert;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVovQuiz extends ActivityBase{
	/**
	 * Quiz id from the launching intent, or null if the extra is absent; it is sent with both API
	 * calls and is the key under which the score is stored.
	 */
	private String quizId;

	private TextView vovQuizMyScoreTxtView;
	/**
	 * Typed as a plain View because only its visibility is ever changed.
	 */
	private View vovQuizIsDieTxtView;
	private TextView vovQuizQuestionTxtView;
	private TextView vovQuizScoreTxtView;
	private TextView vovQuizConfirmTxtView;
	private LinearLayout vovQuizChoicesLayout;

	/**
	 * Starts true, so the confirm button does nothing until the quiz info response sets the
	 * server's value; while it is true, setQuizChoices attaches no tap listeners to the rows.
	 */
	private boolean isCompleted = true;
	/**
	 * Set true by any HTTP response to the answer call, whatever its status; rows then ignore
	 * taps. A network failure leaves it false.
	 */
	private boolean isFinish = false;
	/**
	 * Id of the selected choice: null before any tap and reset to "" after an answer response.
	 * Either value keeps the confirm click from sending.
	 */
	private String choiceId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vov_quiz);

		activity_type = ACTIVITY_VOV;

		quizId = getIntent().getStringExtra("quizId");

		vovQuizMyScoreTxtView = findViewById(R.id.vovQuizMyScoreTxtView);
		vovQuizIsDieTxtView = findViewById(R.id.vovQuizIsDieTxtView);
		vovQuizQuestionTxtView = findViewById(R.id.vovQuizQuestionTxtView);
		vovQuizScoreTxtView = findViewById(R.id.vovQuizScoreTxtView);
		vovQuizConfirmTxtView = findViewById(R.id.vovQuizConfirmTxtView);
		vovQuizChoicesLayout = findViewById(R.id.vovQuizChoicesLayout);
		//EVENT BACKGROUND COLOR
		findViewById(R.id.vovQuizBackground).setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
		// The score label's background is tinted with the event background colour; the drawable's
		// type decides which setter applies, and any other drawable type keeps its own colour.
		Drawable background = vovQuizMyScoreTxtView.getBackground();
		if(background instanceof ShapeDrawable) {
			ShapeDrawable shapeBg = (ShapeDrawable)background;
			shapeBg.getPaint().setColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
		} else if(background instanceof GradientDrawable) {
			GradientDrawable gradientBg = (GradientDrawable)background;
			gradientBg.setColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
		} else if(background instanceof ColorDrawable) {
			ColorDrawable colorBg = (ColorDrawable)background;
			colorBg.setColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
		}

		vovQuizConfirmTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isCompleted) {
					// Both checks are needed because choiceId is null before the first tap and ""
					// after a submission.
					if(choiceId != null && !"".equals(choiceId)) {
						callSendQuizAnswerAPI();
					}
				}
			}
		});

		// Choice rows are built only when this response arrives; until then the choices layout
		// holds only what the layout file declares.
		callQuizInfoAPI();
	}

	/*
		퀴즈 보기 set
	 */
	private void setQuizChoices(final ArrayList<VOVQuizInfo.QuizChoiceInfo> choices) {
		if(vovQuizChoicesLayout != null) {
			// Clearing first means a repeated call replaces the rows instead of appending to them.
			vovQuizChoicesLayout.removeAllViews();

			if(choices != null && choices.size() > 0) {
				// Each row gets exactly three children in this order: the text at index 0, a
				// weighted spacer at 1 and the check image at 2. The tap handler relies on index
				// 2.
				for(int i=0; i<choices.size(); i++) {
					final LinearLayout choiceItemLayout = new LinearLayout(getBaseContext());
					LinearLayout.LayoutParams choiceItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					choiceItemLayoutParams.setMargins(0, ImageUtil.getDPSize(getBaseContext(), 5), 0, ImageUtil.getDPSize(getBaseContext(), 5));
					choiceItemLayout.setLayoutParams(choiceItemLayoutParams);
					choiceItemLayout.setOrientation(LinearLayout.HORIZONTAL);
					choiceItemLayout.setGravity(Gravity.CENTER_VERTICAL);

					choiceItemLayout.setPadding(ImageUtil.getDPSize(getBaseContext(), 20), 0, ImageUtil.getDPSize(getBaseContext(), 20), 0);
					choiceItemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_unselect_background));

					TextView choiceItemTxtView = new TextView(getBaseContext());
					LinearLayout.LayoutParams choiceItemTxtViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					choiceItemTxtView.setLayoutParams(choiceItemTxtViewParams);
					choiceItemTxtView.setTextColor(getResources().getColor(R.color.black));
					// Numbering is 1-based, so the first choice with value "Yes" reads "1.  Yes".
					choiceItemTxtView.setText((i+1)+"."+"  "+choices.get(i).getValue());
					choiceItemTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					choiceItemLayout.addView(choiceItemTxtView);

					// Width 0 with weight 1 lets the spacer take all the free width, which pushes
					// the check image to the row's right edge.
					View space = new View(getBaseContext());
					LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(0, 1);
					spaceLayoutParams.weight = 1;
					space.setLayoutParams(spaceLayoutParams);
					choiceItemLayout.addView(space);

					final ImageView choiceSelectImgView = new ImageView(getBaseContext());
					LinearLayout.LayoutParams choiceSelectImgViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					choiceSelectImgView.setLayoutParams(choiceSelectImgViewParams);
					choiceSelectImgView.setImageDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_select_check));
					choiceSelectImgView.setVisibility(View.INVISIBLE);
					choiceItemLayout.addView(choiceSelectImgView);

					// Read while the rows are built, so isCompleted must already hold the server
					// value; the quiz info callback sets it before calling this method.
					if(!isCompleted) {
						final int index = i;
						choiceItemLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if(!isFinish) {
									// Resets every row to the unselected look and hides its check
									// image, so at most one row appears selected. Child j is row j
									// because rows are added in choices order right after
									// removeAllViews.
									for (int j = 0; j < choices.size(); j++) {
										View childrenView = vovQuizChoicesLayout.getChildAt(j);
										childrenView.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_unselect_background));
										((LinearLayout) childrenView).getChildAt(2).setVisibility(View.INVISIBLE);
									}
									choiceItemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_select_background));
									choiceSelectImgView.setVisibility(View.VISIBLE);

									// index is a per-row copy of i, so each listener reads its own
									// choice.
									choiceId = choices.get(index).get_id();

									vovQuizConfirmTxtView.setEnabled(true);
									vovQuizConfirmTxtView.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(getBaseContext(), R.drawable.vov_quiz_confirm_active_background));
								}
							}
						});
					}

					vovQuizChoicesLayout.addView(choiceItemLayout);
				}
			}
		}
	}

	/*
		Quiz 가져오기
	 */
	private void callQuizInfoAPI() {
		final CallingApiREST callingApiREST = new CallingApiREST(getBaseContext());
		callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getQuizInfo(ContainEventsInfo.getInstance().getToken(getBaseContext()), quizId));
		callingApiREST.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				// A 200 fills the screen. A 403 shows the already-finished message and closes the
				// activity once the dialog is confirmed. Any other status shows the generic server
				// alert.
				int statusCode = response.code();
				if (statusCode == 200) {
					VOVQuizInfo quizInfo = (VOVQuizInfo) response.body();
					if (quizInfo != null) {
						isCompleted = quizInfo.isCompleted();

						vovQuizQuestionTxtView.setText(quizInfo.getQuestion() != null ? quizInfo.getQuestion() : "");

						// In "score" sessions the user's score is shown and stored. In any other
						// session type the score views are hidden, and the elimination label shows
						// only when isAlive is false.
						if("score".equals(quizInfo.getSessionType())) {
							vovQuizMyScoreTxtView.setVisibility(View.VISIBLE);
							vovQuizIsDieTxtView.setVisibility(View.GONE);

							// "#.##" keeps at most two decimals and drops trailing zeros: 5.0
							// shows as "5" and 2.5 as "2.5".
							DecimalFormat df = new DecimalFormat( "#.##" );
							String myScore = df.format(quizInfo.getMyScore());

							vovQuizMyScoreTxtView.setText("My score"+"  "+myScore);
							vovQuizScoreTxtView.setText("("+quizInfo.getQuizScore()+" point"+")");

							// Stores the fetched score under quizId through ContainEventsInfo.
							ContainEventsInfo.getInstance().setQuizScore(getBaseContext(), quizId, (float) quizInfo.getMyScore());
						} else {
							vovQuizMyScoreTxtView.setVisibility(View.GONE);
							vovQuizScoreTxtView.setVisibility(View.GONE);
							if(quizInfo.isAlive()) {
								vovQuizIsDieTxtView.setVisibility(View.GONE);
							} else {
								vovQuizIsDieTxtView.setVisibility(View.VISIBLE);
							}
						}


						setQuizChoices(quizInfo.getChoiceList());
					}
				} else if(statusCode == 403) {
					DialogAlert alert = new DialogAlert(ActivityVovQuiz.this);
					alert.setContents(getResources().getString(R.string.vov_quiz_already_finish));
					alert.setConfirmText(getResources().getString(R.string.confirm));
					alert.setOnClickConfirmListener(new DialogAlert.OnClickConfirmListener() {
						@Override
						public void onClickConfirm() {
							// This is the only finish() call in this class, because onBackPressed
							// is empty.
							finish();
						}
					});
					alert.show();
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuiz.this, getResources().getString(R.string.alert_server_connect));
				}
				// The loading dialog is closed on every response path, after any alert has been
				// created.
				callingApiREST.dismissLoadingDialog();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				callingApiREST.dismissLoadingDialog();
				ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuiz.this, getResources().getString(R.string.alert_server_connect));
			}
		});
		callingApiREST.execute();
	}

	/*
		Quiz 답변 보내기
	 */
	private void callSendQuizAnswerAPI() {
		final CallingApiREST callingApiREST = new CallingApiREST(getBaseContext());
		callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().sendQuizAnswer(ContainEventsInfo.getInstance().getToken(getBaseContext()), quizId, choiceId));
		callingApiREST.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				int statusCode = response.code();
				String statusText = "";
				// Any HTTP response, success or error, ends choice selection on this screen.
				isFinish = true;
				String alertMessage = "";
				// Only 200 and 409 have localized messages, and the other listed codes fall back
				// to their English status text. An unlisted code, such as 400, leaves both strings
				// empty, so the dialog shows no text.
				switch (statusCode) {
					case 200:
						/*
							Success Quiz Choice Select!
						 */
						statusText = "Success Quiz Choice Select!";
						alertMessage = getResources().getString(R.string.vov_quiz_select_success);
						break;
					case 401:
						/*
							Permission Deny
						 */
						statusText = "Permission Deny";
						break;
					case 404:
						/*
							Not Found
						 */
						statusText = "Not Found";
						break;
					case 409:
						/*
							Already Select
						 */
						alertMessage = getResources().getString(R.string.vov_quiz_select_already);
						statusText = "Already Select";
						break;
					case 412:
						/*
							Wrong Input Value
						 */
						statusText = "Wrong Input Value";
						break;
					case 500:
						/*
							Fail Vote
						 */
						statusText = "Fail Vote";
						break;
				}
				if("".equals(alertMessage)) {
					alertMessage = statusText;
				}
				// Clearing choiceId and disabling confirm stop a second submission, although the
				// tapped row still looks selected.
				choiceId = "";
				vovQuizConfirmTxtView.setEnabled(false);
				vovQuizConfirmTxtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_confirm_inactive_background));

				// Skips the dialog if the activity is already finishing.
				if(!isFinishing()) {
					DialogAlert alert = new DialogAlert(ActivityVovQuiz.this);
					alert.setContents(alertMessage);
					alert.setConfirmText(getResources().getString(R.string.confirm));
					alert.show();
				}
				callingApiREST.dismissLoadingDialog();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				// On a network failure, isFinish and choiceId are left unchanged and confirm stays
				// enabled, so the user can tap confirm again.
				callingApiREST.dismissLoadingDialog();
				ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuiz.this, getResources().getString(R.string.alert_server_connect));
			}
		});
		callingApiREST.execute();
	}

	@Override
	public void onBackPressed() {
		/*
			Do nothing
		 */
	}
}
