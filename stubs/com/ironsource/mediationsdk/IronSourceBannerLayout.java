/*
 * Stand-in for the IronSource ads SDK: the view a banner shows in. Its blank ad is a grey block of
 * the banner's size.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
