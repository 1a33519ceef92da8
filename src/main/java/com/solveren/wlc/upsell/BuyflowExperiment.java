/*
 * Groups the data sources that the buy flow's intro, multiple-choice and yes/no fragments read;
 * declared Serializable.
 */
package com.solveren.wlc.upsell;

import java.io.Serializable;

public interface BuyflowExperiment extends Serializable {

    public ProBuyScreenIntroFragment.DataSource getIntroDataSource();
    public ProBuyScreenSurveyMultipleChoiceFragment.DataSource getMultipleChoiceDataSource();
    public ProBuyScreenSurveyYesNoFragment.DataSource getYesNoDataSource();

}
