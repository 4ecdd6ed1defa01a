/*
 * Shows one stored tattoo entry and lets the user browse its neighbours, mark or unmark it as a
 * favorite, save the image, share it or report it. onCreate calls initViews, which reads the
 * position extra and copies the entry's fields, then setupListeners, then shows the photo and
 * picks the favorite button from a database count. Every click handler reads currentIndex and the
 * four copied strings. Next and previous move the index and then call followShownEntry, which
 * refreshes those strings and the favorite buttons. Saving loads the bitmap with Glide, then
 * saveBitmap writes it as a JPEG named by extractImageUrl.
 */
package com.almenix.tattoodesignsideas.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.database.FavoriteDbHelper;
import c.c.a.model.CardInfo;
import c.c.a.model.RecordDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.BaseClasses.BaseActivity;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one entry of poses(), chosen by the position extra, and lets the user step to
 * neighbouring entries, toggle it as a favorite, download, share or report it. The previous and
 * next buttons change the photo, the two text views, the favorite buttons and artistName,
 * category, imageUrl and postLink to the entry shown.
 */
public class FavTattoosDetails extends BaseActivity {



    //region variable declaration
    private BaseClass app;
    /**
     * Rebuilt on each favorite click and holds the last CardInfo added to the database.
     */
    private CardInfo favoriteItem;
    private FavoriteDbHelper database;

    /**
     * Copies of the shown entry's summary, owner, label and keyword. initViews and
     * followShownEntry set them, and the favorite, download, share, photo and details handlers
     * read them.
     */
    private String artistName, category, imageUrl, postLink;
    /**
     * Index into poses(). The previous and next handlers undo their change when it leaves
     * [0, size), so it stays in range after the first read.
     */
    private int currentIndex;
    private PhotoView photoView;

    private TextView artistNameView;

    private TextView tattooLinkView;

    private FloatingActionButton favButton;

    private FloatingActionButton favSelectedButton;

    private Button viewPhotoButton;

    private LinearLayout detailsLayout;

    private ImageButton backButton;

    private ImageButton downloadButton;

    private ImageButton nextButton;

    private ImageButton shareButton;

    private ImageButton photoButton;

    private ImageButton reportButton;

    private ImageButton previousButton;
    private ProgressDialog progressDialog;
    /**
     * Carried across activity recreation under key_download_url and key_file_uri through
     * onSaveInstanceState and onCreate.
     */
    private Uri downloadUrl = null;
    private Uri fileUri = null;
    //endregion

    // region Download Image
    private void saveBitmap(Bitmap bitmap, String fileName) {
        // The target folder sits under the root of shared external storage and needs the write
        // permission that MainDrawerActivity asks for. mkdirs also creates any missing parent
        // folders.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory + "/TattooDesigns");
        if (!folder.exists()) {
            folder.mkdirs();
        }


        File file = new File(folder, fileName);
        // Deleting an existing file of the same name first means saving the same image twice
        // replaces the earlier copy.
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is always written as a JPEG at quality 90, whatever the source format,
            // while the file name keeps whatever extension the URL had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // The dismiss and the toast run only after a successful write. An exception closes
            // the dialog with its own toast.
            progressDialog.dismiss();
            Toast.makeText(FavTattoosDetails.this, "Your Tattoo is Downloaded", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("Exce", "" + e);
            e.printStackTrace();
            // progressDialog is non-null here because the download handler calls showProgress just
            // before saveBitmap.
            progressDialog.dismiss();
            Toast.makeText(FavTattoosDetails.this, "Your Tattoo could not be Downloaded", Toast.LENGTH_SHORT).show();
        }

    }


    //Register listeners for UI controls
    private void setupListeners() {

        // This button and photoButton do the same thing: both open ViewFullPhoto with the current
        // imageUrl.
        viewPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavTattoosDetails.this, ViewFullPhoto.class);
                i.putExtra(Constants.imageUrl, imageUrl);

