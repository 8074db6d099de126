/*
 * Shows a notice passed in the intent as a popup window: a title, an HTML-rendered body with
 * clickable links, and an optional zoomable image. A themed OK button closes it. The window is
 * resized to nearly fill the display before the content is filled in.
 */
package com.cytavio.event.iffestival.Module.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.cytavio.event.iffestival.Main.Activity.ActivityBase;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.StringUtil;

public class ActivityPopupNotice extends ActivityBase {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_notice);
        activity_type = ACTIVITY_POPUP;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The window takes 99% of the display width and 95% of its height, truncated to whole
        // pixels; a 1080×1920 display gives 1069×1824.
        int width = (int) (size.x * 0.99);
        int height = (int) (size.y * 0.95);

        getWindow().getAttributes().width = width;
        getWindow().getAttributes().height = height;

        //공지사항 정보 가져오기
        String title = getIntent().getStringExtra("title");
        String body = getIntent().getStringExtra("body");
        String img = getIntent().getStringExtra("img");

        //공지사항 정보 표시
        TextView popupNoticeTitleTxtView = findViewById(R.id.popupNoticeTitleView);
        popupNoticeTitleTxtView.setText(title);

        TextView popupNoticeBodyTxtView = findViewById(R.id.popupNoticeTextView);
        // URLs become links first, then line feeds become HTML line breaks, because Html.fromHtml
        // treats raw line feeds as plain whitespace. A null or empty body leaves the view as the
        // layout defines it.
        if(body != null && !"".equals(body)){
            String changeTxt = StringUtil.changeUrlTextToHyperlink(this, body);
            String changeLfToHtml = StringUtil.replaceLineFeedWithHtml(changeTxt);
            Spanned spanned = Html.fromHtml(changeLfToHtml);
            popupNoticeBodyTxtView.setText(spanned);
            //팝업공지사항 링크 넣기 및 링크 클릭 허용
            popupNoticeBodyTxtView.setClickable(true);
            // LinkMovementMethod is what makes the link spans respond to taps.
            popupNoticeBodyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
            popupNoticeBodyTxtView.setLinkTextColor(Color.BLUE);
        }

        PhotoView popupNoticeImgView = findViewById(R.id.popupNoticeImgView);
        // The image is optional. A failed load shows the white placeholder, and PhotoView lets the
        // user zoom the picture.
        if(img != null && !"".equals(img)){
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.profile_place_holder_white);
            GlideApp.with(this)
                    .setDefaultRequestOptions(options)
                    .load(img)
                    .into(popupNoticeImgView);
        }


        TextView okBtn = findViewById(R.id.popupNoticeOKView);
        okBtn.setBackgroundDrawable(ChangeEventTheme.getInstance().changeActivedTabIconColor(this, R.drawable.long_button_selected_background));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
