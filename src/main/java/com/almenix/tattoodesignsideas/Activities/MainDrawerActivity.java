/*
 * Hosts the navigation drawer and the toolbar, and swaps fragments inside main_container. onCreate
 * titles the toolbar with a custom-font span, wires the drawer toggle, shows the category list,
 * asks for storage permissions, and runs the first-launch hook while app.firstLaunch is set. A
 * drawer choice retitles the toolbar, pops one back-stack entry when there are two or more, and
 * except for home replaces the fragment. Back first closes an open drawer. With exactly one
 * back-stack entry it asks before exiting, and otherwise it pops. Both the exit and the pop set
 * the loadMsg preference.
 */
package com.almenix.tattoodesignsideas.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import app.fragment.AboutFragment;
import app.fragment.CategoryItemsFragment;
import app.fragment.FavoritesFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.almenix.tattoodesignsideas.BaseClasses.BaseActivity;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.almenix.tattoodesignsideas.Utils.PreferenceHelper;
import com.almenix.tattoodesignsideas.R;

public class MainDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, InterstitialAdListener {


    //region variables declaration
    public static Toolbar toolbar;
    private BaseClass app;
    private InterstitialAd interstitialAd;
    DrawerLayout drawerLayout;
    private PreferenceHelper preferences;
    /**
     * Loaded from comic_bold.ttf in onCreate and used by every toolbar title span, including those
     * built in onNavigationItemSelected.
     */
    Typeface titleTypeface;

    //endregion

    //region METHODS TO EXECUTE ON FIRST LAUNCH OF APP
    private void onFirstLaunch() {
    }
    //endregion

    //region SHARE APP
    public void shareApp() {
        String packageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // The package name is appended directly to the app_share text with no separator added
        // here, and the intent is sent without a chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share) + packageName);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    //endregion

    //region show home fragment by default
    public void showHomeFragment() {
        // The tag Constants.categoryItemsList names this fragment in the container.
        replaceFragment(R.id.main_container, CategoryItemsFragment.newInstance(), Constants.categoryItemsList);
    }
    //endregion

    //region side menu item click listener
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        int id = item.getItemId();

        // Home replaces no fragment. It only retitles the toolbar and pops one back-stack entry
        // when there are two or more.
        if (id == R.id.nav_home) {
            SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.toolber_title));
            SS.setSpan(new CustomTypefaceSpan("", titleTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
            FragmentManager manager= getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();

           Log.e("count", " " + count);

            // With count 2, one pop leaves 1, the count at which onBackPressed asks before
            // exiting. With count 1 nothing is popped.
            if (count > 1)
            {
                manager.popBackStack();
            }
        } else if (id == R.id.nav_fav) {
            SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.favorites));
            SS.setSpan(new CustomTypefaceSpan("", titleTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
            FragmentManager manager= getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();

            Log.e("count", " " + count);

            if (count > 1)
            {
                manager.popBackStack();
            }
            Toast.makeText(this, R.string.favorites, Toast.LENGTH_SHORT).show();
            replaceFragment(R.id.main_container, FavoritesFragment.newInstance(), Constants.favFragmentList);
        } else if (id == R.id.nav_about_us) {
            SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.about_us));
            SS.setSpan(new CustomTypefaceSpan("", titleTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
            FragmentManager manager= getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();

            Log.e("count", " " + count);

            if (count > 1)
            {
                manager.popBackStack();
            }

            Toast.makeText(this, R.string.about_us, Toast.LENGTH_SHORT).show();
            replaceFragment(R.id.main_container, AboutFragment.newInstance(), Constants.aboutUs);
        } else if (id == R.id.nav_more_apps) {
            // More apps only closes the drawer and shows a toast, with no navigation.
            drawerLayout.closeDrawers();
            Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
        // Every branch ends by closing the drawer, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    //endregion

    //region CUSTOM TYPEFACE SPAN CLASS
    public class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface typeface;

        /**
         * The family string goes to TypefaceSpan, but the overrides below apply the given Typeface
         * instead, so callers pass an empty family.
         */
        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawing and measuring use the same typeface, so measured widths match the drawn
            // text.
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        private void applyTypeface(Paint paint, Typeface newType) {
            Typeface oldType = paint.getTypeface();
            // A paint with no typeface counts as style 0, the normal style.
            int oldStyle = oldType == null ? 0 : oldType.getStyle();
            // These are the style bits the old paint asked for that the new typeface lacks.
            // Example: old BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, which is ITALIC, so
            // only a skew is faked.
            int fake = oldStyle & ~newType.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to the right to imitate italic.
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(newType);
        }

    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        preferences = new PreferenceHelper(getApplicationContext());
        app = (BaseClass) getApplicationContext();
        titleTypeface = Typeface.createFromAsset(getAssets(), "comic_bold.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.toolber_title));
        SS.setSpan(new CustomTypefaceSpan("", titleTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // setSupportActionBar must come before getSupportActionBar on the next line, or there is
        // no action bar to title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(SS);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer, and syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        showHomeFragment();

        // Write and read permissions are checked separately. The request codes 112 and 113 must
        // match the cases in onRequestPermissionsResult. Read waits for the answer to write.
        boolean hasPermissionWrite = (ContextCompat.checkSelfPermission(MainDrawerActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        boolean hasPermissionRead = (ContextCompat.checkSelfPermission(MainDrawerActivity.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (!hasPermissionWrite) {
            ActivityCompat.requestPermissions(MainDrawerActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},112);
        }

        // Read is only asked for here when write is already held. Otherwise the 112 result handler
        // asks for it.
        if (hasPermissionWrite && !hasPermissionRead) {
            ActivityCompat.requestPermissions(MainDrawerActivity.this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},113);
        }


        // The flag is cleared before the hook runs, so onFirstLaunch runs at most once while
        // app.firstLaunch stays false.
        if (app.firstLaunch) {
            app.firstLaunch = false;
            onFirstLaunch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share_app) {
            shareApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            // With a single back-stack entry a back press would leave only an empty container, so
            // the user is asked to confirm exiting.
            if (count == 1) {
                final Dialog dialog = new Dialog(MainDrawerActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_confirm_dialogbox_exit);
                Button btnNo = (Button) dialog.findViewById(R.id.btnRemoveFavNo);
                Button btnYes = (Button) dialog.findViewById(R.id.btnRemoveFavYes);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // finish does not return from onClick, so the preference is still written
                        // after it.
                        finish();
                        preferences.setBoolean(Constants.loadMsg, true);
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else {

                super.onBackPressed();

                // loadMsg is also set after every ordinary back-stack pop, not only on exit.
                preferences.setBoolean(Constants.loadMsg, true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and shows the toast.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainDrawerActivity.this, R.string.request_write_storage, Toast.LENGTH_LONG).show();
                }
                // Read is asked for after the write answer whether or not write was granted, as
                // long as read is still missing.
                if (ContextCompat.checkSelfPermission(MainDrawerActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainDrawerActivity.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},113);
                }
                break;
            case 113:
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainDrawerActivity.this, R.string.request_read_storage, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }


    @Override
    public void onAdLoaded(Ad ad) {
        // The interstitial is shown as soon as it finishes loading.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
