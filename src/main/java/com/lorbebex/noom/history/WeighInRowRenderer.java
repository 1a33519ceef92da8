/*
 * Builds a history row for one weigh-in: fixed icon and title, the weight converted from kilograms
 * to the user's unit, a visible delete icon wired to the given listener, and row data carrying the
 * weigh-in's UUID and the action itself. For weigh-ins from an external source the small text
 * names that source; otherwise it is empty, which hides it.
 */
package com.lorbebex.noom.history;

import android.content.Context;
import android.view.View;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.android.externalDataSync.ExternalDataUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.resources.R;

public class WeighInRowRenderer {

	private final Context appContext;

	public WeighInRowRenderer( Context appContext ) {
		this.appContext = appContext;
	}

	public HistoryRowView createRow(WeighInAction weighInAction, View.OnClickListener deleteActionOnClickListener) { 
		HistoryRowView rowView = new HistoryRowView(appContext);
		// Resource 0 removes the background set in HistoryRowView's init.
		rowView.setBackgroundResource(0);
		 
		rowView.setIcon(R.drawable.task_icon_weigh_in_done);
		rowView.setMainText(appContext.getString(R.string.history_weigh_in_title));
		
		// A new UserSettings is read for every row built.
		UserSettings userSettings = new UserSettings(appContext);
		WeightConversionUtils.WeightWithUnit weight = WeightConversionUtils.convertFromKg(weighInAction.getWeightInKg(), userSettings.weightUnit());
		rowView.setSubText(weight.getFormattedAsValueAndUnit(appContext));
		
		View deleteEntry = rowView.findViewById(R.id.history_delete_icon);
		deleteEntry.setVisibility(View.VISIBLE);
		deleteEntry.setOnClickListener(deleteActionOnClickListener);

		rowView.setData(HistoryRowView.HistoryRowViewData.createForWeighIn(weighInAction.getUuid()));
		rowView.getData().setAction(weighInAction);
		
		String smallText = "";
		
		if (weighInAction.fromExternalDataSource()) {
			String sourceName = ExternalDataUtils.getExternalSourceAppName(appContext, weighInAction.getAttributionData());
			smallText = appContext.getString(R.string.history_from_format, sourceName);
		}

		rowView.setSmallText(smallText);
		
		return rowView;
	}
	
}
