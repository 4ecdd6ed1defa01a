/*
 * Lists the favourites saved in SQLite. onCreateView reads every row through FavoriteDbHelper,
 * converts each CardInfo into a RecordDetails in the application's savedPoses list, and hands that
 * list, the helper and the RecyclerView to a FavouritesAdapter. onResume repeats the same rebuild
 * when the application's adLoaded flag is set. When no favourites exist, no adapter is attached.
 */
package app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tattoo.adapter.FavouritesAdapter;
import app.database.FavoriteDbHelper;
import c.c.a.model.CardInfo;
import c.c.a.model.RecordDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.BaseClasses.BaseFragment;
import com.almenix.tattoodesignsideas.R;

import java.util.List;

public class FavoritesFragment extends BaseFragment {

    private View rootView;
    private RecyclerView favoritesList;
    /**
     * Static, so it refers to the noFav view of the most recently created instance.
     */
    public static TextView noFavView;
    private BaseClass appState;
    private FavoriteDbHelper dbHelper;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        // appState is the application object, so savedPoses outlives this fragment and is shared
        // with the adapter.
        appState = ((BaseClass)getActivity().getApplicationContext());
        favoritesList = (RecyclerView)rootView.findViewById(R.id.rvFavorite);
        favoritesList.setNestedScrollingEnabled(false);
        dbHelper =new FavoriteDbHelper(getContext());
        noFavView = (TextView)rootView.findViewById(R.id.noFav);
        applyFont(noFavView,"comic.ttf",this);
        // Cleared first so that a rebuild does not append to rows already in the list.
        appState.savedPoses.clear();
        List<CardInfo> cardInfoList =dbHelper.getAllFavorites();
        for (int i = 0; i < dbHelper.getAllFavorites().size(); i++) {
            // Each row becomes a new RecordDetails: name goes to summary, thumbUrl to group,
            // caption to label, subtitle to owner and url to keyword.
            RecordDetails recordDetails = new RecordDetails();
            // This maps CardInfo fields onto RecordDetails. onResume repeats the same mapping, and the
            // two must stay in step.
            recordDetails.setSummary(cardInfoList.get(i).getName());
            recordDetails.setGroup(cardInfoList.get(i).getThumbUrl());
            recordDetails.setLabel(cardInfoList.get(i).getCaption());
            recordDetails.setOwner(cardInfoList.get(i).getSubtitle());
            recordDetails.setKeyword(cardInfoList.get(i).getUrl());
            appState.savedPoses.add(recordDetails);
        }
        Log.e("list size",appState.savedPoses.size() +"");

        // With no favourites, neither view's visibility is set here, so the layout's own values
        // stay in effect and no adapter is attached.
        if(appState.savedPoses.size()>0) {
            noFavView.setVisibility(View.GONE);
            favoritesList.setVisibility(View.VISIBLE);
            // A vertical list; a new adapter is built over savedPoses on each rebuild.
            favoritesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
            // dbHelper is passed on, so the adapter works with the same helper that read the rows.
            FavouritesAdapter favouritesAdapter = new FavouritesAdapter(appState.savedPoses, getActivity(), dbHelper, favoritesList, appState);
            favoritesList.setAdapter(favouritesAdapter);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is only rebuilt when appState.adLoaded is set. Otherwise the list built in onCreateView
        // stays on screen.
        if(appState.adLoaded){
            // Clearing first means rows removed from the table since the last build disappear from
            // the list when it is rebuilt.
            appState.savedPoses.clear();
            List<CardInfo> cardInfoList =dbHelper.getAllFavorites();
            for (int i = 0; i < dbHelper.getAllFavorites().size(); i++) {
                RecordDetails recordDetails = new RecordDetails();
                recordDetails.setSummary(cardInfoList.get(i).getName());
                recordDetails.setGroup(cardInfoList.get(i).getThumbUrl());
                recordDetails.setLabel(cardInfoList.get(i).getCaption());
                recordDetails.setOwner(cardInfoList.get(i).getSubtitle());
                recordDetails.setKeyword(cardInfoList.get(i).getUrl());
                appState.savedPoses.add(recordDetails);
            }
            Log.e("list size",appState.savedPoses.size() +"");

            if(appState.savedPoses.size()>0) {
                noFavView.setVisibility(View.GONE);
                favoritesList.setVisibility(View.VISIBLE);
                favoritesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
                FavouritesAdapter favouritesAdapter = new FavouritesAdapter(appState.savedPoses, getActivity(), dbHelper, favoritesList, appState);
                favoritesList.setAdapter(favouritesAdapter);
            }
        }
    }
}
