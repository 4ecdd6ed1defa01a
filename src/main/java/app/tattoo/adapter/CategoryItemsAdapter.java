/*
 * Binds a list of RecordDetails to rows that show a summary, a keyword and an image that Fresco
 * loads from the record's label, with a favourite toggle stored in FavoriteDbHelper and keyed on
 * that label. Each bind asks the database which of the two heart icons to show, and the icon
 * listeners add or remove the favourite and flip the icons. Marking a favourite also replaces the
 * entry at the same position in the shared baseClass.poses list with a copy whose locale is "YES",
 * so items and poses are read with one index. Tapping the image, name or link opens TattoosDetails
 * with the position as a string extra.
 */
package app.tattoo.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.FavoriteDbHelper;
import app.fragment.CategoryItemsFragment;

import c.c.a.model.CardInfo;
import c.c.a.model.RecordDetails;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.almenix.tattoodesignsideas.Activities.TattoosDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;
import com.almenix.tattoodesignsideas.R;
import com.almenix.tattoodesignsideas.Utils.Constants;

import java.util.ArrayList;

public class CategoryItemsAdapter extends RecyclerView.Adapter<CategoryItemsAdapter.CategoryViewHolder> {
    private ArrayList<RecordDetails> items;
    private CategoryItemsFragment host;
    /**
     * Built anew on each add-to-favourites click and then handed to the database.
     */
    CardInfo favourite;
    /**
     * Created again in every onBindViewHolder call and shared by all rows' listeners, which read
     * this field only when clicked.
     */
    FavoriteDbHelper database;
    BaseClass baseClass;
    /**
     * Holds the row views; a successful bind leaves exactly one of favouriteIcon and
     * unfavouriteIcon visible.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView favouriteIcon, unfavouriteIcon;
        public TextView artistName, link;
        SimpleDraweeView productImage;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.tvArtistName);
            link = (TextView) itemView.findViewById(R.id.tvLink);
            productImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProduct);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.ivFavourite);
            unfavouriteIcon = (ImageView) itemView.findViewById(R.id.ivUnFavourite);
        }
    }

    public CategoryItemsAdapter(CategoryItemsFragment catItemsFragment, ArrayList<RecordDetails> categoryItemsList, BaseClass baseClass) {
        items = categoryItemsList;
        this.host = catItemsFragment;
        this.baseClass = baseClass;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one instead of failing.
        return (items != null ? items.size() : 0);
    }
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // Any exception here is only printed, so a bind that fails partway still attaches the
        // click listeners below.
        try {
            holder.artistName.setText(items.get(position).getSummary());
            holder.link.setText(items.get(position).getKeyword());
            host.applyFont(holder.artistName, "comic.ttf", host);
            host.applyFont(holder.link, "comic.ttf", host);

            database = new FavoriteDbHelper(host.getActivity());
            // The label serves both as the image URI and as the favourites key; ResizeOptions has
            // Fresco decode at about 300x300 instead of full size.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(items.get(position).getLabel()));
            imageRequestBuilder.setResizeOptions(new ResizeOptions(300, 300));
            ImageRequest request = imageRequestBuilder.build();
            // Passing the old controller lets Fresco reuse it when the row is recycled instead of
            // building a new one.
            holder.productImage.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.productImage.getController()).setImageRequest(request).build());

            // A count of 0 for this label means the row is not a favourite, so the empty icon
            // shows; any other count shows the filled one.
            if (database.countByUrl(items.get(position).getLabel()) == 0) {
                holder.unfavouriteIcon.setVisibility(View.VISIBLE);
                holder.favouriteIcon.setVisibility(View.GONE);

            } else {
                holder.favouriteIcon.setVisibility(View.VISIBLE);
                holder.unfavouriteIcon.setVisibility(View.GONE);

                // Copies the entry at the same position in the shared poses list, marks the copy's
                // locale "YES" and puts it in place of the original, so anything that reads poses
                // sees the mark.
                RecordDetails record = new RecordDetails();
                record.setSummary(baseClass.poses.get(position).getSummary());
                record.setLabel(baseClass.poses.get(position).getLabel());
                record.setOwner(baseClass.poses.get(position).getOwner());
                record.setKeyword(baseClass.poses.get(position).getKeyword());
                record.setGroup(baseClass.poses.get(position).getGroup());
                record.setLocale("YES");
                baseClass.poses.set(position, record);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(host.getActivity(), TattoosDetails.class);
                    // Only the row position is passed, and as a string.
                    intent.putExtra(Constants.catPosition, String.valueOf(position));

                    host.startActivity(intent);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Removal goes by label, the same key that countByUrl checks.
                    database.removeByUrl(items.get(position).getLabel().toString());
                    Log.e("One item", "Removed from DB");
                    holder.favouriteIcon.setVisibility(View.GONE);
                    holder.unfavouriteIcon.setVisibility(View.VISIBLE);

                    //send broadcast
                    Intent intent = new Intent("favorite");
                    intent.putExtra("fav", "removed");
                    // Listeners registered for the "favorite" action are told of the removal;
                    // adding a favourite sends no such broadcast.
                    LocalBroadcastManager.getInstance(host.getActivity()).sendBroadcast(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        holder.unfavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Field mapping into CardInfo: owner to subtitle, summary to name, keyword to
                    // url, label to caption, group to thumbUrl; FavouritesAdapter reads them back
                    // in reverse.
                    favourite = new CardInfo();
                    favourite.setSubtitle(items.get(position).getOwner().toString());
                    favourite.setName(items.get(position).getSummary().toString());
                    favourite.setUrl(items.get(position).getKeyword().toString());
                    favourite.setCaption(items.get(position).getLabel().toString());
                    favourite.setThumbUrl(items.get(position).getGroup());

                    database.addFavorite(favourite);
                    Log.e("One item", "Added to DB");
                    holder.unfavouriteIcon.setVisibility(View.GONE);
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                    // Same poses update as in onBindViewHolder, so the mark holds before the row
                    // is bound again.
                    RecordDetails record = new RecordDetails();
                    record.setSummary(baseClass.poses.get(position).getSummary());
                    record.setLabel(baseClass.poses.get(position).getLabel());
                    record.setOwner(baseClass.poses.get(position).getOwner());
                    record.setKeyword(baseClass.poses.get(position).getKeyword());
                    record.setGroup(baseClass.poses.get(position).getGroup());
                    record.setLocale("YES");
                    baseClass.poses.set(position, record);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Name and link taps open the same detail screen as the image.
        holder.artistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(host.getActivity(), TattoosDetails.class);
                    intent.putExtra(Constants.catPosition, String.valueOf(position));
                    host.startActivity(intent);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        holder.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(host.getActivity(), TattoosDetails.class);
                    intent.putExtra(Constants.catPosition, String.valueOf(position));
                    host.startActivity(intent);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the returned view itself.
        View V = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_items_list_row, null);
        CategoryViewHolder caViewHolder = new CategoryViewHolder(V);

        return caViewHolder;
    }
}
