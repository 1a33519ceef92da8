package com.solveren.android.groups.feed.post;

import android.view.ViewGroup;

import com.solveren.android.groups.decorator.GroupPostDecorator;

// A quick note on Tags/Id keys -
// We make views clickable and set onClickListeners when we want feed posts to be expandable as well. For this we need
// a postId tag so that our onClickListener knows what post needs to be expanded. This tag/Id is keyed by 'post_id_key'.
// A 'poster_key' designates who posted a certain comment so that we can comment to him.
// Finally, 'poster_access_code_key' is used so that we know who to take the user to if they click on a poster's name or profile picture.

public interface Renderer {
	/**
	 * Binds groupPost into feedPostView. Click handlers rely on the post id, poster and poster
	 * access code tag keys described above.
	 */
	public void renderPost(ViewGroup feedPostView, GroupPostDecorator groupPost, boolean collapsePictures);
}
