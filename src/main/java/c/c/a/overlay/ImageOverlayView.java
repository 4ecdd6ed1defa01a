/*
 * Builds an overlay over an image that shows a description and offers three actions: sharing the
 * caller's share text, sharing a fixed message with the image link, and saving the image. Saving
 * starts on a button click, when Glide decodes imageUrl to a Bitmap. showProgress then opens a
 * shared dialog, and saveBitmap writes a PNG into a Pictures subfolder, dismisses the dialog and
 * has the media scanner index the file. imageUrl, context and progressDialog are the state these
 * listeners share, and setImageUrl changes which image later clicks use.
 */
package c.c.a.overlay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.tattoodesignsideas.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ImageOverlayView extends RelativeLayout {
    private TextView descriptionView;
     private Context context;
    /**
     * Created on the first showProgress call and reused after that; saveBitmap dismisses it on
     * each exit, so it must be shown before saving.
     */
    private ProgressDialog progressDialog;
    private String shareText;
    private ImageView shareButton, downloadButton;

    private String imageUrl;

    /**
     * initViews runs before imageUrl and context are set, which works because the click listeners
     * read those fields only when clicked. The position argument is not stored.
     */
    public ImageOverlayView(Context context,int position,String imageUrl) {
        super(context);
        initViews();
        this.imageUrl=imageUrl;
        this.context=context;
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_image_overlay, this);

        descriptionView = (TextView) view.findViewById(R.id.tvDescription);
        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDescription();
            }
        });

        downloadButton = (ImageView) view.findViewById(R.id.ivDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extracted name is only logged; the download itself loads the full imageUrl.
                Log.e("ImageURL",extractImageUrl(imageUrl));
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                requestBuilder.load(imageUrl);

                requestBuilder.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // showProgress must come first, since it creates progressDialog, which
                        // saveBitmap dismisses on every path.
                        showProgress(context.getString(R.string.progress_downloading));
                        saveBitmap(context, resource);


                    }
                });

            }
        });

        shareButton = (ImageView) view.findViewById(R.id.ivShare);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Builds a chooser share with a fixed subject and a body of a heading, the app
                // link and the image link, each followed by a blank line.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Photo Poses Men";
                String shareSub = "Photo Poses Men\n\n";
                String link = "App Link: https://play.google.com/store/apps/details?id=com.example.posesapp&hl=en"+"\n\n";
                String link2 = "Image Link: "+imageUrl+"\n\n";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, (shareSub+link+link2));
                getContext().startActivity(Intent.createChooser(sharingIntent, "choose one"));


            }
        });
    }

    /**
     * Writes the bitmap into a file named <current millis>.png and returns it, or returns null on
     * failure; every return dismisses progressDialog, so showProgress must have run first.
     */
    @SuppressLint("WrongThread")
    private File saveBitmap(Context context, Bitmap bitmap) {

        // Returns null without writing anything, and closes the dialog, when the Pictures
        // subfolder is missing and cannot be created.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoPosesForBoys");
        if (!file.exists()) {
            boolean ismake = file.mkdirs();
            if (!ismake) {
                Log.i("TAG", "Can't create directory to save the image");
                progressDialog.dismiss();
                return null;
            }
        }
        String filename = file.getPath() + File.separator + System.currentTimeMillis() + ".png";

        File imagefile = new File(filename);

        try {

            // The boolean from createNewFile is ignored; if a file with the same name exists, the
            // stream below opens it and overwrites its contents.
            imagefile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagefile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

            progressDialog.dismiss();
            Toast.makeText(context, "Save Image Successfully..", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            progressDialog.dismiss();
            Toast.makeText(context, "There was an issue saving the image.", Toast.LENGTH_SHORT).show();
            return null;
        }

       // Reached only after a successful write, so only a saved file is scanned and returned.
       progressDialog.dismiss();
        // Scanning makes the new file visible to gallery apps through the media store.
        scanMediaFile(context, imagefile.getAbsolutePath());
        return imagefile;
    }

    /**
     * Passes null MIME types so the scanner infers the type from the path; the completion toast
     * uses the view's stored context, not this parameter. Exceptions thrown while starting the
     * scan are logged and swallowed.
     */
    private void scanMediaFile(Context context, String path) {

        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Toast.makeText(ImageOverlayView.this.context, "Save Image Successfully..", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }



    }

    /**
     * Sends shareText, which is null until setShareText runs, as a plain-text ACTION_SEND intent
     * without wrapping it in a chooser.
     */
    private void shareDescription() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        getContext().startActivity(intent);
    }

    /**
     * Reuses one indeterminate dialog across calls, only replacing its message before showing it.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void setPosition(int position) {

    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl=imageUrl;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }


    // Returns the part of an encoded URL between the first "2F" and the query string. Without a
    // "2F", the part after the last "/" is taken instead.
    public String extractImageUrl(String url){

        Log.e("string url"," "+url);

        // split cuts at every "2F", so index 1 is only the text between the first and second one.
        // For example, "a%2Fb.jpg?x=1" yields "b.jpg".
        String[] parts=url.split("2F");
        // With no "/" either, lastIndexOf gives -1, so substring(0) keeps the whole url.
        String segment = parts.length > 1 ? parts[1] : url.substring(url.lastIndexOf('/') + 1);

        Log.e("split Values"," "+parts[0] +" "+segment);

        // The text before any "?" is kept; a segment with no query is kept whole.
        String[] result=segment.split("\\?");

        Log.e("split Values"," "+Arrays.toString(result));

        return result[0];


    }


}
