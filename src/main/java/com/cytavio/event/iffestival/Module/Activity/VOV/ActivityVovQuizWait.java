/*
 * Shows a themed waiting screen for a quiz, with an animated icon and, when a score is stored for
 * the quiz id from the intent, a colored "My score" label. The label's background is recolored in
 * place according to the type of its drawable. Back presses are ignored, so the user stays on this
 * screen.
 */
package com.cytavio.event.iffestival.Module.Activity.VOV;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.text.DecimalFormat;

public class ActivityVovQuizWait extends ActivityBase {

    //Private Values
    private TextView vovQuizWaitMyScoreTxtView;

    //Values
    private String quizId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vov_quiz_wait);
        activity_type = ACTIVITY_VOV;

        // Key for the stored-score lookup, which is read twice below.
        quizId = getIntent().getStringExtra("quizId");

        vovQuizWaitMyScoreTxtView = findViewById(R.id.vovQuizWaitMyScoreTxtView);

        // A stored score above -1.0 shows the label; a score of -1.0 or lower hides it with GONE.
        if(ContainEventsInfo.getInstance().getQuizScore(getBaseContext(), quizId) > -1.0){
            // The background is recolored by its actual drawable type. A ShapeDrawable changes
            // through its Paint, while a GradientDrawable or ColorDrawable changes through
            // setColor; any other type keeps its color.
            Drawable drawable_bg = vovQuizWaitMyScoreTxtView.getBackground();
            if(drawable_bg instanceof ShapeDrawable){
                Paint paint = ((ShapeDrawable)drawable_bg).getPaint();
                paint.setColor(Color.parseColor(ChangeEventTheme.getInstance().getActivedTabIconColor(getBaseContext())));
            }else if (drawable_bg instanceof GradientDrawable) {
                ((GradientDrawable)drawable_bg).setColor(Color.parseColor(ChangeEventTheme.getInstance().getActivedTabIconColor(getBaseContext())));
            }else if (drawable_bg instanceof ColorDrawable) {
                ((ColorDrawable)drawable_bg).setColor(Color.parseColor(ChangeEventTheme.getInstance().getActivedTabIconColor(getBaseContext())));
            }
            double tmpScore = ContainEventsInfo.getInstance().getQuizScore(getBaseContext(), quizId);
            // "#.##" gives up to two decimals without trailing zeros, e.g. a score of 7.50 shows
            // "My score  7.5".
            DecimalFormat df = new DecimalFormat("#.##");
            String scoreStr = df.format(tmpScore);
            vovQuizWaitMyScoreTxtView.setText("My score  " + scoreStr);
        }else {
            vovQuizWaitMyScoreTxtView.setVisibility(View.GONE);
        }

        View vovQuizWaitBackground = findViewById(R.id.vovQuizWaitBackground);
        vovQuizWaitBackground.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getBaseContext())));

        ImageView vovQuizWaitIconImgView = findViewById(R.id.vovQuizWaitIconImgView);
        // The cast throws ClassCastException if the layout gives the icon any background other
        // than an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) vovQuizWaitIconImgView.getBackground();
        animationDrawable.start();

        TextView vovQuizWaitTxtView1 = findViewById(R.id.vovQuizWaitTxtView1);
        vovQuizWaitTxtView1.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

        TextView vovQuizWaitTxtView2 = findViewById(R.id.vovQuizWaitTxtView2);
        vovQuizWaitTxtView2.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getBaseContext())));

    }

    /**
     * Back presses are ignored, so the waiting screen cannot be left with back.
     */
    @Override
    public void onBackPressed() {
    }
}
