package com.almenix.tattoodesignsideas.NewVersion;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.database.FavoriteDbHelper;
import c.c.a.model.RecordDetails;
import c.c.a.overlay.ImageOverlayView;

import com.facebook.drawee.b.a.d_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.f0.m.c_2;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.ViewerOptions;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows each record's label as an image URI in a grid cell. A tap opens the full-screen viewer at
 * that record.
 */
public class PoseAdapter extends RecyclerView.f_2<PoseAdapter.ImageViewHolder> {

    private ArrayList<RecordDetails> items;
    private CategoryItemsFragment host;
    private ImageOverlayView overlay;
    private ViewerOptions viewerOptions;
    public PoseAdapter(CategoryItemsFragment host, ArrayList<RecordDetails> images,BaseClass baseClass) {
        this.items = images;
        this.host = host;
        this.viewerOptions = new ViewerOptions();
    }

    private com.facebook.drawee.g.b_2 buildRoundedHierarchy() {
        com.facebook.drawee.g.e_2 roundingParams = new com.facebook.drawee.g.e_2();
        roundingParams.o(true);
        com.facebook.drawee.g.b_2 hierarchyBuilder = com.facebook.drawee.g.b_2.u(host.A());
        hierarchyBuilder.J(roundingParams);
        return hierarchyBuilder;
    }

    private void openViewer(int clickedPosition) {
        com.stfalcon.frescoimageviewer.b_2.c_2<RecordDetails> builder =
                new com.stfalcon.frescoimageviewer.b_2.c_2<>(host.h(), items);
        builder.C(clickedPosition);
        builder.x(captionProvider());
        builder.A(dismissListener());

        builder.r(viewerOptions.isEnabled(ViewerOptions.ViewerOption.HIDE_STATUS_BAR));
        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.IMAGE_MARGIN)) {
            builder.z(host.o(), R.dimen.image_margin);
        }
        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.CONTAINER_PADDING)) {
            builder.t(host.o(), R.dimen.image_margin);
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.IMAGES_ROUNDING)) {
            builder.v(buildRoundedHierarchy());
        }

        builder.o(viewerOptions.isEnabled(ViewerOptions.ViewerOption.SWIPE_TO_DISMISS));
        builder.p(viewerOptions.isEnabled(ViewerOptions.ViewerOption.ZOOMING));

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.SHOW_OVERLAY)) {
            // The overlay is created for the tapped record, and overlayListener refreshes it as
            // the user swipes.
            overlay = new ImageOverlayView(host.o(), clickedPosition,items.get(clickedPosition).getLabel());
            builder.B(overlay);
            builder.y(overlayListener());
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.RANDOM_BACKGROUND)) {
            builder.s(randomBackgroundColor());
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.POST_PROCESSING)) {
            c_2 requestBuilder = com.stfalcon.frescoimageviewer.b_2.c();
            requestBuilder.x(new e.a.a.a.a_2());
            builder.w(requestBuilder);
        }

        builder.D();

    }

    private com.stfalcon.frescoimageviewer.b_2.e_2<RecordDetails> captionProvider() {
        return new com.stfalcon.frescoimageviewer.b_2.e_2<RecordDetails>() {
            @Override
            public String a(RecordDetails image) {
                return image.getLabel();
            }
        };
    }

    private com.stfalcon.frescoimageviewer.b_2.f_2 dismissListener() {
        return new com.stfalcon.frescoimageviewer.b_2.f_2() {
            @Override
            public void onDismiss() {

            }
        };
    }

    private com.stfalcon.frescoimageviewer.b_2.g overlayListener() {
        return new com.stfalcon.frescoimageviewer.b_2.g() {
            @Override
            public void a(int position) {
                // The label serves as share text and as image URL. The license is shown as the
                // description.
                String imageUrl = items.get(position).getLabel();
                overlay.setShareText(imageUrl);
                overlay.setDescription(items.get(position).getLicense());
                overlay.setPosition(position);
                overlay.setImageUrl(items.get(position).getLabel());

            }
        };
    }

    private int randomBackgroundColor() {
        Random r = new Random();
        // Each channel is 0..155 at full opacity, so the background is never lighter than
        // (155,155,155).
        return Color.argb(255, r.nextInt(156), r.nextInt(156), r.nextInt(156));
    }

    @Override
    public void i(final ImageViewHolder imageViewHolder, final int position) {

        //fresco

        try {
            new FavoriteDbHelper(host.h()); // this is for database
            // The label must parse as an image URI. Any exception while building the request is
            // only printed, and the row keeps no new request.
            c_2 requestBuilder = c_2.q(Uri.parse(items.get(position).getLabel()));
            requestBuilder.B(new com.facebook.f0.d.e_2(300, 300));
            com.facebook.f0.m.b_2 imageRequest = requestBuilder.a();
            com.facebook.drawee.view.c_2 t = imageViewHolder.image;
            com.facebook.drawee.d.b_2 controllerBuilder = com.facebook.drawee.b.a.b_2.d();
            controllerBuilder.A(imageViewHolder.image.getController());
            com.facebook.drawee.d.b_2 builder = (d_2) controllerBuilder;
            builder.z(imageRequest);
            t.setController(((d_2) builder).build());

        } catch (Exception e) {
            e.printStackTrace();
        }

        imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // position is the value captured at bind time. If the list changes without a
                    // rebind, it can point at a different record.
                    Log.e("position"," "+position);
                    openViewer(position);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public ImageViewHolder k(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.new_category_items_list_row, null);

        return new ImageViewHolder(itemView);
    }

    @Override
    public int c() {
        // A null list counts as zero rows.
        return (null != items ? items.size() : 0);
    }

    public static class ImageViewHolder extends RecyclerView.c0 {

        SimpleDraweeView image;

        public ImageViewHolder(View view) {
            super(view);

            // The row layout must contain a SimpleDraweeView with this id, or the cast fails.
            this.image = (SimpleDraweeView) view.findViewById(R.id.firstImage);
        }
    }
}
