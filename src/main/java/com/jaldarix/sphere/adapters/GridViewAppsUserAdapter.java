/*
 * Shows a user's entries as a grid of icons and opens the matching app when one is tapped. The
 * drawable name is the label itself, with no suffix, tint or circle. An address opens a maps
 * query, email opens a mail composer, phone opens the dialer, and url or any other type opens a
 * plain view of the value. A tap whose intent no app can handle shows an invalid-link toast.
 */
package com.jaldarix.sphere.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldarix.models.v2.AppsObject;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.Helper;

import java.util.ArrayList;

public class GridViewAppsUserAdapter extends BaseAdapter {
    private Context             mContext;
    private ArrayList<AppsObject>   mItems;

    private static final String APPS_TYPE_ADDRESS = "address";
    private static final String APPS_TYPE_EMAIL = "email";
    private static final String APPS_TYPE_PHONE = "phone";
    private static final String APPS_TYPE_URL = "url";

    public GridViewAppsUserAdapter(
            Context context,
            ArrayList<AppsObject> items) {
        super();

        mContext            = context;
        mItems              = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Only a new cell is inflated; a reused one takes its cached ImageView from the holder
        // stored in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gridview_apps_user_item, parent, false);
            holder = new ViewHolder();

            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppsObject item   = mItems.get(position);
        if (item != null) {
            // The label must equal a drawable name exactly; otherwise getIdentifier gives 0.
            int resId           = mContext.getResources().getIdentifier(item.getLabel(), "drawable", mContext.getPackageName());
            holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
        }
        // The listener is bound again on every call, so a reused cell opens the item now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickApps(item);
            }
        });

        return view;
    }

    private void clickApps(AppsObject appsObject) {
        Intent intent;
        switch (appsObject.getType()) {
            case APPS_TYPE_ADDRESS:
                intent = new Intent(Intent.ACTION_VIEW);
                // The address is appended exactly as stored, so Uri.parse receives any spaces or
                // commas unchanged.
                intent.setData(Uri.parse("http://maps.google.co.in/maps?q=" + appsObject.getValue()));
                break;
            case APPS_TYPE_EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + appsObject.getValue()));
                break;
            case APPS_TYPE_PHONE:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + (appsObject.getValue()).trim()));
                break;
            case APPS_TYPE_URL:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appsObject.getValue()));
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appsObject.getValue()));
        }

        if (intent != null) {
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // The toast tells the user that no app on the device could open the link.
                String msg = mContext.getResources().getString(R.string.invalid_link_generic);
                Helper.messageToaster(mContext, msg);
            }
        }
    }

    private static class ViewHolder {
        ImageView ivIcon;
    }
}
