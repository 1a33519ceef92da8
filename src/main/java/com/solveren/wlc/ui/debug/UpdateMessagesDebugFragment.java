/*
 * Offers four debug actions for update messages. They clear the cached messages, trigger a
 * background fetch, or show the required or optional update dialog with fixed English text.
 */
package com.solveren.wlc.ui.debug;

import com.solveren.android.common.updatemessage.UpdateMessageManager;
import com.lorbebex.noom.updatemessage.UpdateMessageController;
import com.lorbebex.noom.updatemessage.UpdateMessageUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateMessagesDebugFragment extends AbstractDebugFragment {
	@Override
	protected List<DebugAdapter.DebugItem> getDebugItems() {

		int[] dialog_title_res_ids = new int[] { R.string.debug_dialog_clear_update_messages,
				R.string.debug_dialog_fetch_update_messages, R.string.debug_dialog_show_update_message,
				R.string.debug_dialog_show_update_message_optional };
		ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
		addItemsFromTitleResIds(items, R.string.debug_dialog_update_messages, dialog_title_res_ids);
		return items;
	}

	@Override
	protected boolean handleItemClick(int titleResId) {
		boolean handled = false;
		// Each recognized id falls through to the final return true, and only unknown ids return
		// false.
		if (titleResId == R.string.debug_dialog_clear_update_messages) {
			// Clears only the stored messages; nothing is fetched or shown afterwards.
			UpdateMessageManager.clearCache(context);
		} else if (titleResId == R.string.debug_dialog_fetch_update_messages) {
			UpdateMessageUtils.maybeFetchMessagesInBackground(context);
		} else if (titleResId == R.string.debug_dialog_show_update_message) {
			// Passes true as the fifth argument. The optional variant below differs only in
			// passing false there and in its title and body text.
			UpdateMessageController
					.createUpdateDialog(
							context,
							"Update required",
							"This dialog tells the user they need to update Noom. The strings are downloaded from the server so we only have English placeholder copy here. Sorry for the inconvenience.",
							null, true, null).show();
		} else if (titleResId == R.string.debug_dialog_show_update_message_optional) {
			UpdateMessageController.createUpdateDialog(
					context,
					"Update optional",
					"This dialog tells the user they need to update Noom. This is the optional version of the dialog",
					null, false, null).show();
		} else {
			return handled;
		}
		return true;
	}
}
