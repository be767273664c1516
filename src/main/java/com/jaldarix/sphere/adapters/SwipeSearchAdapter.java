/*
 * Backs a searchable list of user profiles for an AdapterView, showing a round picture, name,
 * company and job per row and opening UserProfileActivity on tap. Two fields hold the lists: items
 * is what is shown, and originialItems is what the filter searches. The constructor and refresh
 * point both at the same list, and publishing a filter result replaces only items.
 */
package com.jaldarix.sphere.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.UserProfileActivity;
import com.jaldarix.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SwipeSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * The list shown; getCount, getItem and getView all read it, and the filter replaces it with
     * its matches.
     */
    ArrayList<UserProfile> items = new ArrayList<>();
    Context context;

    /**
     * Assigned the same list object as items in the constructor and in refresh, not a copy. The
     * filter always searches this list.
     */
    ArrayList<UserProfile> originialItems = new ArrayList<>();


    public SwipeSearchAdapter(Context context, ArrayList<UserProfile> items) {
        this.context = context;
        this.items = items;
        originialItems = items;
    }

    public void refresh(ArrayList<UserProfile> items) {
        this.items = items;
        originialItems = items;
        this.notifyDataSetChanged();
    }

    public void removeAll() {
        // Only the shown list is emptied; a later filter still searches originialItems.
        this.items = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public UserProfile getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchHolder holder;
        View view = convertView;
        // A new row gets a fresh holder; a recycled row reuses the holder stored in its tag.
        if (view == null) {
            holder = new SearchHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_swipe_search_item, parent, false);
        } else {
            holder = (SearchHolder) view.getTag();
        }
        final UserProfile item = items.get(position);
        // A null entry leaves the row as it was, including any content from its earlier use.
        if (item != null) {
            // The views are looked up again on every bind, and the holder is stored on the view as
            // its tag.
            holder.tvFullname = view.findViewById(R.id.tvFullname);
            holder.tvSociety = view.findViewById(R.id.tvSociety);
            holder.tvJob = view.findViewById(R.id.tvJob);
            holder.ivProfilPicture = view.findViewById(R.id.ivProfilPicture);
            view.setTag(holder);

            Picasso.with(context).load(item.getUser().getUserInfos().getProfilPicture()).transform(new CircleTransform()).into(holder.ivProfilPicture);
            holder.tvFullname.setText(item.getUser().getUserInfos().getFullname());
            holder.tvSociety.setText(item.getUser().getUserInfos().getJobSociety());
            holder.tvJob.setText(item.getUser().getUserInfos().getJob());

            // A missing sphere label ends as null and is passed on as a null "user_label" extra.
            String label = null;
            try {
                label = item.getSphereLabel().getLabel();
            } catch (NullPointerException e) {
                // pas de label
            }
            final String userLabel = label;
            // on start userProfileActivity
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    // The profile screen receives the user's URL and label, read when the row is
                    // bound.
                    intent.putExtra("user_url", item.getUser().getUserInfos().getUserUrl());
                    intent.putExtra("user_label", userLabel);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                final ArrayList<UserProfile> filtered = new ArrayList<>();
                // A null source list falls back to the shown list.
                if (originialItems == null)
                    originialItems = items;
                // Only a non-null query gives a value list; an empty query matches every name,
                // since any string contains "".
                if (charSequence != null) {
                    if (originialItems != null && originialItems.size() > 0)
                        for (final UserProfile mh : originialItems) {
                            // Both are lowercased, so "Ann" and "ann" both match "Anna".
                            if (mh.getUser().getUserInfos().getFullname().toLowerCase().contains(charSequence.toString().toLowerCase()))
                                filtered.add(mh);
                        }
                    results.values = filtered;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The matches replace the shown list, while originialItems stays whole for the
                // next search.
                items = (ArrayList<UserProfile>) filterResults.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    public ArrayList<UserProfile> getItems() {
        return items;
    }

    private static class SearchHolder {
        TextView tvFullname;
        TextView tvSociety;
        TextView tvJob;
        ImageView ivProfilPicture;
    }

}
