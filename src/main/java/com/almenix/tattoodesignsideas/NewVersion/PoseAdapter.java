/*
 * Feeds a RecyclerView grid from a list of RecordDetails. Each row loads the URI in the record's
 * label through Fresco at a reduced decode size. Tapping a row opens a full-screen ImageViewer
 * over the same list at that position. The viewer is configured from ViewerOptions flags, and an
 * optional overlay is refreshed on each page change. The host fragment supplies the activity,
 * context and resources for everything built here.
 */
package com.almenix.tattoodesignsideas.NewVersion;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.c.a.model.RecordDetails;
import c.c.a.overlay.ImageOverlayView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.ViewerOptions;
import com.stfalcon.frescoimageviewer.ImageViewer;

import jp.wasabeef.fresco.processors.GrayscalePostprocessor;

import java.util.ArrayList;
import java.util.Random;

public class PoseAdapter extends RecyclerView.Adapter<PoseAdapter.ImageViewHolder> {

    /**
     * The list passed in is kept by reference. Each record's label serves as image URI, caption
     * and share text, and its license serves as the overlay description.
     */
    private ArrayList<RecordDetails> items;
    private CategoryItemsFragment host;
    /**
     * Created only in the SHOW_OVERLAY branch of openViewer, which is also the only place
     * overlayListener is registered, so it is set whenever that listener runs.
     */
    private ImageOverlayView overlay;
    /**
     * Each flag is read afresh every time openViewer runs.
     */
    private ViewerOptions viewerOptions;
    public PoseAdapter(CategoryItemsFragment host, ArrayList<RecordDetails> images,BaseClass baseClass) {
        this.items = images;
        this.host = host;
        this.viewerOptions = new ViewerOptions();
    }

    /**
     * Makes viewer images circular; used only when IMAGES_ROUNDING is on.
     */
    private GenericDraweeHierarchyBuilder buildRoundedHierarchy() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(host.getResources());
        hierarchyBuilder.setRoundingParams(roundingParams);
        return hierarchyBuilder;
    }

    /**
     * Every option is set on the builder before show(), which builds the viewer at
     * clickedPosition, an index into items.
     */
    private void openViewer(int clickedPosition) {
        ImageViewer.Builder<RecordDetails> builder =
                new ImageViewer.Builder<>(host.getActivity(), items);
        builder.setStartPosition(clickedPosition);
        builder.setFormatter(captionProvider());
        builder.setOnDismissListener(dismissListener());

        // Passes the flag straight through, so the status bar is explicitly shown when the option
        // is off.
        builder.hideStatusBar(viewerOptions.isEnabled(ViewerOptions.ViewerOption.HIDE_STATUS_BAR));
        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.IMAGE_MARGIN)) {
            builder.setImageMargin(host.getContext(), R.dimen.image_margin);
        }
        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.CONTAINER_PADDING)) {
            builder.setContainerPadding(host.getContext(), R.dimen.image_margin);
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.IMAGES_ROUNDING)) {
            builder.setCustomDraweeHierarchyBuilder(buildRoundedHierarchy());
        }

        builder.allowSwipeToDismiss(viewerOptions.isEnabled(ViewerOptions.ViewerOption.SWIPE_TO_DISMISS));
        builder.allowZooming(viewerOptions.isEnabled(ViewerOptions.ViewerOption.ZOOMING));

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.SHOW_OVERLAY)) {
            // Starts with the clicked record's label; later pages are updated by overlayListener.
            overlay = new ImageOverlayView(host.getContext(), clickedPosition,items.get(clickedPosition).getLabel());
            builder.setOverlayView(overlay);
            builder.setImageChangeListener(overlayListener());
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.RANDOM_BACKGROUND)) {
            // A new colour is picked each time the viewer opens.
            builder.setBackgroundColor(randomBackgroundColor());
        }

        if (viewerOptions.isEnabled(ViewerOptions.ViewerOption.POST_PROCESSING)) {
            // Replaces the viewer's default request builder so every image is decoded through a
            // grayscale postprocessor.
            ImageRequestBuilder requestBuilder = ImageViewer.createImageRequestBuilder();
            requestBuilder.setPostprocessor(new GrayscalePostprocessor());
            builder.setCustomImageRequestBuilder(requestBuilder);
        }

        builder.show();

    }

    private ImageViewer.Formatter<RecordDetails> captionProvider() {
        return new ImageViewer.Formatter<RecordDetails>() {
            @Override
            public String format(RecordDetails image) {
                return image.getLabel();
            }
        };
    }

    private ImageViewer.OnDismissListener dismissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        };
    }

    private ImageViewer.OnImageChangeListener overlayListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
                // Share text and image URL both come from the label, and the description comes
                // from the license, for the page now shown.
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
        // nextInt(156) gives 0 to 155 per channel, so colours stay at or below a mid-grey
        // (155,155,155) at full opacity.
        return Color.argb(255, r.nextInt(156), r.nextInt(156), r.nextInt(156));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int position) {

        //fresco

        try {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(items.get(position).getLabel()));
            // Decodes grid thumbnails at about 300 by 300 pixels to limit memory; the viewer
            // builds its own requests.
            requestBuilder.setResizeOptions(new ResizeOptions(300, 300));
            ImageRequest imageRequest = requestBuilder.build();
            // Passing the old controller lets Fresco reuse it when a row is recycled.
            imageViewHolder.image.setController(Fresco.newDraweeControllerBuilder().setOldController(imageViewHolder.image.getController()).setImageRequest(imageRequest).build());

        } catch (Exception e) {
            // A failure here only prints the stack trace; the row keeps the controller it had
            // before.
            e.printStackTrace();
        }

        // The listener captures the bind-time position, which openViewer uses as the start index
        // and the overlay position.
        imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.e("position"," "+position);
                    openViewer(position);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.new_category_items_list_row, null);

        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (null != items ? items.size() : 0);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;

        public ImageViewHolder(View view) {
            super(view);

            // The row layout's firstImage must be a SimpleDraweeView, or this cast throws.
            this.image = (SimpleDraweeView) view.findViewById(R.id.firstImage);
        }
    }
}
