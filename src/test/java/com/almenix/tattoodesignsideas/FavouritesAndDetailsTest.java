/*
 * Robolectric tests for the favourites database, the favourites list in the drawer, the details
 * screen opened from it, image download, the full-photo activity, image-name extraction and the
 * web page activity. Each test stores its own favourites through the favourite helper. It then
 * drives the screens by clicking views and reads the intents they start through
 * Screens.nextStarted. The @Before step clears LocalBroadcastManager's singleton, so receivers
 * registered in one test never see broadcasts sent in the next.
 */
package com.almenix.tattoodesignsideas;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.tattoodesignsideas.Activities.FavTattoosDetails;
import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.Activities.OpenPost;
import com.almenix.tattoodesignsideas.Activities.ViewFullPhoto;
import com.almenix.tattoodesignsideas.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.FavoriteDbHelper;
import c.c.a.model.CardInfo;
import c.c.a.overlay.ImageOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, the details screens, the full photo and the web page: J10 to J12. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndDetailsTest {

    /**
     * A new test-class instance, and so a new helper, is made for each test. The helper is used
     * both to seed favourites and to check the stored rows.
     */
    private final FavoriteDbHelper db = new FavoriteDbHelper(RuntimeEnvironment.getApplication());

    @Before
    public void forgetReceiversOfEarlierTests() {
        // Nulls the static singleton through reflection, so the next getInstance builds a fresh
        // manager with no receivers left from earlier tests in the same process.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Stores a favourite whose URL is built from the name and whose caption is the image URL.
     * Subtitle "Black & Gray" and thumbUrl "12" are fixed. The caption is the value that
     * countByUrl and removeByUrl key on.
     */
    private CardInfo favourite(String name, String image) {
        CardInfo card = new CardInfo();
        card.setSubtitle("Black & Gray");
        card.setName(name);
        card.setUrl("http://127.0.0.1:8089/posts/" + name + ".html");
        card.setCaption(image);
        card.setThumbUrl("12");
        db.addFavorite(card);
        return card;
    }

    /** Opens Favorites from the drawer, as a user does; the list is built from the database there. */
    private RecyclerView favouritesOf(MainDrawerActivity activity) throws Exception {
        // Navigation is triggered as a user would trigger it. executePendingTransactions then
        // commits the fragment now, so its views exist for findViewById.
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_fav));
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.findViewById(R.id.rvFavorite);
        // Waits until every adapter item has a laid-out child, so that getChildAt(i) is item i. A
        // null adapter also ends the wait.
        Screens.waitUntil(() -> list.getAdapter() == null || list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any view in the activity's layout can be found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void databaseKeepsEachFieldOfAFavouriteOnce() {
        CardInfo stored = favourite("ada", "http://127.0.0.1:8089/o/t%2Fada.jpg?alt=media");
        // Adds the same card a second time. The size check below expects a single row, so a
        // duplicate caption must not create another.
        favourite("ada", stored.getCaption());
        List<CardInfo> all = db.getAllFavorites();
        assertEquals(1, all.size());
        assertEquals(stored.getSubtitle(), all.get(0).getSubtitle());
        assertEquals(stored.getName(), all.get(0).getName());
        assertEquals(stored.getUrl(), all.get(0).getUrl());
        assertEquals(stored.getCaption(), all.get(0).getCaption());
        assertEquals(stored.getThumbUrl(), all.get(0).getThumbUrl());
        // Removal is keyed on the image URL held in the caption, and the count of 0 afterwards
        // proves the row is gone.
        db.removeByUrl(stored.getCaption());
        assertEquals(0, db.countByUrl(stored.getCaption()));
    }

    @Test
    public void favouritesListDeletesAfterAskingAndRefreshesTheGrid() throws Exception {
        favourite("ada", "http://127.0.0.1:8089/o/t%2Fada.jpg?alt=media");
        favourite("ben", "http://127.0.0.1:8089/o/t%2Fben.jpg?alt=media");
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        final List<Intent> deleted = new ArrayList<>();
        // Records every favTattooDeleted broadcast, so the end of the test can check that each
        // confirmed delete sent one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent);
            }
        }, new IntentFilter(Constants.favTattooDeleted));
        RecyclerView list = favouritesOf(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.noFav).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Black & Gray", text(row, R.id.tvCategoryFav));
        assertEquals("ada", text(row, R.id.tvArtistNameFav));
        assertEquals("http://127.0.0.1:8089/o/t%2Fada.jpg?alt=media", text(row, R.id.tvImgLink));

        // Tapping delete only opens a confirmation dialog. Answering No must close it and leave
        // both rows in the database.
        row.findViewById(R.id.ivDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnRemoveFavNo).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, db.getAllFavorites().size());

        // Deletes the top row twice, confirming each time. left is the count expected afterwards,
        // 1 and then 0, in both the database and the adapter. The wait lets the list lay out
        // again, so getChildAt(0) is the new top row.
        for (int left = 1; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnRemoveFavYes).performClick();
            assertEquals(left, db.getAllFavorites().size());
            assertEquals(left, list.getAdapter().getItemCount());
            Screens.waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        }
        // With nothing left, the empty-list message shows and the list itself is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFav).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Local broadcasts are delivered later on the main looper, so the test waits for both
        // before reading their extras.
        Screens.waitUntil(() -> deleted.size() == 2);
        assertEquals("ItemDeleted", deleted.get(0).getStringExtra("message"));
    }

    @Test
    public void favouriteDetailsStepsTogglesSharesAndOpensThePhotoAndPost() throws Exception {
        for (String name : new String[]{"ada", "ben", "cleo"}) {
            favourite(name, "http://127.0.0.1:8089/o/t%2F" + name + ".jpg?alt=media");
        }
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Opens the second favourite, ben, so the details screen starts in the middle of the three
        // entries.
        favouritesOf(main).getChildAt(1).findViewById(R.id.ivTattooFav).performClick();
        FavTattoosDetails details = Robolectric.buildActivity(FavTattoosDetails.class, Screens.nextStarted(main)).setup().get();
        assertEquals("ben", text(details, R.id.tvArtistName));
        assertEquals("http://127.0.0.1:8089/posts/ben.html", text(details, R.id.tvTattooLink));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFavSelected).getVisibility());

        // Pairs each press with the name expected after it. btn_favorite_clicked steps forward:
        // ben to cleo, then stays at cleo. btn_location_clicked steps back: cleo to ben to ada,
        // then stays at ada. The "no more" toast is expected only at indices 1 and 4, the presses
        // made at an end.
        String[] shown = {"cleo", "cleo", "ben", "ada", "ada"};
        int[] buttons = {R.id.btn_favorite_clicked, R.id.btn_favorite_clicked, R.id.btn_location_clicked,
                R.id.btn_location_clicked, R.id.btn_location_clicked};
        for (int i = 0; i < buttons.length; i++) {
            // Reset before each press, so showedToast sees only that press's toast.
            ShadowToast.reset();
            details.findViewById(buttons[i]).performClick();
            assertEquals(shown[i], text(details, R.id.tvArtistName));
            assertEquals(i == 1 || i == 4, ShadowToast.showedToast(details.getString(R.string.no_more_tattoos)));
        }

        // favourite, share, report and photo act on the entry shown, ada, not on the one opened
        String image = "http://127.0.0.1:8089/o/t%2Fada.jpg?alt=media";
        // ada is shown and stored, so the selected heart removes her from the database and swaps
        // in the plain heart.
        details.findViewById(R.id.btnFavSelected).performClick();
        assertEquals(0, db.countByUrl(image));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFav).getVisibility());
        // Stepping forward to ben, still a favourite, shows the selected icon. Stepping back to
        // ada and tapping the plain heart then stores her again, giving a count of 1.
        details.findViewById(R.id.btn_favorite_clicked).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFavSelected).getVisibility());
        details.findViewById(R.id.btn_location_clicked).performClick();
        details.findViewById(R.id.btnFav).performClick();
        assertEquals(1, db.countByUrl(image));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFavSelected).getVisibility());

        // Share goes through a chooser, so the shared text sits in the inner intent under
        // EXTRA_INTENT.
        details.findViewById(R.id.btn_add_favorite_clicked).performClick();
        String shared = Screens.nextStarted(details).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Details: http://127.0.0.1:8089/posts/ada.html") && shared.contains("Source: " + image));
        // The report button also opens a chooser, here around a mailto intent. Its body lists the
        // category, the details link, and the thumbUrl value "12" as the body placement.
        details.findViewById(R.id.btn_search_clicked).performClick();
        Intent report = Screens.nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", report.getData().getScheme());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("Category: Black & Gray\n\nDetails: http://127.0.0.1:8089/posts/ada.html\n\nBody Placement: 12"));

        // Both the photo button and btn_post_clicked start ViewFullPhoto with ada's image URL.
        for (int id : new int[]{R.id.btnPhoto, R.id.btn_post_clicked}) {
            details.findViewById(id).performClick();
            Intent photo = Screens.nextStarted(details);
            assertEquals(ViewFullPhoto.class.getName(), photo.getComponent().getClassName());
            assertEquals(image, photo.getStringExtra(Constants.imageUrl));
        }
        // Tapping the details row opens the post, passing the link under the "Key" extra that
        // OpenPost reads.
        details.findViewById(R.id.llTattooDetails).performClick();
        assertEquals("http://127.0.0.1:8089/posts/ada.html", Screens.nextStarted(details).getStringExtra("Key"));
        details.findViewById(R.id.icBack).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void downloadSavesTheImageUnderTattooDesignsAndFullPhotoShowsIt() throws Exception {
        // Serves rose.png and returns its URL. The saved file below is named after the last part
        // of that URL.
        String served = Screens.serveImage("rose.png");
        favourite("ada", served);
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        favouritesOf(main).getChildAt(0).findViewById(R.id.tvImgLink).performClick();
        FavTattoosDetails details = Robolectric.buildActivity(FavTattoosDetails.class, Screens.nextStarted(main)).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "TattooDesigns");
        // A plain file named TattooDesigns blocks the folder from being made. The first download
        // must therefore fail with a toast, and its progress dialog must close.
        assertTrue(folder.createNewFile()); // a file where the folder should be: the write fails
        details.findViewById(R.id.icDownload).performClick();
        Screens.waitUntil(() -> ShadowToast.showedToast("Your Tattoo could not be Downloaded"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the blocker removed, the second attempt can create the folder and write rose.png
        // there.
        assertTrue(folder.delete());
        details.findViewById(R.id.icDownload).performClick();
        File saved = new File(folder, "rose.png");
        // The save finishes after the click returns, so the test polls until the file has bytes.
        Screens.waitUntil(() -> saved.length() > 0);
        assertTrue(saved.length() > 0);
        assertEquals("Your Tattoo is Downloaded", ShadowToast.getTextOfLatestToast());

        // Gives the same served URL straight to ViewFullPhoto. The wait covers Glide's
        // asynchronous load.
        ViewFullPhoto photo = Robolectric.buildActivity(ViewFullPhoto.class,
                new Intent().putExtra(Constants.imageUrl, served)).setup().get();
        ImageView view = photo.findViewById(R.id.iv_photo);
        Screens.waitUntil(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void imageNameIsTheTextAfterTheFirst2FOrTheLastSlashUpToTheQuery() {
        // Built with new rather than through Robolectric, so the activity is never created and
        // only its string helper is called.
        FavTattoosDetails details = new FavTattoosDetails();
        ImageOverlayView overlay = new ImageOverlayView(RuntimeEnvironment.getApplication(), 0, null);
        // A storage-style URL: the text after the first "%2F" up to "?" gives rose.jpg. The loop
        // adds a plain path with a query and a "%2F" with no query, and both must also give
        // rose.jpg.
        String storage = "http://127.0.0.1:8089/o/tattoos%2Frose.jpg?alt=media";
        assertEquals("rose.jpg", details.extractImageUrl(storage));
        assertEquals("rose.jpg", overlay.extractImageUrl(storage));
        for (String url : new String[]{"http://127.0.0.1/rose.jpg?x=1", "http://127.0.0.1/o/t%2Frose.jpg"}) {
            assertEquals("rose.jpg", details.extractImageUrl(url));
            assertEquals("rose.jpg", overlay.extractImageUrl(url));
        }
    }

    @Test
    public void openPostLoadsTheLinkAndToastsAnError() {
        String link = "http://127.0.0.1:8089/posts/ada.html";
        OpenPost post = Robolectric.buildActivity(OpenPost.class, new Intent().putExtra("Key", link)).setup().get();
        WebView web = post.findViewById(R.id.weblinker);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Calls the web client's callbacks by hand. An error must show the web_page_error toast,
        // and a finished page must dismiss the progress dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", link);
        assertEquals(post.getString(R.string.web_page_error), ShadowToast.getTextOfLatestToast());
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertFalse(progress.isShowing());
        post.findViewById(R.id.icBack).performClick();
        assertTrue(post.isFinishing());
    }
}
