/*
 * Gives fragments a helper that sets a TextView's font from an asset path; the fragment must be
 * attached, since getActivity() is otherwise null.
 */
package com.almenix.tattoodesignsideas.BaseClasses;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

public class BaseFragment extends Fragment {

    public void applyFont(TextView textView, String path, Fragment fragment){
        Typeface typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(),path);
        textView.setTypeface(typeface);
    }
}
