/*
 * Renders each main settings entry as a row with a title and an optional subtitle. It reuses
 * recycled rows and tags each row with its title resource id so the click handler can tell entries
 * apart.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.resources.R;

import java.util.List;

public class MainPreferenceAdapter extends ArrayAdapter<MainPreferenceFragment.PreferenceItem> {

    private LayoutInflater inflater;

    public MainPreferenceAdapter(Context context, List<MainPreferenceFragment.PreferenceItem> objects) {
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.main_preference_row, parent, false);
        }
        MainPreferenceFragment.PreferenceItem item = getItem(position);
        // The tag is the title resource id, which MainPreferenceFragment.onItemClick reads back to
        // choose the screen to open.
        view.setTag(item.getTitle());

        TextView title = (TextView) view.findViewById(R.id.main_preference_row_title);
        title.setText(item.getTitle());

        TextView subtitle = (TextView) view.findViewById(R.id.main_preference_row_subtitle);
        // An empty or null subtitle is hidden with GONE. A recycled row that once showed a
        // subtitle therefore does not keep it, and the title gets the row's space.
        if (!StringUtils.isEmpty(item.getSubtitle())) {
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        return view;
    }
}
