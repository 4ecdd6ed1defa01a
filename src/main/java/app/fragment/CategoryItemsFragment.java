/*
 * Shows a two-column grid of items fetched from the Firebase node Categories/PhotoPoses and
 * reveals them page by page as the user scrolls. loadCategories listens on that node and refills
 * two lists held on the application object: popularPoses with every item in reversed order, and
 * poses with the first 20, which the adapter displays. When the scroll view reaches its bottom, a
 * background thread waits three seconds and then starts LoadMoreTask, which appends the next page
 * to poses. Because both lists live on the application, a new instance reuses them instead of
 * fetching again, and loadedCount tracks how far copying has reached. A banner ad, a receiver for
 * deleted favourites and an onResume hook redraw or decorate the same grid.
 */
package app.fragment;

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

import app.tattoo.adapter.CategoryItemsAdapter;
import c.c.a.model.RecordDetails;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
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

    /**
     * Set only by newInstance and passed to each CategoryItemsAdapter; being static, it holds the
     * fragment made by the latest newInstance call.
     */
    public static CategoryItemsFragment instance;
    private View rootView;
    private RecyclerView itemsList;
    private DatabaseReference categoryRef;
    private ValueEventListener categoryListener;
    private BaseClass appState;
    /**
     * Index in popularPoses of the next item to copy. After the first page it is 20, or fewer
     * when the category holds fewer.
     */
    private int loadedCount=0;
    private CategoryItemsAdapter adapter;
    /**
     * Static, so the interval check in loadBannerAdIfDue spans every instance; it starts at 0,
     * which makes the first check pass.
     */
    private static long lastAdLoadTime;
    private ProgressDialog loadingDialog;
    private PreferenceHelper prefs;
    private LinearLayout loadingIndicatorLayout;
    private NestedScrollView scrollView;
    private TextView loadMsgView;
    private LinearLayout bannerContainer;
    private AdView adView;
    /**
     * Registered in onCreateView for Constants.favTattooDeleted and unregistered in onDestroy using this same
     * object. The field must therefore not be reassigned.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Only redraws the rows already bound; neither list is changed. The adapter is the one
            // set in loadCategories or onCreateView.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds a banner of the BANNER_HEIGHT_50 size, adds it to bannerContainer and requests an ad;
     * the listener only logs errors. Any exception during setup is printed, and the fragment
     * carries on without a banner.
     */
    private void loadBannerAd(){

        try {
            adView = new AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // Add the ad view to your activity layout
            bannerContainer.addView(adView);
            // Request an ad
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("BannerAds Error",adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback


                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            AdView.AdViewLoadConfigBuilder loadAdConfig =  adView.buildLoadAdConfig()
                    .withAdListener(adListener);
            adView.loadAd(loadAdConfig.build());

        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Also records the new fragment in instance, which the adapters are given.
     */
    public static CategoryItemsFragment newInstance() {
        instance = new CategoryItemsFragment();
        return instance;
    }

    /**
     * Registered once per onCreateView on the scroll view's tree observer. It fires on every
     * scroll change, so the checks below keep a page from being requested twice.
     */
    private void attachScrollListener(){

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                // Distance between the bottom of the scroll content and the bottom of the visible
                // area. Example: a last-child bottom of 2400, a view height of 800 and scrollY
                // 1600 give 2400 - 2400 = 0, the end of the content.
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()-(scrollView.getHeight() + scrollView.getScrollY()));

                if (diff == 0) {

                    Log.e("Nested Scroll","Difference "+diff);
                    // Stops loading once every fetched item has been copied into poses, and starts
                    // none while the indicator shows a page on its way.
                    if(appState.poses.size() != appState.popularPoses.size() && loadingIndicatorLayout.getVisibility() != View.VISIBLE) {
                        // Made visible before the thread starts, so scroll events during the wait
                        // fail the visibility check; onPostExecute hides it again.
                        loadingIndicatorLayout.setVisibility(View.VISIBLE);

                        Thread background = new Thread() {

                            public void run() {

                                int wait = 0;

                                try {
                                    super.run();

                                    // Thirty sleeps of 100 ms give a pause of about three seconds
                                    // before the next page is added.
                                    while (wait < 3000) {
                                        Thread.sleep(100);
                                        wait += 100;

                                    }

                                } catch (Exception e) {

                                } finally {

                                    // This runs in finally, so the next page still loads if the
                                    // wait is interrupted. The task starts on the UI thread.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadMoreTask loadMoreTask = new LoadMoreTask();
                                            loadMoreTask.execute();
                                        }
                                    });
                                }
                            }
                        };
                        background.start();
                    }
                }
            }
        });

    }

    /**
     * Fetches the whole PhotoPoses node and rebuilds the lists on every delivery, including later
     * changes pushed by Firebase. Each delivery resets the grid to its first page and creates a
     * new adapter.
     */
    public void loadCategories(){

        // poses is emptied before the fetch, and both lists again on each delivery, which holds
        // the whole node. A listener from an earlier call is removed first.
        appState.poses.clear();
        // Without this removal, each call would add another listener, and each change would
        // rebuild the lists several times.
        if (categoryRef != null) {
            categoryRef.removeEventListener(categoryListener);
        }
        categoryRef = FirebaseDatabase.getInstance().getReference().child("Categories").child("PhotoPoses");
        categoryListener = categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.e("List size"," "+dataSnapshot.getChildrenCount());
                appState.popularPoses.clear();
                appState.poses.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()) {

                    Log.e("Categories", " " + ds.getKey() + " " + ds.getValue());
                    // Each child is read as a map. All five keys below must be present, because
                    // toString is called on each value.
                    Map<String, Object> values = (Map<String, Object>) ds.getValue();
                    RecordDetails recordDetails = new RecordDetails();
                    recordDetails.setSummary(values.get("artistName").toString());
                    recordDetails.setLabel(values.get("imageUrl").toString());
                    recordDetails.setOwner(values.get("category").toString());
                    recordDetails.setKeyword(values.get("tattooLink").toString());
                    recordDetails.setGroup(values.get("downloads").toString());
                    recordDetails.setLocale("NO");
                    appState.popularPoses.add(recordDetails);

                }

                // Reversed so that the last child in snapshot order is shown first.
                Collections.reverse(appState.popularPoses);
                Log.e("list size"," "+appState.popularPoses.size());
                // Copies items 0 to 19, or all when fewer, as the first page and leaves loadedCount
                // at the number copied.
                for(int k=0;k<20 && k<appState.popularPoses.size();k++){
                    appState.poses.add(appState.popularPoses.get(k));
                    loadedCount = k + 1;
                }
                // A new adapter is made on each delivery so the grid binds to the refilled poses
                // list.
                adapter = new CategoryItemsAdapter(instance,appState.poses,appState);
                itemsList.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_category_items_list, container, false);

        // Shown at once; it is dismissed after five seconds when a fetch starts, or straight away
        // when cached items are reused.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle(R.string.loading);
        loadingDialog.show();

        // This is a local broadcast, so only senders within this app's process reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter(Constants.favTattooDeleted));

        prefs = new PreferenceHelper(getActivity());

        loadingIndicatorLayout = (LinearLayout) rootView.findViewById(R.id.llIndicator);

        this.bannerContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);
        appState = ((BaseClass)getActivity().getApplicationContext());

        //Fetch recycler view from xml and show the items in a two-column staggered grid
        itemsList = (RecyclerView) rootView.findViewById(R.id.rvCategoryItems);
        itemsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        itemsList.setNestedScrollingEnabled(false);
        loadMsgView = (TextView)rootView.findViewById(R.id.tvLoadMsg);
        loadMsgView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

        // The message is hidden once the loadMsg preference is true; the default of false shows
        // it.
        if(prefs.getBoolean(Constants.loadMsg,false)) {
            loadMsgView.setVisibility(View.GONE);
        }else {
            loadMsgView.setVisibility(View.VISIBLE);
        }

        scrollView = (NestedScrollView)rootView.findViewById(R.id.nvMain);

        // An empty poses list means nothing has been fetched yet for the application, so the
        // Firebase fetch runs; otherwise the earlier pages are shown again without a fetch.
        if(appState.poses.size()==0) {
            loadCategories();
            Handler handler = new Handler();
            // The dialog closes after a fixed five seconds, whether or not data has arrived.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 5000);
        }else{
            // The next page starts where the shown list ends.
            loadedCount = appState.poses.size();
            adapter = new CategoryItemsAdapter(instance,appState.poses,appState);
            itemsList.setAdapter(adapter);
            loadingDialog.dismiss();
        }

        loadBannerAdIfDue();
        attachScrollListener();
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Cleanup releases the ad, the receiver and the Firebase listener, so none of them call
        // into this fragment after it is gone.
        if (adView != null) {
            adView.destroy();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        if (categoryRef != null) {
            categoryRef.removeEventListener(categoryListener);
        }

        super.onDestroy();
    }

    public void loadBannerAdIfDue() {
        // Only load a banner when enough time has passed since the last one.
        long adReloadDelay = 10000;
        // Example: with lastAdLoadTime at 0, the difference is the whole current time, so the
        // first banner loads; a second call within ten seconds loads none.
        if (System.currentTimeMillis() - lastAdLoadTime > adReloadDelay) {
            lastAdLoadTime = System.currentTimeMillis();
            loadBannerAd();
        }
    }



    /**
     * Picks the next page from popularPoses on a background thread. onPostExecute then appends it
     * to poses, calls adapter.notifyDataSetChanged() and hides the dialog and indicator.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and appended to poses only in onPostExecute, so the list
         * the adapter shows changes on the UI thread alone.
         */
        private final List<RecordDetails> page = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // remaining counts fetched items not yet in poses. Example: with 55 fetched, 20 shown
                // and loadedCount 20, remaining is 35, so items 20 to 39 are added and loadedCount
                // becomes 40. On the next run remaining is 15, and items 40 to 54 are added.
                int remaining = appState.popularPoses.size()-appState.poses.size();
                Log.e("lMod"," "+remaining+" "+appState.poses.size());
                // With more than 20 left, exactly 20 are copied starting at loadedCount, which
                // advances by 20. This relies on loadedCount equalling poses.size(), so the copied
                // items follow the shown ones.
                if(remaining > 20) {
                    Log.e("list size MT", " " + appState.popularPoses.size());
                    int end = loadedCount+20;
                    for (int j = loadedCount;j < end;j++ ) {
                        Log.e("value k"," "+j);
                        page.add(appState.popularPoses.get(j));
                        loadedCount = loadedCount + 1;

                    }
                }else{
                    // With 20 or fewer left, every remaining item from loadedCount onward is
                    // copied. Afterwards poses matches popularPoses in size, so the scroll check
                    // starts no more tasks.
                    Log.e("list size MF"," "+appState.popularPoses.size());
                    for (int j = 0;j < remaining;j++ ) {
                        page.add(appState.popularPoses.get(loadedCount + j));

                 }
              }
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                appState.poses.addAll(page);
                adapter.notifyDataSetChanged();

                Log.e("final list", " size " + loadedCount);
                loadingDialog.dismiss();
                loadingIndicatorLayout.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the UI thread before doInBackground, so the dialog stays up for the
                // whole copy.
                loadingDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("resume","called");
        // adShown is reset here so that adapter.notifyDataSetChanged() runs once per shown ad.
        if(appState.adShown) {
            adapter.notifyDataSetChanged();
            appState.adShown = false;
        }
    }
}
