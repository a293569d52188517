/*
 * Binds each profile name through ArrayAdapter's default getView, which puts the item's text into
 * the row layout. That layout's root must therefore be a TextView, such as a CheckedTextView.
 */
package app.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per settings profile name. The row layout is a CheckedTextView, so the list's single
 * choice marks the current profile.
 */
public class ProfileAdapter extends ArrayAdapter<String> {

    public ProfileAdapter(Context context, int rowLayout, ArrayList<String> profileNames) {
        super(context, rowLayout, profileNames);
    }
}