                startActivity(i);
            }
        });

        detailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavTattoosDetails.this, OpenPost.class);
                // OpenPost reads this same "Key" extra as the page to load.
                i.putExtra("Key", postLink);
                startActivity(i);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file name is worked out before loading starts.
                final String extractedUrl = extractImageUrl(imageUrl);
                Log.e("ImageURL", extractedUrl);

                // Glide delivers onResourceReady on the main thread once the bitmap is decoded, so
                // no dialog shows while the image is fetched. Only success is handled here, so a
                // failed load leaves the screen unchanged.
                Glide.with(FavTattoosDetails.this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        showProgress(getString(R.string.progress_downloading));
                        saveBitmap(resource, extractedUrl);
                    }
                });
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each field comes from the entry shown, and the thumb URL is its group value read
                // straight from poses().
                favoriteItem = new CardInfo();
                favoriteItem.setSubtitle(category);
                favoriteItem.setName(artistName);
                favoriteItem.setUrl(postLink);
                favoriteItem.setCaption(imageUrl);
                favoriteItem.setThumbUrl(poses().get(currentIndex).getGroup());

                database.addFavorite(favoriteItem);

                Log.e("One item", "Added to DB");
                // Exactly one of the two favorite buttons is visible at a time, and each click
                // handler swaps them.
                favButton.setVisibility(View.GONE);
                favSelectedButton.setVisibility(View.VISIBLE);
                app.adLoaded = true;

            }

        });


        favSelectedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removal and the favorite state shown both follow imageUrl, the entry shown.
                database.removeByUrl(imageUrl);
                Log.e("One item", "Removed from DB");

                favButton.setVisibility(View.VISIBLE);
                favSelectedButton.setVisibility(View.GONE);
                app.adLoaded = true;
            }

        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The handler increments first, tests, and steps back if the test fails. With 5
                // entries and currentIndex 4, a tap makes it 5, isValidIndex fails, and the index
                // returns to 4 with a toast.
                currentIndex++;

                if (isValidIndex(poses(), currentIndex)) {

                    Glide.with(FavTattoosDetails.this).load(poses().get(currentIndex).getLabel()).into(photoView);
                    photoView.setOnPhotoTapListener(new PhotoTapListener());
                    artistNameView.setText(poses().get(currentIndex).getSummary());
                    tattooLinkView.setText(poses().get(currentIndex).getKeyword());
                    // Without this call the copied fields and the favorite buttons would still
                    // describe the entry shown before.
                    followShownEntry();

                } else {
                    currentIndex--;
                    Toast.makeText(getApplicationContext(), R.string.no_more_tattoos, Toast.LENGTH_SHORT).show();

                }


            }

        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "\t\nTattoo Designs");
                String message = "";
                message += "Tattoo Designs";
                message += "\n\n";

                // The shared text carries the current post link and image URL, so after navigation
                // it follows the entry on screen.
                message += "Details: " + postLink + "\n\n";
                message += "Source: " + imageUrl + "\n\n";

                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "choose one"));
            }

        });

        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavTattoosDetails.this, ViewFullPhoto.class);
                i.putExtra(Constants.imageUrl, imageUrl);

                startActivity(i);

            }

        });
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a mail chooser to a fixed report mailbox, with a prefilled subject and
                // body.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:report@mail.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, "Report Tattoo");
                String message = "";
                // Category, details and placement all come from the entry shown.
                message += "Category: " + poses().get(currentIndex).getOwner() + "\n\n";
                message += "Details: " + postLink + "\n\n";
                message += "Body Placement: " + poses().get(currentIndex).getGroup() + "\n\n";

                i.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(i, "Send Email By"));


            }

        });
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentIndex--;
                if (isValidIndex(poses(), currentIndex)) {

                    Glide.with(FavTattoosDetails.this).load(poses().get(currentIndex).getLabel()).into(photoView);

                    photoView.setOnPhotoTapListener(new PhotoTapListener());
                    artistNameView.setText(poses().get(currentIndex).getSummary());
                    tattooLinkView.setText(poses().get(currentIndex).getKeyword());
                    followShownEntry();

                } else {
                    // Mirror of the next handler: at index 0 a tap makes it -1, the test fails,
                    // and the index returns to 0.
                    currentIndex++;
                    Toast.makeText(getApplicationContext(), R.string.no_more_tattoos, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }



    /*View's code*/
    private void initViews() {
        database = new FavoriteDbHelper(this);
        Bundle extras = getIntent().getExtras();
        // The position arrives as a decimal string extra, not an int extra. A missing extras
        // bundle or a non-numeric value throws here during onCreate.
        currentIndex = Integer.valueOf(extras.getString(Constants.catPosition));
        // app must be assigned before the poses() calls below, since poses() returns
        // app.savedPoses.
        app = (BaseClass) getApplicationContext();
        artistName = poses().get(currentIndex).getSummary().toString();
        category = poses().get(currentIndex).getOwner().toString();
        imageUrl = poses().get(currentIndex).getLabel().toString();
        postLink = poses().get(currentIndex).getKeyword().toString();

        photoView = (PhotoView) findViewById(R.id.iv_photo);
        artistNameView = (TextView) findViewById(R.id.tvArtistName);
        tattooLinkView = (TextView) findViewById(R.id.tvTattooLink);

        favButton = (FloatingActionButton) findViewById(R.id.btnFav);
        favSelectedButton = (FloatingActionButton) findViewById(R.id.btnFavSelected);

        viewPhotoButton = (Button) findViewById(R.id.btnPhoto);

        detailsLayout = (LinearLayout) findViewById(R.id.llTattooDetails);

        backButton = (ImageButton) findViewById(R.id.icBack);
        downloadButton = (ImageButton) findViewById(R.id.icDownload);

        // The layout ids do not match the roles: btn_favorite_clicked is next,
        // btn_add_favorite_clicked is share, btn_post_clicked is photo, btn_search_clicked is
        // report and btn_location_clicked is previous.
        nextButton = (ImageButton) findViewById(R.id.btn_favorite_clicked);
        shareButton = (ImageButton) findViewById(R.id.btn_add_favorite_clicked);
        photoButton = (ImageButton) findViewById(R.id.btn_post_clicked);
        reportButton = (ImageButton) findViewById(R.id.btn_search_clicked);
        previousButton = (ImageButton) findViewById(R.id.btn_location_clicked);

        /**
         * Declaring custom fonts
         */

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "comic.ttf");

        viewPhotoButton.setText("VIEW PHOTO");
        viewPhotoButton.setTypeface(myTypeface);
        applyFont(artistNameView, "comic.ttf", this);

        applyFont(tattooLinkView, "comic.ttf", this);
    }

    /**
     * Points the fields that favorite, download, share and photo read at the entry at currentIndex,
     * and shows whether it is a favorite.
     */
    private void followShownEntry() {
        artistName = poses().get(currentIndex).getSummary();
        category = poses().get(currentIndex).getOwner();
        imageUrl = poses().get(currentIndex).getLabel();
        postLink = poses().get(currentIndex).getKeyword();
        // Any nonzero count for this URL marks the entry as a favorite.
        boolean stored = database.countByUrl(imageUrl) != 0;
        favButton.setVisibility(stored ? View.GONE : View.VISIBLE);
        favSelectedButton.setVisibility(stored ? View.VISIBLE : View.GONE);
    }

    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Returns true only for 0 <= index < size, so an empty list rejects every index.
     */
    public boolean isValidIndex(List objectList, int index) {
        return index >= 0 && index < objectList.size();
    }

    /**
     * The list that the position extra indexes: the stored favourites here, the grid's rows in
     * TattoosDetails.
     */
    protected List<RecordDetails> poses() {
        // The list is read fresh on each call, so a change to app.savedPoses between taps is seen
        // by the next navigation.
        return app.savedPoses;
    }

    // Returns the part after the first "2F", or without one after the last "/", and before any
    // query string, used as the file name
    public String extractImageUrl(String url) {

        // Example: ".../o/images%2Fdragon.jpg?alt=media" splits into parts[1]
        // "dragon.jpg?alt=media", giving "dragon.jpg". With no "2F", ".../a/b.png?x=1" gives
        // "b.png?x=1" and then "b.png". With several "2F", only the text between the first and
        // second is kept.
        String parts[] = url.split("2F");
        // A URL with no '/' makes lastIndexOf return -1, so the whole URL is kept. A URL ending in
        // '/' yields an empty segment.
        String segment = parts.length > 1 ? parts[1] : url.substring(url.lastIndexOf('/') + 1);
        Log.e("split Values", " " + parts[0] + " " + segment);
        String result[] = segment.split("\\?");
        Log.e("split Values", " " + Arrays.toString(result));

        return result[0];
    }




    /*Activity method*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoos_details);
        // initViews must run before setupListeners, which registers handlers on the views that
        // initViews finds.
        initViews();
        setupListeners();
        Glide.with(FavTattoosDetails.this).load(imageUrl).into(photoView);
        photoView.setOnPhotoTapListener(new PhotoTapListener());
        artistNameView.setText(artistName);
        tattooLinkView.setText(postLink);
        // Same test as followShownEntry, applied to the first entry shown.
        if (database.countByUrl(imageUrl) == 0) {
            favButton.setVisibility(View.VISIBLE);
            favSelectedButton.setVisibility(View.GONE);
        } else {
            favSelectedButton.setVisibility(View.VISIBLE);
            favButton.setVisibility(View.GONE);
        }


        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("key_file_uri");
            downloadUrl = savedInstanceState.getParcelable("key_download_url");

        }


    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // These are read back in onCreate when savedInstanceState is non-null.
        out.putParcelable("key_file_uri", fileUri);
        out.putParcelable("key_download_url", downloadUrl);
        super.onSaveInstanceState(out);
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            // Taps on the photo do nothing
        }
    }
}
