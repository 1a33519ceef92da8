/*
 * One page of a multi-page buy flow, with its headline, image and button text supplied by a
 * serializable DataSource. The isIntro flag selects between the two sets of values. newInstance
 * stores both in the fragment arguments, so they survive recreation. onCreateView reads them back
 * before onViewCreated binds the views. The button advances to the next page on the intro and
 * jumps to the last page otherwise.
 */
package com.solveren.wlc.upsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.resources.R;

import java.io.Serializable;

public class ProBuyScreenIntroFragment extends MultiPageActivity.MultiPageHostedFragment implements View.OnClickListener
{
    /**
     * Serializable so it can be stored in the arguments Bundle; each method receives the isIntro
     * flag as isFirst.
     */
    public interface DataSource extends Serializable
    {
        int getHeadlineResId(boolean isFirst);
        int getImageResId(boolean isFirst);
        int getButtonTextResId(boolean isFirst);
    }

    private static final String BUY_SCREEN_SURVEY_FRAGMENT_DATA_SOURCE = "BUY_SCREEN_SURVEY_FRAGMENT_DATA_SOURCE";
    private static final String BUY_SCREEN_SURVEY_FRAGMENT_IS_INTRO = "BUY_SCREEN_SURVEY_FRAGMENT_IS_INTRO";

    private DataSource dataSource;
    private boolean isIntro;
    public static ProBuyScreenIntroFragment newInstance(DataSource dataSource, boolean isIntro)
    {
        ProBuyScreenIntroFragment fragment = new ProBuyScreenIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUY_SCREEN_SURVEY_FRAGMENT_DATA_SOURCE, dataSource);
        args.putBoolean(BUY_SCREEN_SURVEY_FRAGMENT_IS_INTRO, isIntro);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read here so both fields are set before onViewCreated binds the views with them.
        dataSource = (DataSource) getArguments().getSerializable(BUY_SCREEN_SURVEY_FRAGMENT_DATA_SOURCE);
        isIntro = getArguments().getBoolean(BUY_SCREEN_SURVEY_FRAGMENT_IS_INTRO);
        return inflater.inflate(R.layout.buy_screen_survey_static_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView headline = (TextView) view.findViewById(R.id.new_survey_static_headline);
        headline.setText(dataSource.getHeadlineResId(isIntro));

        ImageView image = (ImageView) view.findViewById(R.id.new_survey_static_image);

        image.setImageResource(dataSource.getImageResId(isIntro));

        TextView button = (TextView) view.findViewById(R.id.new_survey_static_button);
        button.setText(dataSource.getButtonTextResId(isIntro));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The intro page moves one step forward; any other page skips straight to the last page.
        if (isIntro) {
            showNextPage();
        } else {
            showLastPage();
        }
    }
}
