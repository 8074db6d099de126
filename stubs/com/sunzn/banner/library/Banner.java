// Stand-in for the sunzn Banner's com.sunzn.banner.library.Banner: shows the items one at a
// time in an image view and moves to the next one every few seconds while playing.
package com.sunzn.banner.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long INTERVAL_MILLIS = 3000;

    private final AppCompatImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            show((position + 1) % items.size());
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    private List<?> items = new ArrayList<>();
    private int position;
    private boolean playing;
    private OnBannerItemBindListener onBannerItemBindListener;
    private OnBannerItemClickListener onBannerItemClickListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null && position < items.size()) {
                    onBannerItemClickListener.onClick(position, items.get(position));
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnBannerItemBindListener(OnBannerItemBindListener listener) {
        onBannerItemBindListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        onBannerItemClickListener = listener;
    }

    public void setBannerData(List<?> items) {
        this.items = items;
        if (!items.isEmpty()) {
            show(0);
        }
        setPlaying(playing);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        handler.removeCallbacks(showNext);
        if (playing && items.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(showNext, INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlaying(playing);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }

    private void show(int position) {
        this.position = position;
        if (onBannerItemBindListener != null) {
            onBannerItemBindListener.onBind(position, items.get(position), imageView);
        }
    }
}
