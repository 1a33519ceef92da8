/*
 * Lists group members with the number of meals each has logged, showing the profile name, the
 * count and the profile picture on each row. The adapter is also the click listener for every row:
 * getView stores the row position in a tag, and onClick reads it back to find the member, report
 * the click and open that member's profile in a modal card.
 */
package com.solveren.android.groups.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.groups.model.post.MealTransparencyListParent;
import com.solveren.android.groups.model.post.MealTransparencyListParent.MemberMealTuple;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.List;

public class MealTransparencyMemberListAdapter extends
        ArrayAdapter<MemberMealTuple> implements OnClickListener {

    public MealTransparencyMemberListAdapter(Context ctx,
            List<MemberMealTuple> dataList) {

        // -1 is passed as the layout resource because getView inflates its own row layout.
        super(ctx, -1, dataList);
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is built on every call and filled from the tuple at this position.
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.groups_meal_transparency_member_item,
                parent, false);

        TextView name = (TextView) row.findViewById(R.id.member_name);
        TextView amount = (TextView) row.findViewById(R.id.meal_count);
        ImageView image = (ImageView) row.findViewById(R.id.profile_image);

        MemberMealTuple tuple = getItem(position);

        ProfileDataAccess dataAccess = new ProfileDataAccess(context);
        // The cached profile for the tuple's access code supplies the displayed name and picture
        // URL.
        NoomProfile data = dataAccess.getNoomProfileOrDefault(tuple.getAccessCode());

        name.setText(data.name);
        amount.setText(Integer.toString(tuple.getMealsLogged()));
        // The picture is scaled to the small profile size and cropped from the centre, with the
        // default photo shown in its place while it loads.
        PicassoImageLoader.getPicasso(context)
                .load(data.profilePictureURL)
                .resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small) // resizes
                                                                                                 // and
                                                                                                 // crops
                                                                                                 // image
                .centerCrop()
                .placeholder(R.drawable.default_profile_photo)
                .into(image);

        row.setOnClickListener(this);
        // The position is stored under list_position_key so onClick can map the tapped row back to
        // its tuple.
        row.setTag(R.id.list_position_key, position);

        return row;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag(R.id.list_position_key);
        MealTransparencyListParent.MemberMealTuple member = getItem(position);

        NoomGroupsUtilities.sendEventToServer(
                "meal_transparency_member_clicked", member.getAccessCode());

        // The intent targets SimpleModalCardActivity with extras that name
        // GroupMemberProfileFragment as its content. The member's access code is then added so the
        // fragment knows which profile to show.
        Intent intent = ActivityDataUtils
                .getActivityStarter(context, SimpleModalCardActivity.class)
                .extendFromExistingBundle(
                        SimpleModalCardActivity
                                .createExtras(GroupMemberProfileFragment.class)).getIntent();
        intent.putExtra(GroupMemberProfileFragment.MEMBER_ACCESS_CODE,
                member.getAccessCode());
        context.startActivity(intent);
    }

    private Context context;
}
