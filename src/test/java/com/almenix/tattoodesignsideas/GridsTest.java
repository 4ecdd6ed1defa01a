/*
 * Robolectric tests for both category grids: the old one in MainDrawerActivity and the new one in
 * MainGridViewer. Each shows twenty records of a database category and appends more when scrolled
 * to the end. The screens share the application's poses and popularPoses lists, so several tests
 * clear these before building a screen. The @Before step resets LocalBroadcastManager's singleton
 * and both fragments' static ad timestamps, so receivers and ad throttling from one test don't
 * leak into the next. withDatabaseAt repoints the firebase.database.url property for a block, so a
 * test can read its own JSON file, a served answer or a missing source.
 */
package com.almenix.tattoodesignsideas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.almenix.tattoodesignsideas.NewVersion.CategoryItemsFragment;
import com.almenix.tattoodesignsideas.NewVersion.MainGridViewer;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.database.FavoriteDbHelper;
import c.c.a.model.RecordDetails;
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

    /**
     * The single application object that every screen writes into. Tests read its lists and flags
     * directly.
     */
    private final BaseClass app = (BaseClass) RuntimeEnvironment.getApplication();

    @Before
    public void forgetReceiversAndAdsOfEarlierTests() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Zeroing both last-ad times lets the first screen of each test request an ad again, which
        // the ad-log assertions rely on.
        ReflectionHelpers.setStaticField(app.fragment.CategoryItemsFragment.class, "lastAdLoadTime", 0L);
        ReflectionHelpers.setStaticField(CategoryItemsFragment.class, "lastAdTime", 0L);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String imageOf(View view) {
        // Tests look for the image URI or the postprocessor name inside the controller's text.
        return String.valueOf(((SimpleDraweeView) view).getController());
    }

    /** Scrolls the grid's scroll view to its end, as a user's fling would. */
    private static void scrollToBottom(View screen) {
        NestedScrollView scroll = screen.findViewById(R.id.nvMain);
        // The scroll target is the content's bottom minus the viewport height. For example, 2000
        // pixels of content in an 800-pixel view scrolls to 1200, bringing the end into view.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Fires the view tree observer's scroll listeners directly, so any listener watching for
        // the end runs now.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Runs the steps with the database read from the given URL, then points it back at the sample. */
    private static void withDatabaseAt(String url, ThrowingRunnable steps) throws Throwable {
        // Saves the usual sample URL. The finally block restores it even when the steps throw, so
        // later tests read the sample again.
        String sample = System.getProperty("firebase.database.url");
        System.setProperty("firebase.database.url", url);
        try {
            steps.run();
        } finally {
            System.setProperty("firebase.database.url", sample);
        }
    }

    @Test
    public void oldGridShowsTheFirstTwentyPhotoPosesNewestFirst() throws Exception {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All 27 records of the category are loaded into popularPoses, though only 20 are shown.
        assertEquals(27, app.popularPoses.size());
        assertEquals(20, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        // The first row is pp27, the highest-numbered record, so the grid lists newest first.
        assertEquals("http://127.0.0.1:8089/posts/pp27.html", text(first, R.id.tvLink));
        assertEquals(app.poses.get(0).getSummary(), text(first, R.id.tvArtistName));
        assertTrue(imageOf(first.findViewById(R.id.ivProduct)).contains("uri=http://127.0.0.1:8089/v0/b/tattoos/o/pp%2Fpp27.jpg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLoadMsg).getVisibility());
        // No ad server is reachable, so the banner's failure is logged under this tag.
        assertTrue(ShadowLog.getLogsForTag("BannerAds Error").get(0).msg.contains("No ad server"));

        // Once the loadMsg preference is true, a newly built activity hides the load message.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(Constants.loadMsg, true).commit();
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tvLoadMsg).getVisibility());
    }

    @Test
    public void gridsAppendTwentyThenTheRemainderOnTheMainThreadWhenScrolledToTheBottom() throws Exception {
        final List<Thread> writers = new ArrayList<>();
        // Replaces app.poses with a list that records the thread of every add or addAll. The end
        // of the test checks each recorded thread against the main looper's.
        app.poses = new ArrayList<RecordDetails>() {
            @Override
            public boolean add(RecordDetails record) {
                writers.add(Thread.currentThread());
                return super.add(record);
            }

            @Override
            public boolean addAll(Collection<? extends RecordDetails> records) {
                writers.add(Thread.currentThread());
                return super.addAll(records);
            }
        };
        for (Class<? extends Activity> screen : Arrays.asList(MainDrawerActivity.class, MainGridViewer.class)) {
            // Both screens run the same steps, each starting from empty shared lists.
            app.poses.clear();
            app.popularPoses.clear();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Screens.gridOf(activity);
            // Appends a copy of the first twenty records, so more than one further page exists.
            // The old grid's 27 become 47, giving pages of 20, then 40, then 47.
            app.popularPoses.addAll(new ArrayList<>(app.popularPoses.subList(0, 20)));
            // the second page from this screen's fragment, the rest from a new one that reuses the lists
            for (final int shown : new int[]{40, app.popularPoses.size()}) {
                if (shown > 40) {
                    activity = Robolectric.buildActivity(screen).setup().get();
                }
                final RecyclerView grid = Screens.gridOf(activity);
                final View indicator = activity.findViewById(R.id.llIndicator);
                scrollToBottom(activity.findViewById(R.id.nvMain));
                // The load indicator appears as soon as the end is reached. The wait then requires
                // the page to be appended and the indicator hidden again.
                assertEquals(View.VISIBLE, indicator.getVisibility());
                Screens.waitUntil(() -> grid.getAdapter().getItemCount() == shown && indicator.getVisibility() == View.GONE);
                // app.poses must equal the prefix of popularPoses of the same length, in the same
                // order.
                assertEquals(app.popularPoses.subList(0, shown), app.poses);
            }
        }
        // Every write to app.poses, including those from database callbacks, must have run on the
        // main thread.
        for (Thread writer : writers) {
            assertSame(Looper.getMainLooper().getThread(), writer);
        }
    }

    @Test
    public void gridsShowACategoryOfFewerThanTwenty() throws Throwable {
        // One design record is stored once under PhotoPoses and twice under "Black & Gray". The
        // old grid must therefore show 1 item and the new grid 2, proving a short category is
        // shown whole.
        String design = "{\"artistName\":\"Ann\",\"imageUrl\":\"http://127.0.0.1:8089/a.jpg\",\"category\":\"c\",\"tattooLink\":\"l\",\"downloads\":\"1\"}";
        File tree = File.createTempFile("database", ".json");
        Files.write(tree.toPath(), ("{\"Categories\":{\"PhotoPoses\":{\"a\":" + design + "},\"Black & Gray\":{\"a\":"
                + design + ",\"b\":" + design + "}}}").getBytes("UTF-8"));
        withDatabaseAt(tree.toURI().toString(), () -> {
            assertEquals(1, Screens.gridOf(Robolectric.buildActivity(MainDrawerActivity.class).setup().get()).getAdapter().getItemCount());
            // Cleared between the two screens, since both fill the same shared lists.
            app.poses.clear();
            app.popularPoses.clear();
            assertEquals(2, Screens.gridOf(Robolectric.buildActivity(MainGridViewer.class).setup().get()).getAdapter().getItemCount());
        });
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

        // Tapping the empty heart stores the row's image URL, sets the record's locale to "YES"
        // and swaps the visible icon.
        row.findViewById(R.id.ivUnFavourite).performClick();
        assertEquals(1, db.countByUrl(image));
        assertEquals("YES", app.poses.get(1).getLocale());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivFavourite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivUnFavourite).getVisibility());

        // Binds a fresh holder to item 1 to check that the favourite state is applied on binding,
        // not only to the clicked row.
        RecyclerView.ViewHolder stored = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(stored, 1);
        assertEquals(View.VISIBLE, stored.itemView.findViewById(R.id.ivFavourite).getVisibility());
        assertEquals(View.GONE, stored.itemView.findViewById(R.id.ivUnFavourite).getVisibility());

        row.findViewById(R.id.ivFavourite).performClick();
        // Removal is announced on the "favorite" local broadcast with fav set to "removed". The
        // wait covers its delivery on the main looper.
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
        // The image, name and link of a row each open TattoosDetails, with the row position as a
        // String extra: "3" for the fourth row.
        for (int id : new int[]{R.id.ivProduct, R.id.tvArtistName, R.id.tvLink}) {
            row.findViewById(id).performClick();
            details = Screens.nextStarted(activity);
            assertEquals(TattoosDetails.class.getName(), details.getComponent().getClassName());
            assertEquals("3", details.getStringExtra(Constants.catPosition));
        }
        // The details screen reads app.poses, so it shows the same record's summary as the tapped
        // row.
        TattoosDetails shown = Robolectric.buildActivity(TattoosDetails.class, details).setup().get();
        assertEquals(app.poses.get(3).getSummary(), ((TextView) shown.findViewById(R.id.tvArtistName)).getText().toString());
    }

    @Test
    public void newGridShowsBlackAndGrayInThreeColumnsAndRefreshes() throws Exception {
        ActivityController<MainGridViewer> controller = Robolectric.buildActivity(MainGridViewer.class).setup();
        final RecyclerView grid = Screens.gridOf(controller.get());
        // The new grid uses three columns, against two in the old one.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(20, grid.getAdapter().getItemCount());
        // The first cell is bg26, the highest-numbered of the category's 26 records.
        assertTrue(imageOf(grid.getChildAt(0).findViewById(R.id.firstImage)).contains("uri=http://127.0.0.1:8089/v0/b/tattoos/o/bg%2Fbg26.jpg"));
        assertTrue(ShadowLog.getLogsForTag("Tattoos Designs").get(0).msg.contains("failed to load: No ad server"));
        Robolectric.buildActivity(MainGridViewer.class).setup().destroy(); // within ten seconds: no second ad
        // Still one log entry: the second screen, built and destroyed straight after, made no ad
        // attempt.
        assertEquals(1, ShadowLog.getLogsForTag("Tattoos Designs").size());
        final int[] refreshes = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // A favTattooDeleted broadcast must make the adapter report one change.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(Constants.favTattooDeleted));
        Screens.waitUntil(() -> refreshes[0] == 1);
        // With adShown set, a pause and resume refreshes the grid a second time and clears the
        // flag.
        app.adShown = true;
        controller.pause().resume();
        assertEquals(2, refreshes[0]);
        assertFalse(app.adShown);

        // Scrolling to the end appends the remaining six records (20 + 6 = 26). The appended
        // objects are the same instances held in popularPoses.
        scrollToBottom(controller.get().findViewById(R.id.nvMain));
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 26);
        assertSame(app.popularPoses.get(25), app.poses.get(25));
    }

    @Test
    public void newGridRefillsItsListsOnEachDeliveryUntilDestroyed() throws Throwable {
        final RecyclerView grid = Screens.gridOf(Robolectric.buildActivity(MainGridViewer.class).setup().get());
        final RecyclerView.Adapter<?> first = grid.getAdapter();
        // Calls loadCategories again on the fragment's static instance, as if the node were
        // delivered once more. The grid then gets a new adapter.
        CategoryItemsFragment.instance.loadCategories(); // the node delivered once more
        Screens.waitUntil(() -> grid.getAdapter() != first);
        // The lists are refilled rather than appended to. They still hold 26 records, with the
        // first twenty shown and bg26 first.
        assertEquals(26, app.popularPoses.size());
        assertEquals(app.popularPoses.subList(0, 20), app.poses);
        assertTrue(app.poses.get(0).getLabel().contains("bg26"));

        CountDownLatch answer = new CountDownLatch(1);
        // The served database holds the latch. The screen is built and destroyed before countDown,
        // so its data arrives only afterwards.
        withDatabaseAt(Screens.serveDatabase(answer), () -> {
            app.poses.clear();
            app.popularPoses.clear();
            Robolectric.buildActivity(MainGridViewer.class).setup().destroy();
            final boolean[] read = {false};
            // A second listener on the same node shows when the data has come in. The sleep and
            // the main-looper idle then run any callbacks posted for the destroyed screen, which
            // must leave popularPoses empty.
            FirebaseDatabase.getInstance().getReference().child("Categories").child("Black & Gray").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    read[0] = true;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            answer.countDown();
            Screens.waitUntil(() -> read[0]);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(app.popularPoses.isEmpty());
        });
    }

    @Test
    public void failedDatabaseReadLeavesTheGridEmpty() throws Throwable {
        // Appending ".missing" points the database at a source that doesn't exist, so the read
        // fails and is logged.
        withDatabaseAt(System.getProperty("firebase.database.url") + ".missing", () -> {
            MainGridViewer activity = Robolectric.buildActivity(MainGridViewer.class).setup().get();
            Screens.waitUntil(() -> !ShadowLog.getLogsForTag("FirebaseDatabase").isEmpty());
            shadowOf(Looper.getMainLooper()).idle(); // the posted onCancelled
            // After the failure, no adapter is set and app.poses stays empty.
            assertNull(((RecyclerView) activity.findViewById(R.id.rvCategoryItems)).getAdapter());
            assertTrue(app.poses.isEmpty());
        });
    }

    @Test
    public void tappingACellOpensTheViewerWhoseOverlayFollowsTheSwipe() throws Exception {
        MainGridViewer activity = Robolectric.buildActivity(MainGridViewer.class).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        String served = Screens.serveImage("design.png");
        // Gives record 5 a served image, so the download steps below have a real file to save.
        app.poses.get(5).setLabel(served);
        // Tapping the third cell opens a full-screen dialog viewer at page 2, the cell's index.
        grid.getChildAt(2).findViewById(R.id.firstImage).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        ImageOverlayView overlay = (ImageOverlayView) root.getChildAt(1);
        assertEquals(2, pager.getCurrentItem());
        // image_margin serves both as the pager's page margin and as its left padding.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.image_margin);
        assertEquals(margin, pager.getPageMargin());
        assertEquals(margin, pager.getPaddingLeft());
        Screens.waitUntil(() -> pager.findViewWithTag(2) != null);
        SimpleDraweeView page = pager.findViewWithTag(2);
        // With the rounding and post-processing options on, pages are drawn as circles through a
        // grayscale postprocessor.
        assertTrue(page.getHierarchy().getRoundingParams().getRoundAsCircle());
        assertTrue(imageOf(page).contains("GrayscalePostprocessor"));

        // Moving the pager to page 5 makes the overlay act on record 5, the one with the served
        // image.
        pager.setCurrentItem(5);
        // btnShare sends the link as plain text. ivShare goes through a chooser whose inner intent
        // carries "Image Link: " plus the link.
        overlay.findViewById(R.id.btnShare).performClick();
        assertEquals(served, Screens.nextStarted(activity).getStringExtra(Intent.EXTRA_TEXT));
        overlay.findViewById(R.id.ivShare).performClick();
        Intent share = Screens.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Image Link: " + served));
        assertEquals("", ((TextView) overlay.findViewById(R.id.tvDescription)).getText().toString());

        // Three downloads follow: the first cannot create the folder, the second cannot write the
        // image, and the third succeeds.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File folder = new File(pictures, "PhotoPosesForBoys");
        File plainFile = new File(pictures, "plain");
        assertTrue(plainFile.createNewFile());
        // A symbolic link to a path under a plain file stops the folder from being made. The
        // progress dialog must still close afterwards.
        Files.createSymbolicLink(folder.toPath(), new File(plainFile, "inside").toPath()); // the folder can't be made
        overlay.findViewById(R.id.ivDownload).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Replacing the link with a plain file of the same name makes the image write fail. That
        // must show the error toast and no success toast.
        assertTrue(folder.delete() && folder.createNewFile()); // the image can't be written
        overlay.findViewById(R.id.ivDownload).performClick();
        Screens.waitUntil(() -> ShadowToast.showedToast("There was an issue saving the image."));
        assertFalse(ShadowToast.showedToast("Save Image Successfully.."));
        assertTrue(folder.delete());
        overlay.findViewById(R.id.ivDownload).performClick();
        // With the obstacle gone, exactly one non-empty file is saved and the success toast shows.
        Screens.waitUntil(() -> folder.list() != null && folder.list().length == 1);
        assertTrue(folder.listFiles()[0].length() > 0);
        assertEquals("Save Image Successfully..", ShadowToast.getTextOfLatestToast());
    }
}
