/*
 * Finds this package's launcher activities by querying the package manager for MAIN with LAUNCHER,
 * then each test takes one by index, builds it with that intent, waits for its grid through
 * Screens.gridOf and prints the title and one line per laid-out row. Nothing is asserted, and an
 * index past the list fails with IndexOutOfBoundsException.
 */
package com.almenix.tattoodesignsideas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start in its host, Robolectric: each launcher activity of the manifest is launched,
 * in a fresh process, through its launcher intent, and what its screen shows is printed. Run with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void firstLauncher() throws Exception {
        launch(0);
    }

    @Test
    public void secondLauncher() throws Exception {
        launch(1);
    }

    private void launch(int index) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The order of this list decides which activity each test gets, and index 1 needs at least
        // two launchers in the manifest.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = launchers.get(index).activityInfo.name;
        // asSubclass fails unless the named class is an Activity, and the intent is the launcher
        // intent aimed at that class.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                new Intent(launcher).setClassName(launcher.getPackage(), name)).setup().get();
        RecyclerView grid = Screens.gridOf(activity);
        // The cast assumes both launchers are AppCompatActivity with a support action bar.
        StringBuilder screen = new StringBuilder("== " + name + "\ntitle: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Rows without an artist name use another layout: their image is firstImage rather
            // than ivProduct, and only artist rows print name and link.
            TextView artist = row.findViewById(R.id.tvArtistName);
            TextView link = row.findViewById(R.id.tvLink);
            Matcher image = Pattern.compile("uri=([^,]*)").matcher(String.valueOf(
                    ((SimpleDraweeView) row.findViewById(artist == null ? R.id.firstImage : R.id.ivProduct)).getController()));
            screen.append("\nrow ").append(i).append(": ").append(artist == null ? "" : artist.getText() + " | " + link.getText() + " | ")
                    .append(image.find() ? image.group(1) : "no image");
        }
        System.out.println(screen);
    }
}
