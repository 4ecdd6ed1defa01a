/*
 * Shows tattoo records from one Firebase Realtime Database category node in a three-column
 * staggered grid, a page at a time. loadCategories subscribes to the node, and each data change
 * rebuilds app.popularPoses (every record, reversed) and app.poses (the shown slice, first 20),
 * then installs a new adapter. Scrolling the NestedScrollView exactly to its end starts a short
 * wait on a worker thread. LoadMoreTask then copies the next slice from popularPoses into poses,
 * starting at lastLoadedIndex. Both lists live on the Application object, so a recreated view
 * reuses them instead of reloading, and a full-screen ad is requested at most once per ten
 * seconds.
 */
package com.almenix.tattoodesignsideas.NewVersion;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.c.a.model.RecordDetails;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.BaseClasses.BaseFragment;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;
import com.almenix.tattoodesignsideas.Utils.PreferenceHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryItemsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PoseAdapter adapter;
    private ProgressDialog progressDialog;
    private BaseClass app;
    private LinearLayout loadingLayout;
    // Firebase instance variables
    private DatabaseReference categoryRef;
    private ValueEventListener categoryListener;
    private View rootView;
    private TextView loadMsgView;
    /**
     * Index in app.popularPoses of the first record not yet copied into app.poses. It is set to
     * the shown count after a reload, and to app.poses.size() when the view is rebuilt over an
     * existing list.
     */
    private int lastLoadedIndex = 0;
    private PreferenceHelper prefs;
    private NestedScrollView scrollView;
    /**
     * Set by newInstance and passed to each PoseAdapter, so it refers to the most recent instance
     * made through newInstance.
     */
    public static CategoryItemsFragment instance;
    String logTag = "Tattoos Designs";
    private InterstitialAd interstitialAd;
    InterstitialAdListener interstitialListener;
    /**
     * Static, so the ten-second spacing holds across fragment instances. Starting at 0 means the
     * first check always passes, because the current time minus 0 is far above 10000.
     */
    private static long lastAdTime = 0L;

    public static CategoryItemsFragment newInstance() {
        instance = new CategoryItemsFragment();
        return instance;
    }

    /**
     * Registered in onCreateView for the Constants.favTattooDeleted action and unregistered in
     * onDestroy. Each broadcast redraws the grid from the current list; the message extra is only
     * logged.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Registered on every onCreateView. It triggers a page load only at the exact end of the
     * content, only while unshown records remain, and only when no load is already in progress.
     */
    private void setupScrollListener(){
        //Scroll Listener
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private int scrollViewBottom;
            @Override
            public void onScrollChanged() {

                // The scroll view's last child holds the content, so its bottom edge is the full
                // content height.
                View nestedView = scrollView.getChildAt(scrollView.getChildCount() - 1);

                int scrollViewHeight = scrollView.getHeight();
                int nestedViewHeight= nestedView.getBottom();

                // Current position
                int scrollPosition = scrollView.getScrollY();

                // Pixels left between the visible bottom and the content end. For example, a
                // content bottom of 2400, a view height of 800 and a scrollY of 1600 give 2400 -
                // (800 + 1600) = 0, which means fully scrolled.
                scrollViewBottom = nestedViewHeight - (scrollViewHeight + scrollPosition);

                // Only a difference of exactly 0 counts as reaching the end; any other value does
                // nothing.
                if ( scrollViewBottom == 0 ) {
                    Log.e("Nested Scroll", "Difference " + scrollViewBottom);

                    // Equal sizes mean every fetched record is already shown, so there is nothing
                    // left to load. A visible indicator means a page is already on its way.
                    if(app.poses.size() != app.popularPoses.size() && loadingLayout.getVisibility() != View.VISIBLE){

                        loadingLayout.setVisibility(View.VISIBLE);

                        // Waits about three seconds, then loads the next page
                        Thread t = new Thread(){
                            // Milliseconds waited so far, raised in 100 ms steps until it reaches
                            // 3000.
                            int counter = 0;

                            @Override
                            public void run() {
                                try {
                                    super.run();

                                    while (counter < 3000){
                                        sleep (100);
                                        counter += 100;
                                    }

                                } catch (Exception e) {

                                }finally {
                                    // In finally, so the next page is still requested if the wait
                                    // is interrupted. The task starts on the UI thread.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new LoadMoreTask().execute();
                                        }
                                    });
                                }
                            }
                        };

                        t.start();
                    }

                }
            }
        });
    }

    /**
     * Picks the next records of app.popularPoses off the UI thread, then adds them to app.poses and
     * refreshes the adapter on the UI thread.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and appended to app.poses in onPostExecute. Each task gets its
         * own list, so one execution adds one page.
         */
        private final List<RecordDetails> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If the dialog can't be shown, the exception is only printed and the load goes on
                // without it.
                progressDialog.show();

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{

                // Records fetched but not yet shown. With 53 fetched and 40 shown, this is 13, so
                // the else branch copies indices 40 to 52.
                int remaining = app.popularPoses.size() - app.poses.size();

                Log.e("lMod", " " + remaining +  " " + app.poses.size());

                // With more than 20 left, it copies exactly 20 from lastLoadedIndex and moves the
                // index past them. With 100 fetched and lastLoadedIndex 20, it copies 20 to 39 and
                // lastLoadedIndex becomes 40.
                if( remaining > 20){

                    Log.e("list size MT", " " + app.popularPoses.size());

                    int end = lastLoadedIndex + 20;
                    for (int k = lastLoadedIndex; k < end; k++) {
                        Log.e("value k", " " + k);
                        page.add(app.popularPoses.get(k));
                        lastLoadedIndex++;
                    }
                }else {

                    Log.e("list size MF", " " + app.popularPoses.size());

                    // 20 or fewer left: copies the remaining records, starting at
                    // lastLoadedIndex.
                    for (int a = 0; a < remaining; a++) {
                        page.add(app.popularPoses.get(lastLoadedIndex + a));
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try{

                // onPostExecute runs on the UI thread, so the adapter's list and views can be
                // touched here.
                app.poses.addAll(page);
                adapter.notifyDataSetChanged();

                Log.e("final list"," size " + lastLoadedIndex);

                // Hiding the indicator lets the scroll listener start another load, since it skips
                // while the indicator is visible.
                progressDialog.dismiss();
                loadingLayout.setVisibility(View.GONE);

            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view, then either starts a fresh Firebase load or reuses records already
        // held. It then applies the ad throttle and registers the scroll listener.
        rootView = inflater.inflate(R.layout.activity_category_items_list, container, false);

        // On a fresh load this dialog closes after 5000 ms. When records are already held, it
        // closes at once.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.loading);
        progressDialog.show();

        //register broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter(Constants.favTattooDeleted));

        prefs = new PreferenceHelper(getActivity());

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.llIndicator);

        // The record lists and the adShown flag are read from the Application object, so they
        // outlive this fragment's view.
        app = (BaseClass) getActivity().getApplicationContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCategoryItems);
        // Three columns, laid out top to bottom.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, and that is
        // the view the bottom check in setupScrollListener watches.
        recyclerView.setNestedScrollingEnabled(false);

        loadMsgView = (TextView) rootView.findViewById(R.id.tvLoadMsg);
        loadMsgView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

        // Once the loadMsg preference is true, the load message stays hidden. While it is unset it
        // defaults to false, so the message shows.
        if(prefs.getBoolean(Constants.loadMsg, false)){
            loadMsgView.setVisibility(View.GONE);
        }else {
            loadMsgView.setVisibility(View.VISIBLE);
        }

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nvMain);

        // An empty shown list means nothing has been loaded yet. The dialog is closed after 5000
        // ms whether or not data has arrived by then.
        if(app.poses.size() == 0) {
            loadCategories();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 5000);

        } else {
            // The next page starts where the shown list ends.
            lastLoadedIndex = app.poses.size();
            adapter = new PoseAdapter(instance, app.poses, app);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        }
        // Must run before the next line, because it is what assigns interstitialAd and
        // interstitialListener when an ad is due.
        maybeShowInterstitial(rootView);
        if (interstitialAd != null) {
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialListener)
                            .build());
        }
        // Registered after the layout and lists are set up, since the listener reads scrollView,
        // loadingLayout and app.
        setupScrollListener();
        return rootView;
    }

    /**
     * Builds a new ad only when more than 10000 ms (ten seconds) have passed since lastAdTime, and
     * then sets lastAdTime to now.
     */
    public void maybeShowInterstitial(final View view) {

        // Say the last ad was built at 1,000,000 ms. A call at 1,008,000 skips (8000 is not above
        // 10000), while a call at 1,012,000 builds one and resets lastAdTime.
        if (System.currentTimeMillis() - lastAdTime > 10000) {
            lastAdTime = System.currentTimeMillis();
            loadInterstitialAd();
        }
    }

    /**
     * Only creates the ad and its listener. onCreateView starts the load with this listener, and
     * the listener shows the ad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(),
                "YOUR_FACEBOOK_PLACEMENT_ID");

        interstitialListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // The parameter is the interstitial ad that can be shown
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The parameter is the interstitial ad that was dismissed
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The parameter is the interstitial ad that failed to load
                Log.e(logTag, "Interstitial ad failed to load: "
                        + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The parameter is the interstitial ad that is loaded
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                // The ad is shown as soon as it finishes loading, with no separate trigger.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The parameter is the interstitial ad that was clicked
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The parameter is the interstitial ad whose impression was logged
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        };
    }


    /**
     * Subscribes to the category node, in place of an earlier subscription. On each data change,
     * popularPoses is refilled with every child, the list is reversed, and the first 20 are shown.
     */
    public void loadCategories(){
        app.poses.clear();
        // Removes the listener from the previous call, so repeated calls keep a single
        // subscription.
        if (categoryRef != null) {
            categoryRef.removeEventListener(categoryListener);
        }

        // The node path is fixed here, so every call reads the same category.
        categoryRef = FirebaseDatabase.getInstance().getReference().child("Categories").child("Black & Gray");

        categoryListener = categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("List size", " " + dataSnapshot.getChildrenCount());
                // Both lists are cleared on every change, so each update rebuilds from the full
                // snapshot rather than appending.
                app.popularPoses.clear();
                app.poses.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Log.e("Categories", " " + snapshot.getKey() + " " + snapshot.getValue());

                    Map urlPath = (Map) snapshot.getValue();

                    RecordDetails rdCategory = new RecordDetails();
                    // The field mapping is artistName to summary, imageUrl to label, category to
                    // owner, tattooLink to keyword and downloads to group; locale is always set to
                    // "NO".
                    rdCategory.setSummary(urlPath.get("artistName").toString());
                    rdCategory.setLabel(urlPath.get("imageUrl").toString());
                    rdCategory.setOwner(urlPath.get("category").toString());
                    rdCategory.setKeyword(urlPath.get("tattooLink").toString());
                    rdCategory.setGroup(urlPath.get("downloads").toString());
                    rdCategory.setLocale("NO");

                    app.popularPoses.add(rdCategory);

                }

                // Children arrive ordered by key, so reversing puts the highest key first in the
                // grid.
                Collections.reverse(app.popularPoses);

                Log.e("list size", " " + app.popularPoses.size());

                // Shows up to 20 records. lastLoadedIndex ends at the number shown, the index
                // where LoadMoreTask continues.
                for(int k = 0;k < 20 && k < app.popularPoses.size();k++){
                    app.poses.add(app.popularPoses.get(k));
                    lastLoadedIndex = k + 1;
                }

                // A new adapter replaces the old one on each change. messageReceiver and onResume
                // use whichever adapter is current.
                adapter = new PoseAdapter(instance, app.poses, app);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    @Override
    public void onDestroy() {
        // Detaching both the receiver and the database listener stops their callbacks from
        // reaching this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        if (categoryRef != null) {
            categoryRef.removeEventListener(categoryListener);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("resume", "called");

        // adShown is set outside this fragment. Resetting it here means each raise of the flag
        // causes a single grid refresh.
        if(app.adShown){
            adapter.notifyDataSetChanged();
            app.adShown = false;
        }
    }
}
