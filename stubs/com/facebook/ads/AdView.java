package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the second ad network's banner view: it loads nothing and takes no room.
 */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
