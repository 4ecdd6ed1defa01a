/*
 * Lists saved favourites, each a RecordDetails whose label is both the image URI that Fresco loads
 * and the key for deleting it from FavoriteDbHelper. The delete icon opens a confirmation dialog;
 * confirming removes the row from the database, rebuilds the whole list from getAllFavorites,
 * toggles the empty placeholder, refreshes the RecyclerView and broadcasts the deletion locally.
 * Tapping the image, name or link opens FavTattoosDetails with the row position as a string extra.
 * The list is held by reference, so the rebuild also changes the caller's list.
 */
package app.tattoo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.FavoriteDbHelper;
import app.fragment.FavoritesFragment;

import c.c.a.model.RecordDetails;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.almenix.tattoodesignsideas.Activities.FavTattoosDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouriteViewHolder> {
    /**
     * The caller's own list, which a confirmed delete clears and refills in place; it must not be
     * null, since both the constructor and getItemCount call size() on it.
     */
    private ArrayList<RecordDetails> items;
    private FavoriteDbHelper database;
    private Activity activity;
    /**
     * Hidden by updateEmptyView when no favourites remain.
     */
    private RecyclerView recyclerView;

    public static class FavouriteViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteButton;
        public TextView category, link, artistName;
        public SimpleDraweeView tattooImage;

        public FavouriteViewHolder(View itemView) {
            super(itemView);
            tattooImage = (SimpleDraweeView) itemView.findViewById(R.id.ivTattooFav);
            category = (TextView) itemView.findViewById(R.id.tvCategoryFav);
            link = (TextView) itemView.findViewById(R.id.tvImgLink);
            artistName = (TextView) itemView.findViewById(R.id.tvArtistNameFav);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
        }
    }

    public FavouritesAdapter(ArrayList<RecordDetails> categoryItemsList, Activity context, FavoriteDbHelper db, RecyclerView recyclerView, BaseClass baseClass) {
        items = categoryItemsList;
        this.activity = context;
        this.recyclerView = recyclerView;
        database = db;
        Log.e("FavAdapList", "" + items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Back presses and outside touches do not close the dialog; only the two buttons dismiss it.
     */
    public void showDeleteDialog(final int position){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_delete_favorite_dialogue);
        dialog.setCancelable(false);
        final Button btnNo = (Button) dialog.findViewById(R.id.btnRemoveFavNo);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnRemoveFavYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the label of the row captured at bind time, then replaces the whole
                // list with the database's current contents instead of removing one element.
                database.removeByUrl(items.get(position).getLabel());
                items.clear();
                Log.e("Fav List Size", "" + items.size());
                // Each stored favourite is mapped back: name to summary, caption to label,
                // subtitle to owner, thumbUrl to group and url to keyword, the reverse of how the
                // category screen saves them.
                for(int i = 0; i < database.getAllFavorites().size(); i++) {
                    RecordDetails record = new RecordDetails();
                    record.setSummary(database.getAllFavorites().get(i).getName());
                    record.setLabel(database.getAllFavorites().get(i).getCaption());
                    record.setOwner(database.getAllFavorites().get(i).getSubtitle());
                    record.setGroup(database.getAllFavorites().get(i).getThumbUrl());
                    record.setKeyword(database.getAllFavorites().get(i).getUrl());
                    items.add(record);
                }
                // Example: deleting the only favourite leaves a size of 0, so the placeholder
                // shows and the list hides before the adapter is refreshed.
                updateEmptyView(items.size());
                notifyDataSetChanged();

                //send signal broadcast on favourite tattoo deletion
                Log.d("sender", "Broadcasting message");
                // Receivers of Constants.favTattooDeleted learn of the change; the dialog is
                // dismissed only after the broadcast.
                Intent intent = new Intent(Constants.favTattooDeleted);
                // You can also include some extra data.
                intent.putExtra("message", "ItemDeleted");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Btn No Clicked", "" + btnNo);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onBindViewHolder(FavouriteViewHolder holder, final int position) {

        // Owner, summary and label go through toString(), so each must be non-null; only the image
        // load below is guarded.
        holder.category.setText(items.get(position).getOwner().toString());
        holder.artistName.setText(items.get(position).getSummary().toString());
        holder.link.setText(items.get(position).getLabel().toString());
        Log.e("ImgU", " " + items.get(position).getLabel());
        try {
            // Decoded at about 300x300, reusing the view's previous controller; a failure is only
            // printed and the text already set stays.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(items.get(position).getLabel()));
            imageRequestBuilder.setResizeOptions(new ResizeOptions(300, 300));
            ImageRequest request = imageRequestBuilder.build();
            holder.tattooImage.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.tattooImage.getController()).setImageRequest(request).build());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Log.e("CatURL", "" + items.get(position).getLabel());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is deleted until the dialog is confirmed.
                showDeleteDialog(position);
            }
        });

        holder.tattooImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, and as a string.
                Intent i = new Intent(activity, FavTattoosDetails.class);
                i.putExtra(Constants.catPosition, String.valueOf(position));
                activity.startActivity(i);
            }
        });
        holder.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, FavTattoosDetails.class);
                i.putExtra(Constants.catPosition, String.valueOf(position));
                activity.startActivity(i);
            }
        });
        holder.artistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, FavTattoosDetails.class);
                i.putExtra(Constants.catPosition, String.valueOf(position));
                activity.startActivity(i);
            }
        });

    }

    @Override
    public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the returned view itself.
        View V = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_fav_row, null);
        FavouriteViewHolder favouriteViewHolder = new FavouriteViewHolder(V);

        return favouriteViewHolder;
    }

    /**
     * A positive size shows the list and hides FavoritesFragment's static placeholder; zero or
     * less does the opposite.
     */
    public void updateEmptyView(int dataSetSize) {
        if (dataSetSize > 0) {
            FavoritesFragment.noFavView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            FavoritesFragment.noFavView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
