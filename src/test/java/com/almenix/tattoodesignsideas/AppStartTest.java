/*
 * Robolectric test of application start-up. It first checks the state the application's onCreate
 * leaves behind: empty pose lists, an initialised Fresco, and a FirebaseMessaging log that names
 * the topic. It then resolves the launcher intent for the app's package and starts
 * MainDrawerActivity with it. Finally it checks the action-bar title, the fragment in
 * main_container, and a grid of twenty items backed by a filled app.poses.
 */
package com.almenix.tattoodesignsideas;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: the application starts its libraries, and the launcher activity comes up with its grid. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityComesUpWithTitleAndGrid() throws Exception {
        BaseClass app = (BaseClass) RuntimeEnvironment.getApplication();
        // This runs before any activity is built, so the lists are exactly as the application's
        // onCreate left them.
        assertTrue(app.poses.isEmpty() && app.savedPoses.isEmpty() && app.popularPoses.isEmpty());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.contains("dev_journal_photo_poses"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Two activities in this package answer the launcher intent.
        assertEquals(2, app.getPackageManager().queryIntentActivities(launcher, 0).size());
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class, launcher).setup().get();
        assertEquals("Tattoo Designs", activity.getSupportActionBar().getTitle().toString());
        Fragment grid = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(grid instanceof app.fragment.CategoryItemsFragment);
        assertEquals(20, Screens.gridOf(activity).getAdapter().getItemCount());
        // Once the grid is shown, app.poses holds records, so its first entry can be read and
        // carries a label.
        assertNotNull(app.poses.get(0).getLabel());
    }
}
