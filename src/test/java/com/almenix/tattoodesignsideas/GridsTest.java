package com.almenix.tattoodesignsideas;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.Activities.TattoosDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.NewVersion.MainGridViewer;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.FavoriteDbHelper;
import c.c.a.overlay.ImageOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both category grids: J6 to J9, J15 and J16. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {

    private final BaseClass app = (BaseClass) RuntimeEnvironment.getApplication();

    @Before
    public void forgetReceiversOfEarlierTests() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String imageOf(View view) {
        return String.valueOf(((SimpleDraweeView) view).getController());
    }

    /** Scrolls the grid's scroll view to its end, as a user's fling would. */
    private static void scrollToBottom(View screen) {
        NestedScrollView scroll = screen.findViewById(R.id.nvMain);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void oldGridShowsTheFirstTwentyPhotoPosesNewestFirst() throws Exception {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(27, app.popularPoses.size());
        assertEquals(20, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertEquals("http://127.0.0.1:8089/posts/pp27.html", text(first, R.id.tvLink));
        assertEquals(app.poses.get(0).getSummary(), text(first, R.id.tvArtistName));
        assertTrue(imageOf(first.findViewById(R.id.ivProduct)).contains("uri=http://127.0.0.1:8089/v0/b/tattoos/o/pp%2Fpp27.jpg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLoadMsg).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("BannerAds Error").get(0).msg.contains("No ad server"));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(Constants.loadMsg, true).commit();
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tvLoadMsg).getVisibility());
    }

    @Test
    public void oldGridAppendsTwentyThenTheRemainderWhenScrolledToTheBottom() throws Exception {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        final RecyclerView grid = Screens.gridOf(activity);
        app.popularPoses.addAll(new ArrayList<>(app.popularPoses.subList(0, 20)));
        for (final int shown : new int[]{40, 47}) {
            scrollToBottom(activity.findViewById(R.id.nvMain));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llIndicator).getVisibility());
            Screens.waitUntil(() -> grid.getAdapter().getItemCount() == shown
                    && activity.findViewById(R.id.llIndicator).getVisibility() == View.GONE);
            assertEquals(shown, app.poses.size());
            assertSame(app.popularPoses.get(shown - 1), app.poses.get(shown - 1));
        }
    }

    @Test
    public void favouriteToggleOnARowStoresRemovesAndSwapsIcons() throws Exception {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        View row = grid.getChildAt(1);
        FavoriteDbHelper db = new FavoriteDbHelper(activity);
        String image = app.poses.get(1).getLabel();
        final List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("favorite"));

        row.findViewById(R.id.ivUnFavourite).performClick();
        assertEquals(1, db.countByUrl(image));
        assertEquals("YES", app.poses.get(1).getLocale());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivFavourite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivUnFavourite).getVisibility());

        RecyclerView.ViewHolder stored = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(stored, 1);
        assertEquals(View.VISIBLE, stored.itemView.findViewById(R.id.ivFavourite).getVisibility());
        assertEquals(View.GONE, stored.itemView.findViewById(R.id.ivUnFavourite).getVisibility());

        row.findViewById(R.id.ivFavourite).performClick();
        Screens.waitUntil(() -> !sent.isEmpty());
        assertEquals(0, db.countByUrl(image));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivUnFavourite).getVisibility());
        assertEquals("removed", sent.get(0).getStringExtra("fav"));
    }

    @Test
    public void tappingARowOpensItsDetails() throws Exception {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        View row = Screens.gridOf(activity).getChildAt(3);
        Intent details = null;
        for (int id : new int[]{R.id.ivProduct, R.id.tvArtistName, R.id.tvLink}) {
            row.findViewById(id).performClick();
            details = Screens.nextStarted(activity);
            assertEquals(TattoosDetails.class.getName(), details.getComponent().getClassName());
            assertEquals("3", details.getStringExtra(Constants.catPosition));
        }
        TattoosDetails shown = Robolectric.buildActivity(TattoosDetails.class, details).setup().get();
        assertEquals(app.poses.get(3).getSummary(), ((TextView) shown.findViewById(R.id.tvArtistName)).getText().toString());
    }

    @Test
    public void newGridShowsBlackAndGrayInThreeColumnsAndRefreshes() throws Exception {
        ActivityController<MainGridViewer> controller = Robolectric.buildActivity(MainGridViewer.class).setup();
        final RecyclerView grid = Screens.gridOf(controller.get());
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(20, grid.getAdapter().getItemCount());
        assertTrue(imageOf(grid.getChildAt(0).findViewById(R.id.firstImage)).contains("uri=http://127.0.0.1:8089/v0/b/tattoos/o/bg%2Fbg26.jpg"));
        assertTrue(ShadowLog.getLogsForTag("Tattoos Designs").get(0).msg.contains("failed to load: No ad server"));
        final int[] refreshes = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(Constants.favTattooDeleted));
        Screens.waitUntil(() -> refreshes[0] == 1);
        app.adShown = true;
        controller.pause().resume();
        assertEquals(2, refreshes[0]);
        assertFalse(app.adShown);

        scrollToBottom(controller.get().findViewById(R.id.nvMain));
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 26);
        assertSame(app.popularPoses.get(25), app.poses.get(25));
    }

    @Test
    public void failedDatabaseReadLeavesTheGridEmpty() throws Exception {
        String sample = System.getProperty("firebase.database.url");
        System.setProperty("firebase.database.url", sample + ".missing");
        try {
            MainGridViewer activity = Robolectric.buildActivity(MainGridViewer.class).setup().get();
            Screens.waitUntil(() -> !ShadowLog.getLogsForTag("FirebaseDatabase").isEmpty());
            shadowOf(Looper.getMainLooper()).idle(); // the posted onCancelled
            assertNull(((RecyclerView) activity.findViewById(R.id.rvCategoryItems)).getAdapter());
            assertTrue(app.poses.isEmpty());
        } finally {
            System.setProperty("firebase.database.url", sample);
        }
    }

    @Test
    public void tappingACellOpensTheViewerWhoseOverlayFollowsTheSwipe() throws Exception {
        MainGridViewer activity = Robolectric.buildActivity(MainGridViewer.class).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        String served = Screens.serveImage("design.png");
        app.poses.get(5).setLabel(served);
        grid.getChildAt(2).findViewById(R.id.firstImage).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        ImageOverlayView overlay = (ImageOverlayView) root.getChildAt(1);
        assertEquals(2, pager.getCurrentItem());
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.image_margin);
        assertEquals(margin, pager.getPageMargin());
        assertEquals(margin, pager.getPaddingLeft());
        Screens.waitUntil(() -> pager.findViewWithTag(2) != null);
        SimpleDraweeView page = pager.findViewWithTag(2);
        assertTrue(page.getHierarchy().getRoundingParams().getRoundAsCircle());
        assertTrue(imageOf(page).contains("GrayscalePostprocessor"));

        pager.setCurrentItem(5);
        overlay.findViewById(R.id.btnShare).performClick();
        assertEquals(served, Screens.nextStarted(activity).getStringExtra(Intent.EXTRA_TEXT));
        overlay.findViewById(R.id.ivShare).performClick();
        Intent share = Screens.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Image Link: " + served));
        assertEquals("", ((TextView) overlay.findViewById(R.id.tvDescription)).getText().toString());

        overlay.findViewById(R.id.ivDownload).performClick();
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoPosesForBoys");
        Screens.waitUntil(() -> folder.list() != null && folder.list().length == 1);
        assertTrue(folder.listFiles()[0].length() > 0);
        assertEquals("Save Image Successfully..", ShadowToast.getTextOfLatestToast());
    }
}
