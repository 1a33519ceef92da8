/*
 * Shows a list of debug entries supplied by a subclass and sends each tap back to that subclass as
 * a string resource id. onViewCreated asks getDebugItems for the entries, wraps them in a
 * DebugAdapter and registers this fragment as the click listener. onItemClick reads the id that
 * the adapter stored as the row's tag and passes it to handleItemClick. If the subclass returns
 * false, it shows a fallback dialog instead.
 */
package com.solveren.wlc.ui.debug;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.util.List;

public abstract class AbstractDebugFragment extends ListFragment implements AdapterView.OnItemClickListener {

    //==============================================================================================
    // Fields
    //==============================================================================================

    protected FragmentContext context;

    //==============================================================================================
    // ListFragment overrides
    //==============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before getDebugItems and the adapter, so both of them, and every later click
        // handler, get a non-null context.
        context = new FragmentContext(this);
        List<DebugAdapter.DebugItem> items = getDebugItems();
        DebugAdapter adapter = new DebugAdapter(context, items);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);

        context.setTitle(R.string.home_menu_debug);
        context.elevateActionBar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // DebugAdapter.getView sets each row's tag to its title resource id, boxed as an Integer,
        // so the tag identifies the row without looking up the position. The adapter disables
        // header rows, so their clicks are not delivered here.
        @StringRes int titleResId = (Integer) view.getTag();

        boolean handled = handleItemClick(titleResId);
        // False means the subclass did not recognise the id, so the dialog makes an unmapped entry
        // visible rather than letting the tap do nothing.
        if (!handled) {
            SimpleDialog.createSimpleDialog(context).withText("Unhandled item clicked").show();
        }
    }

    //==============================================================================================
    // Abstract methods
    //==============================================================================================

    protected abstract List<DebugAdapter.DebugItem> getDebugItems();

    /**
     * Receives the title resource id of the tapped row and returns true when it acted on it.
     */
    protected abstract boolean handleItemClick(@StringRes int titleResId);

    //==============================================================================================
    // Helper methods
    //==============================================================================================

    protected static void addItemsFromTitleResIds(List<DebugAdapter.DebugItem> items, @StringRes int titleResId, @StringRes int[] dialog_title_res_ids) {
        // The header goes first, then one row per id in array order. For example, a header plus 13
        // ids yields 14 items, with the header at position 0.
        items.add(new DebugAdapter.DebugItem(true /* isHeaderItem  */, titleResId));
        addItemsFromTitleResIds(items, dialog_title_res_ids);
    }

    protected static void addItemsFromTitleResIds(List<DebugAdapter.DebugItem> items, @StringRes int[] dialog_title_res_ids) {
        for (int resId : dialog_title_res_ids) {
            items.add(new DebugAdapter.DebugItem(false, resId));
        }
    }

}
