package com.almenix.tattoodesignsideas.BaseClasses;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.g;
import android.support.v4.app.q;
import android.support.v7.app.e_2;
import android.widget.TextView;

public class BaseActivity extends e_2 {

    /**
     * The same tag is given to both the replace step and the step after it, so pass one stable tag
     * per screen.
     */
    public void replaceFragment(int container, g fragment, String tag) {
        q transaction = n().a();
        transaction.b(container,fragment,tag);
        transaction.d(tag);
        transaction.e();
    }

    /**
     * Builds a new Typeface on each call. The path is relative to the assets folder, and a missing
     * file makes createFromAsset throw.
     */
    public void applyFont(TextView textView, String path, Activity activity){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),path);
        textView.setTypeface(typeface);
    }
}
