/*
 * Gives activities two helpers. One swaps a fragment into a container and records it on the back
 * stack; the other sets a TextView's font from an asset path.
 */
package com.almenix.tattoodesignsideas.BaseClasses;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {

    /**
     * The tag is used both as the fragment's tag and as its back-stack name, so one lookup string
     * finds either. Because the transaction is added to the back stack before commit, Back pops
     * this replacement and restores the previous fragment.
     */
    public void replaceFragment(int container, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container,fragment,tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void applyFont(TextView textView, String path, Activity activity){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),path);
        textView.setTypeface(typeface);
    }
}
