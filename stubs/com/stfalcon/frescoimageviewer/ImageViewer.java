/*
 * Stand-in for the FrescoImageViewer library, which is not served here: a full-screen dialog that
 * pages the formatted image URIs in SimpleDraweeViews, with an overlay view on top.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class ImageViewer {

    public interface Formatter<T> {
        String format(T t);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    /** A request builder whose source each page replaces with its own image. */
    public static ImageRequestBuilder createImageRequestBuilder() {
        return ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY);
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private int startPosition;
        private Formatter<T> formatter;
        private OnDismissListener onDismissListener;
        private boolean hideStatusBar = true;
        private int imageMargin;
        private int containerPadding;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;
        private boolean swipeToDismiss = true;
        private boolean zooming = true;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private int backgroundColor = Color.BLACK;
        private ImageRequestBuilder requestBuilder = createImageRequestBuilder();

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        /**
         * Every setter returns void in this stub, unlike the library's Builder, whose setters
         * return the Builder for chaining.
         */
        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public void setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
        }

        public void setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }

        public void hideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
        }

        public void setImageMargin(Context context, int dimen) {
            this.imageMargin = context.getResources().getDimensionPixelSize(dimen);
        }

        public void setContainerPadding(Context context, int dimen) {
            this.containerPadding = context.getResources().getDimensionPixelSize(dimen);
        }

        public void setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
        }

        public void allowSwipeToDismiss(boolean swipeToDismiss) {
            this.swipeToDismiss = swipeToDismiss;
        }

        public void allowZooming(boolean zooming) {
            this.zooming = zooming;
        }

        public void setOverlayView(View overlayView) {
            this.overlayView = overlayView;
        }

        public void setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setCustomImageRequestBuilder(ImageRequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        /**
         * This show returns nothing, while the library's returns the ImageViewer it opened.
         */
        public void show() {
            final Dialog dialog = new Dialog(context, hideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
            final ViewPager pager = new ViewPager(context);
            pager.setBackgroundColor(backgroundColor);
            pager.setPageMargin(imageMargin);
            pager.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    SimpleDraweeView page = hierarchyBuilder == null
                            ? new SimpleDraweeView(context) : new SimpleDraweeView(context, hierarchyBuilder.build());
                    String uri = formatter == null ? String.valueOf(images.get(position)) : formatter.format(images.get(position));
                    page.setController(Fresco.newDraweeControllerBuilder()
                            .setImageRequest(requestBuilder.setSource(Uri.parse(uri)).build()).build());
                    page.setTag(position);
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(startPosition);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (imageChangeListener != null) {
                        imageChangeListener.onImageChange(position);
                    }
                }
            });
            final GestureDetector swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                    if (Math.abs(velocityY) > 2 * Math.abs(velocityX)) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            final ScaleGestureDetector zoom = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    View page = pager.findViewWithTag(pager.getCurrentItem());
                    float scale = Math.max(1f, Math.min(4f, page.getScaleX() * detector.getScaleFactor()));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    return true;
                }
            });
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (zooming) {
                        zoom.onTouchEvent(event);
                    }
                    if (swipeToDismiss) {
                        swipe.onTouchEvent(event);
                    }
                    return false;
                }
            });
            FrameLayout root = new FrameLayout(context);
            root.addView(pager);
            if (overlayView != null) {
                root.addView(overlayView);
            }
            dialog.setContentView(root);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            });
            dialog.show();
            if (imageChangeListener != null) {
                imageChangeListener.onImageChange(startPosition);
            }
        }
    }
}
