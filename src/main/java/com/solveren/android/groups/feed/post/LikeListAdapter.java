/*
 * Adapter that lists the members who liked a post. Each row shows the member's profile name and a
 * centre-cropped profile picture. The profile is looked up by the entry's access code through the
 * profile data store, and the picture is loaded with Picasso.
 */
package com.solveren.android.groups.feed.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.squareup.picasso.Picasso;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

public class LikeListAdapter extends ArrayAdapter<GroupMemberList.GroupMemberEntry> {
    private final LayoutInflater inflater;
    private final Picasso imageLoader;

    public LikeListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.imageLoader = PicassoImageLoader.getPicasso(context);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // A recycled row is reused as is, and only a null convertView inflates a new one, with no
        // parent attached.
        if (convertView == null) {
            row = inflater.inflate(R.layout.groups_like_list_element, null);
        } else {
            row = convertView;
        }

        GroupMemberList.GroupMemberEntry entry = getItem(position);
        // Each row builds its own profile data access object and looks up the profile by the
        // entry's access code.
        NoomProfile profile = new ProfileDataAccess(getContext()).getNoomProfileOrDefault(entry.accessCode);
        TextView nameView = (TextView)row.findViewById(R.id.profile_name);
        ImageView imageView = (ImageView)row.findViewById(R.id.profile_picture);
        nameView.setText(profile.name);
        // The picture is resized to the small profile size and center-cropped, and the default
        // photo shows until loading finishes.
        imageLoader.load(profile.profilePictureURL)
                .resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small)
                .centerCrop()
                .placeholder(R.drawable.default_profile_photo)
                .into(imageView);

        return row;
    }
}
