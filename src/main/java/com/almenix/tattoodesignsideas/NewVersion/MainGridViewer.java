/*
 * Hosts the main screen. Its onCreate builds the toolbar with a custom-font title, puts the
 * category grid fragment in the main container and then asks for storage permissions in a chain.
 * The write request is answered first, and that answer triggers the read request. Back on the root
 * grid opens an exit confirmation instead of popping, and other pops set a shared preference flag.
 * The options menu handles three actions: share the app, open its store page, or compose a
 * feedback email. The class also acts as the listener for a full-screen ad.
 */
package com.almenix.tattoodesignsideas.NewVersion;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.almenix.tattoodesignsideas.BaseClasses.BaseActivity;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.almenix.tattoodesignsideas.Utils.PreferenceHelper;

public class MainGridViewer extends BaseActivity implements
        InterstitialAdListener {
    /**
     * Shown from onAdLoaded as soon as the ad network reports the ad ready.
     */
    private InterstitialAd interstitialAd;

    Typeface titleFont;
    private BaseClass app;
    /**
     * Static, so it holds the toolbar of the most recently created instance and can be reached
     * without an activity reference.
     */
    public static Toolbar mainToolbar;
    /**
     * Created in onCreate; onBackPressed writes through it, so back handling relies on onCreate
     * having run.
     */
    private PreferenceHelper prefs;


    private void showStartupAd() {

    }

    public void shareApp() {


        // The package name is appended directly to the share string resource, with no separator
        // added here.
        String myshareApp = getPackageName();

        Intent myshareAppIntent = new Intent();
        myshareAppIntent.setAction(Intent.ACTION_SEND);
        myshareAppIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share) + myshareApp);
        myshareAppIntent.setType("text/plain");
        startActivity(myshareAppIntent);
    }

    public void showMainGrid() {

        // replaceFragment also adds a back-stack entry, which onBackPressed counts to recognise
        // the root grid.
        replaceFragment(R.id.main_container, CategoryItemsFragment.newInstance(), Constants.categoryItemsList);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {

        interstitialAd.show();
    }

    @Override
    public void onBackPressed() {

        // A count of 1 means only the grid is on the stack. Popping it would leave the container
        // empty, so the user is asked to confirm exiting instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_confirm_dialogbox_exit);
            Button btnRemoveFavNo = (Button) dialog.findViewById(R.id.btnRemoveFavNo);
            Button btnRemoveFavYes = (Button) dialog.findViewById(R.id.btnRemoveFavYes);

            btnRemoveFavYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();

                    // finish() does not end this method, so the preference is still written after
                    // the activity is asked to close.
                    prefs.setBoolean(Constants.loadMsg, true);
                }
            });
            btnRemoveFavNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
            // Every pop below the root sets the same flag as confirming exit does.
            prefs.setBoolean(Constants.loadMsg, true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = new PreferenceHelper(getApplicationContext());
        // The cast only succeeds when the manifest's application class is BaseClass; otherwise it
        // throws ClassCastException.
        app = (BaseClass) getApplicationContext();
        titleFont = Typeface.createFromAsset(getAssets(), "comic_bold.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.toolber_title));
        // The span covers the whole title, from 0 to its length. SPAN_EXCLUSIVE_INCLUSIVE also
        // extends it over text later appended at the end.
        SS.setSpan(new MainGridViewer.FontSpan("", titleFont), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setSupportActionBar(mainToolbar);
        // getSupportActionBar() is non-null only after setSupportActionBar, so these two calls
        // must keep this order.
        getSupportActionBar().setTitle(SS);

        showMainGrid();

        int permissionCheckWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPermissionWrite = (permissionCheckWrite == PackageManager.PERMISSION_GRANTED);
        boolean hasPermissionRead = (permissionCheckRead == PackageManager.PERMISSION_GRANTED);
        // Write and read are requested separately, with codes 112 and 113 that
        // onRequestPermissionsResult matches. Read waits for the answer to write, as a second
        // request made while one is pending is turned down.
        if (!hasPermissionWrite) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        }

        if (hasPermissionWrite && !hasPermissionRead) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    113);
        }

        // only on the first launch
        if (app.firstLaunch) {
            // Cleared before the call, and stored on the Application, so only the first onCreate
            // in a process reaches showStartupAd.
            app.firstLaunch = false;
            showStartupAd();
        }


    }

    // Span that applies a custom Typeface, used for the toolbar title
    public class FontSpan extends TypefaceSpan {

        private final Typeface typeface;

        /**
         * The family name given to TypefaceSpan plays no part in drawing, because both update
         * methods replace the paint's typeface directly.
         */
        public FontSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

        private void applyTypeface(Paint paint, Typeface tf) {

            final Typeface oldtf = paint.getTypeface();
            // Takes the style bits the old typeface had and the new one lacks. Example: old
            // BOLD_ITALIC (3) and new NORMAL (0) give 3, so bold and italic are both faked. Old
            // BOLD (1) and new BOLD (1) give 0, so nothing is faked.
            final int fake = (oldtf == null ? 0 : oldtf.getStyle()) & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to the right, imitating italics the typeface
                // lacks.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);

        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Drawing and measuring both apply the same typeface, so the measured width matches
            // the drawn text.
            applyTypeface(tp, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other id falls through to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.shareApp) {
            shareApp();
            return true;
        }
        if (id == R.id.rateUs) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the app's store listing in whichever app handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.almenix.tattoodesignsideas" +
                    "&hl=en"));
            startActivity(intent);

            return true;
        }

        if (id == R.id.feedback) {

            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));

            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Poses FeedBack");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "Write Your ValueAble FeedBack here.");


            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the chooser lets
            // the user pick one each time.
            Intent intent = Intent.createChooser(mailIntent, "Send Email");
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Called first so the support library can route results of requests made by its fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // An empty result array comes back when the request was interrupted, and it is
                // treated the same as a denial.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.request_write_storage,
                            Toast.LENGTH_LONG).show();
                }
                // Runs whether or not write was granted, so the read request still follows the
                // write answer. It is skipped when read is already held.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
                }
                break;
            case 113:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.request_read_storage,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
