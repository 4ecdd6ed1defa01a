/*
 * Shows one image full screen in a zoomable PhotoView, taking its URL from the intent's
 * Constants.imageUrl extra. onCreate inflates the layout, finds the view and hands the URL to
 * Glide.
 */
package com.almenix.tattoodesignsideas.Activities;

import android.os.Bundle;

import com.almenix.tattoodesignsideas.BaseClasses.BaseActivity;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Shows the image at the Constants.imageUrl extra full screen, where it can be zoomed.
 */
public class ViewFullPhoto extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_photo);
        PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
        // Glide loads the image in the background and sets it on the view when it arrives, tied to
        // this activity's lifecycle, so the view starts out empty.
        Glide.with(this).load(getIntent().getStringExtra(Constants.imageUrl)).into(photoView);
    }
}
