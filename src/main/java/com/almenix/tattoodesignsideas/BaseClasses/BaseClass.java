/*
 * Application subclass that holds process-wide state shared by every activity that casts the
 * application context to it: two ad flags, a first-launch flag and three pose lists. Its onCreate
 * allocates the lists and starts image loading, crash reporting and a push-topic subscription.
 */
package com.almenix.tattoodesignsideas.BaseClasses;

import android.app.Application;

import c.c.a.model.RecordDetails;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class BaseClass extends Application {



    public Boolean adLoaded = false;
    public Boolean adShown = false;


    /**
     * Lives as long as the process. MainGridViewer clears it on its first onCreate, so recreating
     * the activity does not repeat the startup step.
     */
    public boolean firstLaunch = true;
    public ArrayList<RecordDetails> savedPoses;
    public ArrayList<RecordDetails> poses;



    @Override
    public void onCreate() {
        super.onCreate();
        // Allocated here so the three lists are non-null and shared before any activity reads
        // them.
        poses = new ArrayList<>();
        savedPoses = new ArrayList<>();
        popularPoses = new ArrayList<>();
        // Fresco must be initialized before any SimpleDraweeView is inflated.
        Fresco.initialize(this);
        Fabric.with(this, new Crashlytics());
        FirebaseMessaging.getInstance().subscribeToTopic("dev_journal_photo_poses");
    }


    public ArrayList<RecordDetails> popularPoses;
}
