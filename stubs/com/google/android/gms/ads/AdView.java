/*
 * Stand-in for Google Mobile Ads' banner view. The ad service is not rebuilt: a request loads a
 * plain placeholder ad, a solid strip with the word "Ad", and then tells the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Loads the placeholder ad; the listener hears of it from the view's queue. */
    public void loadAd(AdRequest request) {
        loaded = true;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Destroys the view's ad. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.rgb(255, 213, 79));
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
    }
}
