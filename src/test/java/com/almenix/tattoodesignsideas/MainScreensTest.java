/*
 * Drives the drawer activity and the grid activity under Robolectric and checks what a user sees
 * and triggers: the title span, the fragment in R.id.main_container, permission requests, toasts,
 * started intents, the drawer and the exit dialog. The shown() and loadMsgStored() helpers read
 * the drawer activity's fragment manager and its default shared preferences. Permission answers go
 * through answer(), so the activity's own onRequestPermissionsResult runs. Started intents are
 * read through Screens.nextStarted, which skips the permission-request intents queued during
 * start-up.
 */
package com.almenix.tattoodesignsideas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.NewVersion.MainGridViewer;
import com.almenix.tattoodesignsideas.Utils.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.AboutFragment;
import app.fragment.FavoritesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two main screens as a user runs them: J2 to J5, J13 and J14. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Built in a field initializer, so JUnit's new instance per test method gives every test its
     * own activity, already taken through create, start and resume by setup().
     */
    private final MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();

    /**
     * Runs pending fragment transactions first because commits are asynchronous; without it
     * findFragmentById could still return the fragment shown before the last navigation.
     */
    private Fragment shown() {
        drawer.getSupportFragmentManager().executePendingTransactions();
        return drawer.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Defaults to false when the key is absent, so a test sees true only after the activity has
     * written Constants.loadMsg.
     */
    private boolean loadMsgStored() {
        return PreferenceManager.getDefaultSharedPreferences(drawer).getBoolean(Constants.loadMsg, false);
    }

    /** Answers the pending permission request the way the platform does, through the result path. */
    private static void answer(Activity activity, String permission, int result) {
        // The "@android:requestPermissions:" who and the two extras are the form the framework's
        // Activity uses to route a permission result to onRequestPermissionsResult; taking the
        // code from the last request ties the answer to the request that is pending.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void drawerScreenShowsFontTitleGridAndAsksBothPermissions() {
        // The cast holds only if the activity sets a styled title; exactly one CustomTypefaceSpan
        // must lie within it.
        Spanned title = (Spanned) drawer.getSupportActionBar().getTitle();
        assertEquals(1, title.getSpans(0, title.length(), MainDrawerActivity.CustomTypefaceSpan.class).length);
        assertNotNull(((Toolbar) drawer.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(shown() instanceof app.fragment.CategoryItemsFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(drawer).getLastRequestedPermission();
        assertEquals(112, request.requestCode); // read is asked once write is answered
        answer(drawer, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals(113, shadowOf(drawer).getLastRequestedPermission().requestCode);

        // READ_EXTERNAL_STORAGE is granted application-wide before a second activity is built, and
        // that activity's last request is still 112, the write request, because nothing has
        // answered it yet.
        shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainDrawerActivity second = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertEquals(112, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedPermissionShowsOnlyItsOwnToast() {
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Clears toasts shown during setup, so the showedToast checks below see only what these
        // answers produce.
        ShadowToast.reset();
        answer(drawer, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowToast.showedToast(drawer.getString(R.string.request_write_storage)));
        assertFalse(ShadowToast.showedToast(drawer.getString(R.string.request_read_storage)));
        // A code-113 result with empty arrays must not show the read toast, so the handler has to
        // cope with a result that carries no grants.
        drawer.onRequestPermissionsResult(113, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowToast.showedToast(drawer.getString(R.string.request_read_storage)));
        drawer.onRequestPermissionsResult(113, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        assertEquals(drawer.getString(R.string.request_read_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerMenuSwitchesScreens() {
        // The menu callback is called directly with a RoboMenuItem rather than by opening the
        // drawer; favourites must appear, set the title and show a toast with the same text.
        drawer.onNavigationItemSelected(new RoboMenuItem(R.id.nav_fav));
        assertTrue(shown() instanceof FavoritesFragment);
        assertEquals(drawer.getString(R.string.favorites), drawer.getSupportActionBar().getTitle().toString());
        assertEquals(drawer.getString(R.string.favorites), ShadowToast.getTextOfLatestToast());

        drawer.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about_us));
        assertTrue(shown() instanceof AboutFragment);
        TextView about = drawer.findViewById(R.id.tvAbout);
        assertEquals(drawer.getString(R.string.about_text), about.getText().toString());
        assertNotNull(about.getTypeface());
        // Pins the back-stack size after two picks, which decides whether back pops a fragment or
        // asks to exit.
        assertEquals(2, drawer.getSupportFragmentManager().getBackStackEntryCount());

        drawer.onNavigationItemSelected(new RoboMenuItem(R.id.nav_home));
        assertTrue(shown() instanceof app.fragment.CategoryItemsFragment);
        assertEquals(drawer.getString(R.string.toolber_title), drawer.getSupportActionBar().getTitle().toString());

        // More apps only shows a toast, and the category grid stays in place.
        drawer.onNavigationItemSelected(new RoboMenuItem(R.id.nav_more_apps));
        assertEquals(drawer.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof app.fragment.CategoryItemsFragment);
    }

    @Test
    public void bothScreensShareTheApp() {
        // clickMenuItem returns true only when the activity handled the item, so this checks that
        // the share entry is handled in both menus.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_share_app));
        MainGridViewer grid = Robolectric.buildActivity(MainGridViewer.class).setup().get();
        assertTrue(shadowOf(grid).clickMenuItem(R.id.shareApp));
        // Both screens must build the same plain-text SEND whose text is the app_share string
        // followed by the package name.
        for (Intent share : new Intent[]{Screens.nextStarted(drawer), Screens.nextStarted(grid)}) {
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals(drawer.getString(R.string.app_share) + drawer.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once; closing by back animates, hence the
        // settling loop below.
        layout.openDrawer(Gravity.START, false);
        drawer.onBackPressed();
        for (int frame = 0; frame < 5; frame++) { // the slide out settles on draw frames
            // Each pass moves the looper clock 300 ms and lets the layout's computeScroll step the
            // slide, five passes giving 1.5 s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(Gravity.START));

        // With the drawer already closed, back now shows the exit dialog instead.
        drawer.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // No must dismiss the dialog, keep the activity running and leave loadMsg unset; Yes,
        // below, must finish the activity and store loadMsg.
        exit.findViewById(R.id.btnRemoveFavNo).performClick();
        assertFalse(exit.isShowing() || drawer.isFinishing() || loadMsgStored());

        drawer.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRemoveFavYes).performClick();
        assertTrue(drawer.isFinishing() && loadMsgStored());
    }

    @Test
    public void backWithMoreThanOneEntryGoesBackAndStoresLoadMsg() {
        drawer.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about_us));
        // Called for its executePendingTransactions, so the about fragment is committed before
        // back is pressed.
        shown();
        drawer.onBackPressed();
        assertTrue(shown() instanceof app.fragment.CategoryItemsFragment);
        // loadMsg is stored on this back path too, not only when the user confirms exit.
        assertTrue(loadMsgStored());
    }

    @Test
    public void gridViewerMenuRatesAndAsksForFeedback() {
        // The drawer field is still built for this test but is used only for getString.
        MainGridViewer grid = Robolectric.buildActivity(MainGridViewer.class).setup().get();
        assertTrue(grid.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof com.almenix.tattoodesignsideas.NewVersion.CategoryItemsFragment);
        assertEquals(drawer.getString(R.string.toolber_title), grid.getSupportActionBar().getTitle().toString());
        assertEquals(112, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Write is denied here, yet the read request 113 still follows, so a denial does not stop
        // the second request.
        answer(grid, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertEquals(113, shadowOf(grid).getLastRequestedPermission().requestCode);

        shadowOf(grid).clickMenuItem(R.id.rateUs);
        Intent rate = Screens.nextStarted(grid);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains("details?id=com.almenix.tattoodesignsideas"));

        shadowOf(grid).clickMenuItem(R.id.feedback);
        Intent chooser = Screens.nextStarted(grid);
        // The feedback item starts a chooser; the mail intent travels inside it as EXTRA_INTENT,
        // hence getParcelableExtra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        grid.onBackPressed();
        // Back on the grid shows the same exit dialog, and Yes finishes this activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRemoveFavYes).performClick();
        assertTrue(grid.isFinishing());
    }
}
