/*
 * Binds a list of push notifications to list rows, each showing a title, a message, a formatted
 * date and one circular cover image shared by all rows. The constructor and refresh supply the
 * list, getCount and getView read it, and removeAll empties it in place. Row views are recycled
 * through a holder stored as the view tag.
 */
package com.jaldarix.sphere.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarix.models.v2.SpherePush;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListPushsAdapter extends BaseAdapter {

	Context context;
	/**
	 * One image source used for every row, not one per push.
	 */
	String cover = null;
	List<SpherePush> pushs = new ArrayList<SpherePush>();
	List<Integer> notifsActionsAccept = new ArrayList<Integer>();
	List<Integer> notifsActionsReject = new ArrayList<Integer>();

	private static class PushsHolder {
		TextView tvTitle;
		TextView tvMessage;
		TextView tvDate;
		ImageView ivCover;
	}

	public ListPushsAdapter(Context context, List<SpherePush> pushs, String cover) {
		this.context = context;
		this.pushs = pushs;
		this.cover = cover;
	}

	/**
	 * <p>
	 * Descr: Replaces the pushes shown and refreshes the list
	 * </p>
	 */
	public void refresh(ArrayList<SpherePush> pushs) {
		this.pushs = pushs;
		notifyDataSetChanged();
	}

	/**
	 * <p>
	 * Descr: Helper method to clean all notifications
	 * </p>
	 */
	public void removeAll() {
		// Clears the same list object given to the constructor or refresh, so the caller's list is
		// emptied too.
		pushs.clear();
		notifyDataSetChanged();
	}

	/**
	 * <p>
	 * Descr: Number of pushes, or 0 when there is no list
	 * </p>
	 */
	@Override
	public int getCount() {
		// A null list makes size() throw, so the adapter reports 0 rows instead of crashing the
		// ListView.
		try {
			return pushs.size();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return pushs.get(position);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		PushsHolder holder = null;
		if (v == null) {
			holder = new PushsHolder();
			LayoutInflater li = LayoutInflater.from(context);
			v = li.inflate(R.layout.list_push_item, parent, false);
			v.setTag(holder);
		} else {
			holder = (PushsHolder) v.getTag();
		}

		// When the entry is null, a recycled row keeps whatever it last showed.
		final SpherePush push = pushs.get(position);

		if (push != null) {

			// Views are looked up again on every bind; the holder is tagged when the row is
			// inflated.
			holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
			holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
			holder.ivCover = (ImageView) v.findViewById(R.id.ivCover);

			v.setTag(holder);

			// The cover is cropped to a circle before Picasso loads it into the row's image view.
			Picasso.with(context).load(cover)
					.transform(new CircleTransform()).into(holder.ivCover);

			holder.tvTitle.setText(push.getTitle());
			holder.tvMessage.setText(push.getMessage());
			holder.tvDate.setText(Helper
					.extractDayMonthFromTS(push.getDate()));
			
		}
		
		return v;

	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so a push's id changes when the list is replaced or
		// reordered.
		return position;
	}

}
