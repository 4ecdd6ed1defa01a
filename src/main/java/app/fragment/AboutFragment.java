/*
 * Shows a fixed about text: onCreateView inflates the layout, fills its one text view from a
 * string resource and passes that view to BaseFragment's applyFont along with a bold font file
 * name.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almenix.tattoodesignsideas.BaseClasses.BaseFragment;
import com.almenix.tattoodesignsideas.R;

public class AboutFragment extends BaseFragment {

    private View rootView;
    private TextView aboutText;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_about_us, container, false);

        // The view is looked up in the layout just inflated, so it exists before its text and font
        // are set.
        aboutText = (TextView)rootView.findViewById(R.id.tvAbout);
        aboutText.setText(R.string.about_text);
        applyFont(aboutText,"comic_bold.ttf",this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
