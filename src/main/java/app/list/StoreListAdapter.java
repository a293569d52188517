/*
 * Binds a JSONArray of stores to rows showing the capitalized name, the address when present, and
 * a status icon when any of the store's three auto-handling flags reads "true". Rows are inflated
 * once and their views cached in a ViewHolder tag. Each successful bind sets the text and
 * visibility of all three views, so a recycled row shows only the current store.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.database.StoreListDb;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.tech.gm.pegasusdriver.utility.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListAdapter extends ArrayAdapter {
    final String logTag = "ROUTEWISE_STORE_LIST_ADAPTER";
    LayoutInflater inflater;
    final Activity activity;
    JSONArray stores;
    StoreListDb helper;
    Functions functions;

    /**
     * Keeps the caller's array rather than a copy, and gives ArrayAdapter no list, so the count
     * comes from getCount.
     */
    public StoreListAdapter(Activity activity, JSONArray stores) {
        super(activity, LayoutIds.storeListLayout);
        this.activity = activity;
        this.stores = stores;
        this.helper = new StoreListDb(activity);
        this.functions = new Functions();
    }

    @Override
    public int getCount() {
        return stores.length();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not any key of the store.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        if (inflater == null)
            inflater = activity.getLayoutInflater();

        if (convertView == null) {
            holder = new ViewHolder();
            // The parent supplies layout params; the ListView attaches the row itself.
            rowView = inflater.inflate(LayoutIds.storeRowLayout, parent, false);

            holder.nameText = rowView.findViewById(ResourceIds.storeRowName);
            holder.autoIcon = rowView.findViewById(ResourceIds.storeRowAutoIcon);
            holder.addressText = rowView.findViewById(ResourceIds.storeRowAddress);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject storeJson = stores.getJSONObject(position);


            // First letter uppercased and the rest lowercased, e.g. "BURGER PLACE" becomes "Burger
            // place". An empty or missing name or field binds as empty text, so a reused row
            // keeps nothing of the store it showed before.
            String storeName = functions.capitalize(storeJson.optString("store"));
            String address = storeJson.optString("store_address");
            holder.nameText.setText(storeName);
            holder.addressText.setText(address);
            // An empty address hides the line so the name row has no blank space.
            if (address.equals("")) holder.addressText.setVisibility(View.GONE);
            else holder.addressText.setVisibility(View.VISIBLE);

            String blockAutoAccept = storeJson.optString("block_auto_accept");
            String autoDecline = storeJson.optString("auto_decline");
            String blockAutoDecline = storeJson.optString("block_auto_decline");


            // Any one flag is enough. optString also turns a JSON boolean true into "true", so
            // either form shows the icon.
            if (blockAutoAccept.equals("true") || autoDecline.equals("true") || blockAutoDecline.equals("true")) {
                holder.autoIcon.setVisibility(View.VISIBLE);
                holder.autoIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconDefault));
            } else {
                // INVISIBLE keeps the icon's space in the row.
                holder.autoIcon.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ignored) { }

        // Returned even when binding threw, keeping the list intact.
        return rowView;
    }

    private static class ViewHolder {
        TextView nameText, addressText;
        ImageView autoIcon;
    }
}
