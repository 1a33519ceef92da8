/*
 * Shows upgrade pages from UpgradeDialogPagerAdapter in a full-screen translucent dialog that dims
 * the screen behind it; tapping the button or pressing back closes it.
 */
package com.lorbebex.noom.coach;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.solveren.common.android.NoomViewPager;
import com.lorbebex.resources.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    public UpgradeDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.setContentView(R.layout.upgrade_dialog);

        findViewById(R.id.upgrade_dialog_button).setOnClickListener(this);

        setCancelable(true);

        // set up properly the window to get a transparent background and dim everything behind:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dim ranges from 0 to 1, so .9 leaves the screen behind almost dark.
        params.dimAmount = .9f;
        getWindow().setAttributes(params);

        NoomViewPager pager = ((NoomViewPager)findViewById(R.id.upgrade_dialog_pager));
        // Keeps up to five pages on each side of the current one alive.
        pager.setOffscreenPageLimit(5);
        UpgradeDialogPagerAdapter pagerAdapter = new UpgradeDialogPagerAdapter(context);
        pager.setAdapter(pagerAdapter);
        // Swiping is switched off when the adapter has one page or none.
        pager.setPagingEnabled(pagerAdapter.getCount() > 1);
        pager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

}
