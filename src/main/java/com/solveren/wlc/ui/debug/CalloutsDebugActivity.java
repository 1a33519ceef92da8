/*
 * Debug screen that lists twelve test rows. When row n (counting from 1) is tapped, it builds n
 * throwaway callout items and passes them to a CalloutList together with the tapped row's view.
 * Each item renders a numbered TextView and shows a centred short toast with its number when
 * clicked.
 */
package com.solveren.wlc.ui.debug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.noom.ui.CalloutList;

public class CalloutsDebugActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] testTitles = new String[12];
        // Titles are 1-based: index 0 reads "Callout test #1" and index 11 reads "Callout test
        // #12".
        for (int i = 0; i < testTitles.length; i++) {
            testTitles[i] = String.format("Callout test #%s", (i + 1));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, testTitles);
        ListView list = new ListView(this);
        // The ListView is built in code rather than inflated, so it is given match-parent layout
        // params before ActivityDecorator installs it as the content.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onTestItemClicked(position, view);
            }
        });

        new ActivityDecorator(this).setTitle("Callout tests").setupContentLayout(list);
    }

    private void onTestItemClicked(int position, View view) {
        // The position is 0-based, so tapping the third row (position 2) creates three items.
        CalloutList.CalloutItem[] items = new CalloutList.CalloutItem[position+1];
        for (int i = 0; i < items.length; i++) {
            // The anonymous item captures this per-iteration final copy, because it cannot capture
            // the loop variable i. The copy is 1-based to match the "#1", "#2" labels.
            final int index = i + 1;
            CalloutList.CalloutItem item = new CalloutList.CalloutItem() {
                @Override
                public View getItemView() {
                    // A new TextView is created on every call, with this activity as its context.
                    TextView view = new TextView(CalloutsDebugActivity.this);
                    view.setText(String.format("Callout item #%s", index));
                    return view;
                }

                @Override
                public boolean onItemClick() {
                    ToastUtils.showCenteredToast(CalloutsDebugActivity.this, String.format("Callout item #%s clicked", index), Toast.LENGTH_SHORT);
                    return true;
                }
            };
            items[i] = item;
        }

        new CalloutList(this, view, items);
    }
}
