package com.almenix.tattoodesignsideas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

/** Waits on the main looper for what the app shows once its data has arrived. */
public final class Screens {

    /** The next activity the given one started, past its permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper until the grid of the activity has rows (the database read is async). */
    public static RecyclerView gridOf(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rvCategoryItems);
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }
}
