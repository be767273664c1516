/*
 * Fills a grid with one icon per contact-style entry and opens the matching app when a cell is
 * tapped. getView looks for a drawable named after the entry's label plus "_apps". If the label
 * contains one of the APPS_TYPE substrings, the icon is tinted and set on a padded circle;
 * otherwise it is shown plain. clickApps turns the entry's type and value into a maps, mail, dial
 * or view intent. Cells are reused through a ViewHolder, so each visual property set in one branch
 * is reset in the other.
 */
package com.jaldarix.sphere.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldarix.models.v2.AppsObject;
import com.jaldarix.sphere.R;

import java.util.ArrayList;

public class GridViewAppsSphereAdapter extends BaseAdapter {
    private Context             mContext;
    private ArrayList<AppsObject>   mItems;

    private static final String APPS_TYPE_ADDRESS = "address";
    private static final String APPS_TYPE_EMAIL = "email";
    private static final String APPS_TYPE_PHONE = "phone";
    private static final String APPS_TYPE_URL = "url";
    /**
     * Labels containing any of these substrings get the tinted circle style; the list is matched
     * against labels, not types, and has "website" where the type constants have "url".
     */
    private static final String[] APPS_TYPE     = {                                 APPS_TYPE_EMAIL,    APPS_TYPE_PHONE,            "website"};

    public GridViewAppsSphereAdapter(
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

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Only a new cell is inflated and its ImageView looked up; a reused cell gets its cached
        // holder from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gridview_apps_sphere_item, parent, false);
            holder = new ViewHolder();

            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppsObject item   = mItems.get(position);
        if (item != null) {
            String nameIcon     = item.getLabel() + "_apps";
            // getIdentifier returns 0 when no drawable has that name; for example, label "email"
            // looks up "email_apps".
            int resId           = mContext.getResources().getIdentifier(nameIcon, "drawable", mContext.getPackageName());
            if (getString(item.getLabel(), APPS_TYPE)) {
                // A compound label such as "work_email" has no drawable of its own and takes the
                // icon of the type it contains.
                for (String type : APPS_TYPE) {
                    // Once a lookup succeeds, resId is non-zero, so later types in the array do
                    // not replace it.
                    if (resId == 0 && item.getLabel().contains(type)) resId = mContext.getResources().getIdentifier(type + "_apps", "drawable", mContext.getPackageName());
                }
                Drawable mDrawable = mContext.getResources().getDrawable(resId);
                mDrawable.setColorFilter(mContext.getResources().getColor(R.color.sphere_primaryColor), PorterDuff.Mode.SRC_IN);
                holder.ivIcon.setImageDrawable(mDrawable);
                holder.ivIcon.setBackground(mContext.getResources().getDrawable(R.drawable.button_circle_apps));
                // setPadding takes pixels, so this is 16 px at every screen density.
                int padding = 16;
                holder.ivIcon.setPadding(padding,padding,padding,padding);
            } else {
                holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
                // A recycled cell drops the circle and padding of a tinted item.
                holder.ivIcon.setBackground(null);
                holder.ivIcon.setPadding(0,0,0,0);
            }
        }
        // The listener is bound again on each call, so a reused cell always opens its current
        // item.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickApps(item);
            }
        });

        return view;
    }

    /**
     * Returns true when input contains any of the given strings; for example, "home_phone" with
     * APPS_TYPE gives true. The loop checks every entry rather than stopping at the first match.
     */
    private boolean getString(String input, String[] containString) {
        boolean result = false;
        for (String string : containString) {
            if (input.contains(string)) {
                result = true;
            }
        }
        return  result;
    }

    private void clickApps(AppsObject appsObject) {
        Intent intent;
        // The string switch compares with equals, so the type must match exactly, including case;
        // any other type falls to the default view intent.
        switch (appsObject.getType()) {
            case APPS_TYPE_ADDRESS:
                intent = new Intent(Intent.ACTION_VIEW);
                // The value is percent-encoded so that spaces and commas in an address stay inside
                // the single q parameter.
                intent.setData(Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(appsObject.getValue())));
                break;
            case APPS_TYPE_EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + appsObject.getValue()));
                break;
            case APPS_TYPE_PHONE:
                intent = new Intent(Intent.ACTION_DIAL);
                // Trimming removes surrounding spaces so the dialer receives just the number.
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

        // When no installed app can handle the intent, the tap does nothing.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {

        }
    }

    private static class ViewHolder {
        ImageView ivIcon;
    }
}
