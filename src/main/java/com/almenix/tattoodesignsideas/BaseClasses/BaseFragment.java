package com.almenix.tattoodesignsideas.BaseClasses;

import android.graphics.Typeface;
import android.support.v4.app.g;
import android.widget.TextView;

public class BaseFragment extends g {

    /**
     * Same as the activity version, but reaches the assets through the given fragment.
     */
    public void applyFont(TextView textView, String path, g fragment){
        Typeface typeface = Typeface.createFromAsset(fragment.h().getAssets(),path);
        textView.setTypeface(typeface);
    }
}
