/*
 * Default upgrade-dialog controller whose check does nothing; subclasses override it.
 */
package com.solveren.wlc.ui;

public class BaseUpgradeDialogController {

    public BaseUpgradeDialogController() {
    }

    public void maybeShowUpgradingDialog() {

    }
}
