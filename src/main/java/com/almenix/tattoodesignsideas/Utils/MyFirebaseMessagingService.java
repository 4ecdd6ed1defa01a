/*
 * Turns incoming Firebase Cloud Messaging data messages into a status-bar notification.
 * onMessageReceived reads the data keys title, line1, line2 and line3 and passes them as the
 * title, the text, a package filter and a store app id. showNotification posts only when the
 * package filter equals TattooDesigns, ignoring case, and picks the tap target from the title. Any
 * exception along the way is printed and the message is dropped.
 */
package com.almenix.tattoodesignsideas.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * categorie is used only in the "Whats New" branch, as the app id in the store link.
     */
    private void showNotification(String title, String message, String packageName, String categorie) {
        //Create Notification using NotificationCompat.Builder
        if(packageName.equalsIgnoreCase("TattooDesigns")) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Devices on Lollipop or later get the favicon as the small icon; older ones get the
            // logo.
            builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.favicon : R.drawable.logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_small));
            builder.setContentTitle(title);
            builder.setContentText(message);
            // The notification is removed when the user taps it.
            builder.setAutoCancel(true);

            // The default tap target, kept whenever no title phrase below matches.
            Intent notiIntent = new Intent(this, MainDrawerActivity.class);

            // The title picks the tap action and the first match wins; with no match the tap
            // opens the main screen. "Rate US" must match the
            // whole title; the other phrases only need to appear somewhere in it.
            if (title.equalsIgnoreCase("Rate US")) {
                //Set the Intent
                notiIntent = new Intent(Intent.ACTION_VIEW);
                String uri = "market://details?id=com.example.tattoodesignsideas";

                notiIntent.setData(Uri.parse(uri));
            }else if(title.contains("Whats New")){
                notiIntent = new Intent(Intent.ACTION_VIEW);
                String uri = "https://play.google.com/store/apps/details?id=" + categorie;

                Log.e("Url", uri);

                notiIntent.setData(Uri.parse(uri));
            }else if(title.contains("Happy Sunday")){
                notiIntent = new Intent(this, MainDrawerActivity.class);
            }else if(title.contains("News Alert")){
                notiIntent = new Intent(this, MainDrawerActivity.class);
            }else if(title.contains("Our Other Apps")){
                notiIntent = new Intent(Intent.ACTION_VIEW);
                String uri = "https://play.google.com/store/apps/developer?id=Example+Developer";
                notiIntent.setData(Uri.parse(uri));
            }else if(title.contains("Greetings")){
                notiIntent = new Intent(this, MainDrawerActivity.class);
            }else if(title.contains("Give US Your FeedBack")){
                // SENDTO with a mailto URI offers only mail apps, and the extras prefill the
                // subject and body.
                notiIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"));
                notiIntent.putExtra(Intent.EXTRA_SUBJECT, "Craigslist Light FeedBack");
                notiIntent.putExtra(Intent.EXTRA_TEXT, "Write Your ValueAble FeedBack.");
            }else if(title.contains("Tattoo Designs")){
                notiIntent = new Intent(this, MainDrawerActivity.class);
            }

            // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent under request code 0
            // before making this one. The tap therefore carries the target chosen for this
            // message.
            PendingIntent notificationIntent = PendingIntent.getActivity(this, 0 /* Request code */, notiIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(notificationIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every post uses id 0, so a new notification replaces the previous one instead of
            // adding another.
            notificationManager.notify(0, builder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        try {
            Log.e("Android News App", "From: " + remoteMessage.getFrom());
            Log.e("Android News App", "Notification Message Body: " + remoteMessage.getData().get("title"));
            Log.e("Android News App", "Notification Message title: " + remoteMessage.getData().get("line1"));
            Log.e("Android News App", "Notification Message line 2: " + remoteMessage.getData().get("line2"));
            Log.e("Android News App", "Notification Message line 3: " + remoteMessage.getData().get("line3"));
            // If line2 is absent, packageName is null and showNotification throws. The catch below
            // prints the trace and no notification is posted.
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("line1"), remoteMessage.getData().get("line2"), remoteMessage.getData().get("line3"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
