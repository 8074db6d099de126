/*
 * Shows the outcome of a finished quiz: the question, a correct or incorrect icon, the score or
 * elimination state, and how many users picked each choice. onCreate themes the screen and calls
 * callQuizResultInfoAPI. A 200 response to that call fills the header views and passes the choice
 * list to setQuizChoices. That method first sums all user counts, then builds one row per choice.
 * Wrong choices get a bar whose width is their share of that total, and the correct choice gets a
 * distinct background instead. The screen handles no input, and the back key does nothing.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizResultInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVovQuizResult extends ActivityBase{
	/**
	 * Read from the "quizId" extra; it is sent to the result call and is the key for the stored
	 * score.
	 */
	private String quizId;

	private TextView vovQuizMyScoreTxtView;
	/**
	 * Typed as a plain View because only its visibility changes.
	 */
	private View vovQuizIsDieTxtView;
	private TextView vovQuizQuestionTxtView;
	private TextView vovQuizScoreTxtView;
	private LinearLayout vovQuizChoicesLayout;
	private ImageView vovQuizResultIconImgView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vov_quiz_result);

		activity_type = ACTIVITY_VOV;

		quizId = getIntent().getStringExtra("quizId");

		vovQuizMyScoreTxtView = findViewById(R.id.vovQuizMyScoreTxtView);
		vovQuizIsDieTxtView = findViewById(R.id.vovQuizIsDieTxtView);
		vovQuizQuestionTxtView = findViewById(R.id.vovQuizQuestionTxtView);
		vovQuizScoreTxtView = findViewById(R.id.vovQuizScoreTxtView);
		vovQuizChoicesLayout = findViewById(R.id.vovQuizChoicesLayout);
		vovQuizResultIconImgView = findViewById(R.id.vovQuizResultIconImgView);
		//EVENT BACKGROUND COLOR
		findViewById(R.id.vovQuizBackground).setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));
		// The score label's background takes the event background colour through whichever setter
		// its drawable type has; any other drawable type is left unchanged.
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

		// All content comes from this call; until it returns, the views keep their layout
		// defaults.
		callQuizResultInfoAPI();
	}

	/**
	 * Left empty, so the back key does not close this screen; no finish() call appears in this
	 * class.
	 */
	@Override
	public void onBackPressed() {
		/*
			Do nothing
		 */
	}

	/*
		퀴즈 결과 보기 set
	 */
	private void setQuizChoices(final ArrayList<VOVQuizResultInfo.QuizResultChoiceInfo> choices) {
		if(vovQuizChoicesLayout != null) {
			// Clearing first lets a repeated call rebuild the list instead of adding more rows.
			vovQuizChoicesLayout.removeAllViews();

			if(choices != null && choices.size() > 0) {
				// Summed before any row is built because every bar's width is a share of this
				// total.
				double totalCount = 0;
				for(int i=0; i<choices.size(); i++) {
					totalCount += choices.get(i).getUserCount();
				}
				for(int i=0; i<choices.size(); i++) {
					RelativeLayout choiceItemLayout = new RelativeLayout(getBaseContext());
					// Uses LinearLayout params because the row's parent is the LinearLayout
					// choices list, even though the row itself is a RelativeLayout.
					LinearLayout.LayoutParams choiceItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					choiceItemLayoutParams.setMargins(0, ImageUtil.getDPSize(getBaseContext(), 5), 0, ImageUtil.getDPSize(getBaseContext(), 5));
					choiceItemLayout.setLayoutParams(choiceItemLayoutParams);
					choiceItemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_unselect_background));

					// Only wrong choices get a bar; the correct row relies on the background set
					// further down.
					if(!choices.get(i).isCorrect()) {
						// Measured at the width of the list it fills, before any child is added, so
						// the height comes from the empty row and its background alone.
						choiceItemLayout.measure(View.MeasureSpec.makeMeasureSpec(vovQuizChoicesLayout.getWidth(), View.MeasureSpec.EXACTLY), 0);
						int itemWidth = choiceItemLayout.getMeasuredWidth();
						int itemHeight = choiceItemLayout.getMeasuredHeight();
						// The bar width is the row width scaled by this choice's share. For a 300
						// px row with counts 2, 1 and 3 (total 6), the choice with 1 vote gets 300
						// / 6 * 1 = 50 px. When every count is 0 the division yields NaN, the int
						// cast gives 0, and no bar is visible.
						int visualizeBarWidth = (int) (itemWidth / totalCount * choices.get(i).getUserCount());

						View visualizeBar = new View(getBaseContext());
						// The bar is 6 dp shorter than the row and vertically centred, which
						// leaves 3 dp above and below it; the left margin insets it 3 dp from the
						// row's edge.
						RelativeLayout.LayoutParams visualizeBarParams = new RelativeLayout.LayoutParams(visualizeBarWidth, itemHeight - ImageUtil.getDPSize(getBaseContext(), 6));
						visualizeBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
						visualizeBarParams.setMargins(ImageUtil.getDPSize(getBaseContext(), 3), 0, ImageUtil.getDPSize(getBaseContext(), 3), 0);
						visualizeBar.setLayoutParams(visualizeBarParams);
						visualizeBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_my_score_round));
						// The bar's colour depends on whether this was the user's choice: a fixed
						// colour if it was, otherwise the theme's inactive tab colour. The setter
						// again follows the drawable type.
						Drawable background = visualizeBar.getBackground();
						if(background instanceof ShapeDrawable) {
							ShapeDrawable shapeBg = (ShapeDrawable)background;
							if(choices.get(i).isMyChoice()) {
								shapeBg.getPaint().setColor(Color.parseColor("#25B7CE"));
							} else {
								shapeBg.getPaint().setColor(Color.parseColor(ChangeEventTheme.getInstance().getInactivedTabIconColor(getBaseContext())));
							}
						} else if(background instanceof GradientDrawable) {
							GradientDrawable gradientBg = (GradientDrawable)background;
							if(choices.get(i).isMyChoice()) {
								gradientBg.setColor(Color.parseColor("#25B7CE"));
							} else {
								gradientBg.setColor(Color.parseColor(ChangeEventTheme.getInstance().getInactivedTabIconColor(getBaseContext())));
							}
						} else if(background instanceof ColorDrawable) {
							ColorDrawable colorBg = (ColorDrawable)background;
							if(choices.get(i).isMyChoice()) {
								colorBg.setColor(Color.parseColor("#25B7CE"));
							} else {
								colorBg.setColor(Color.parseColor(ChangeEventTheme.getInstance().getInactivedTabIconColor(getBaseContext())));
							}
						}

						// Added before the two texts, so the bar is drawn underneath them.
						choiceItemLayout.addView(visualizeBar);
					}

					TextView choiceItemTxtView = new TextView(getBaseContext());
					RelativeLayout.LayoutParams choiceItemTxtViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					choiceItemTxtViewParams.setMargins(ImageUtil.getDPSize(getBaseContext(), 20), 0, ImageUtil.getDPSize(getBaseContext(), 5), 0);
					// The choice label is pinned left and the user count pinned right, both
					// centred vertically over the bar.
					choiceItemTxtViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					choiceItemTxtViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					choiceItemTxtView.setLayoutParams(choiceItemTxtViewParams);
					choiceItemTxtView.setTextColor(getResources().getColor(R.color.black));
					choiceItemTxtView.setText((i+1)+"."+"  "+choices.get(i).getValue());
					choiceItemTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					choiceItemLayout.addView(choiceItemTxtView);

					TextView choiceValueTxtView = new TextView(getBaseContext());
					RelativeLayout.LayoutParams choiceValueTxtViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					choiceValueTxtViewParams.setMargins(ImageUtil.getDPSize(getBaseContext(), 5), 0, ImageUtil.getDPSize(getBaseContext(), 20), 0);
					choiceValueTxtViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					choiceValueTxtViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					choiceValueTxtView.setLayoutParams(choiceValueTxtViewParams);
					choiceValueTxtView.setTextColor(getResources().getColor(R.color.black));
					// Shows the raw user count, not the share that the bar represents.
					choiceValueTxtView.setText(String.valueOf(choices.get(i).getUserCount()));
					choiceValueTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					choiceItemLayout.addView(choiceValueTxtView);

					// For the correct choice, the unselected background is replaced and both texts
					// turn white.
					if(choices.get(i).isCorrect()) {
						choiceItemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.vov_quiz_choice_correct_background));
						choiceItemTxtView.setTextColor(getResources().getColor(R.color.white));
						choiceValueTxtView.setTextColor(getResources().getColor(R.color.white));
					}

					vovQuizChoicesLayout.addView(choiceItemLayout);
				}
			}
		}
	}


	/*
		Quiz 답변 결과 가져오기
	 */
	private void callQuizResultInfoAPI() {
		final CallingApiREST callingApiREST = new CallingApiREST(getBaseContext());
		callingApiREST.setCallAPI(CallingApiREST.getRestAPILogService().getQuizResult(ContainEventsInfo.getInstance().getToken(getBaseContext()), quizId));
		callingApiREST.setOnCallApiRestResultListener(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				int statusCode = response.code();
				// Any status other than 200 shows the generic server alert; a 200 with an empty
				// body changes nothing on screen.
				if (statusCode == 200) {
					VOVQuizResultInfo quizResultInfo = (VOVQuizResultInfo) response.body();
					if (quizResultInfo != null) {
						vovQuizQuestionTxtView.setText(quizResultInfo.getQuestion() != null ? quizResultInfo.getQuestion() : "");

						// The icon follows the server's isCorrectAnswer flag, not the choice list.
						if(quizResultInfo.isCorrectAnswer()) {
							vovQuizResultIconImgView.setImageDrawable(getResources().getDrawable(R.drawable.vov_quiz_correct_icon));
						} else {
							vovQuizResultIconImgView.setImageDrawable(getResources().getDrawable(R.drawable.vov_quiz_incorrect_icon));
						}

						// "score" sessions show both the user's score and the quiz's points and
						// store the score under quizId. Other session types hide both, and the
						// elimination label shows only when isAlive is false.
						if("score".equals(quizResultInfo.getSessionType())) {
							vovQuizMyScoreTxtView.setVisibility(View.VISIBLE);
							vovQuizScoreTxtView.setVisibility(View.VISIBLE);
							vovQuizIsDieTxtView.setVisibility(View.GONE);

							// "#.##" keeps at most two decimals and drops trailing zeros, so 4.0
							// shows as "4" and 2.5 as "2.5".
							DecimalFormat df = new DecimalFormat( "#.##" );
							String myScore = df.format(quizResultInfo.getMyScore());

							vovQuizMyScoreTxtView.setText("My score"+"  "+myScore);
							vovQuizScoreTxtView.setText("("+quizResultInfo.getQuizScore()+" point"+")");

							ContainEventsInfo.getInstance().setQuizScore(getBaseContext(), quizId, (float) quizResultInfo.getMyScore());
						} else {
							vovQuizMyScoreTxtView.setVisibility(View.GONE);
							vovQuizScoreTxtView.setVisibility(View.GONE);
							if(quizResultInfo.isAlive()) {
								vovQuizIsDieTxtView.setVisibility(View.GONE);
							} else {
								vovQuizIsDieTxtView.setVisibility(View.VISIBLE);
							}
						}

						// Called last, after the header views are filled. A null or empty list
						// only clears the choices layout.
						setQuizChoices(quizResultInfo.getChoiceList());
					}
				} else {
					ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuizResult.this, getResources().getString(R.string.alert_server_connect));
				}
				// Closed after the response has been handled, whatever the status.
				callingApiREST.dismissLoadingDialog();
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				Log.e("asdfaf", "Asdfafd");
				callingApiREST.dismissLoadingDialog();
				ContainEventsInfo.getInstance().showAlertDialog(ActivityVovQuizResult.this, getResources().getString(R.string.alert_server_connect));
			}
		});
		callingApiREST.execute();
	}

}
