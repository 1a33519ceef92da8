package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ExperimentSet {

    private final String name;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar startDateOfAcquisition;
    private Calendar endDateOfAcquisition;
    private String minVersion;
    private String maxVersion;
    private String minInstallationVersion;
    private String maxInstallationVersion;
    private String packageName;
    /**
     * Maps each experiment to its weight. LinkedHashMap keeps the order of add calls, and the
     * cumulative walk in chooseExperimentFromSetWithSelector relies on that order.
     */
    private final Map<Experiment, Integer> exclusiveExperiments;
    private Set<String> allowedLanguageCodes;
    private Set<String> excludedLanguageCodes;

    public ExperimentSet(String name) {
        this.name = name;
        this.exclusiveExperiments = new LinkedHashMap<Experiment, Integer>();
        this.allowedLanguageCodes = new HashSet<String>();
        this.excludedLanguageCodes = new HashSet<String>();
    }

    public String getName() {
        return this.name;
    }

    public Calendar getStartDate() {
        return this.startDate;
    }
    
    public Calendar getEndDate() {
        return this.endDate;
    }

    public String getMinVersion() {
        return minVersion;
    }
    
    public String getMaxVersion() {
        return maxVersion;
    }
    
    public String getMinInstallationVersion() {
        return minInstallationVersion;
    }
    
    public String getMaxInstallationVersion() {
        return maxInstallationVersion;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * Null or empty codes are never allowed, and an exclusion wins over an allowance. An empty
     * allow list admits every code that is not excluded. Example: with allowed {en, ko} and
     * nothing excluded, 'ko' passes and 'fr' fails.
     */
    public boolean isLanguageCodeAllowed(String languageCode) {
        boolean isAllowed = false;
        if (!StringUtils.isEmpty(languageCode)) {
            if (!this.excludedLanguageCodes.contains(languageCode)) {
                if (this.allowedLanguageCodes.isEmpty()) {
                    isAllowed = true;
                } else {
                    if (this.allowedLanguageCodes.contains(languageCode)) {
                        isAllowed = true;
                    }
                }
            }
        }
        return isAllowed;
    }

    public ExperimentSet setMinVersion(String minVersion) {
        this.minVersion = minVersion;
        return this;
    }
    
    public ExperimentSet setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
        return this;
    }
    
    public ExperimentSet setMinInstallationVersion(String minVersion) {
        this.minInstallationVersion = minVersion;
        return this;
    }
    
    public ExperimentSet setMaxInstallationVersion(String maxVersion) {
        this.maxInstallationVersion = maxVersion;
        return this;
    }
    
    public ExperimentSet setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
    
    public ExperimentSet setStartDateOfAcquisition(String startDate) {
        this.startDateOfAcquisition = SqlDateUtils.getLocalDateFromString(startDate);
        return this;
    }
    
    public ExperimentSet allowLanguageCode(String languageCode) {
        this.allowedLanguageCodes.add(languageCode);
        return this;
    }
    
    public ExperimentSet excludeLanguageCode(String languageCode) {
        this.excludedLanguageCodes.add(languageCode);
        return this;
    }

    public Calendar getStartDateOfAcquisition() {
     return this.startDateOfAcquisition;
    }
    
    public ExperimentSet setEndDateOfAcquisition(String startDate) {
        this.endDateOfAcquisition = SqlDateUtils.getLocalDateFromString(startDate);
        return this;
    }

    public Calendar getEndDateOfAcquisition() {
     return this.endDateOfAcquisition;
    }
   
    /**
     * Both ends are inclusive and a null bound leaves that side open. The time argument itself
     * must not be null, because before and after are called on it.
     */
    public boolean isInTimeRange(Calendar time) {
        return (startDate == null || !time.before(startDate)) && (endDate == null || !time.after(endDate));
    }

    public ExperimentSet setStartDate(String startDate) {
        this.startDate = SqlDateUtils.getLocalDateFromString(startDate);
        return this;
    }
    
    public ExperimentSet setEndDate(String endDate) {
        this.endDate = SqlDateUtils.getLocalDateFromString(endDate);
        return this;
    }

    /**
     * Adding an experiment that is already present replaces its weight but keeps its original
     * position in the order.
     */
    public ExperimentSet add(Experiment experiment, int percentage) {
        exclusiveExperiments.put(experiment, percentage);
        return this;
    }

    /**
     * Weights need not total 100 because they are relative. This total is the upper bound for
     * random selection.
     */
    public int getSumOfPercentages() {
        int sum = 0;
        for (int percentage : exclusiveExperiments.values()) {
            sum += percentage;
        }
        return sum;
    }

    /**
     * Both ends are inclusive, and a null bound skips that check, so with both bounds null every
     * version passes.
     */
    public boolean isRequiredVersion(String version) {
        boolean isRequiredMinVersion = minVersion == null || VersionStringUtils.isVersionGreaterOrEqual(version, minVersion, false);
        boolean isRequiredMaxVersion = maxVersion == null || VersionStringUtils.isVersionLessOrEqual(version, maxVersion, false);
        return isRequiredMinVersion && isRequiredMaxVersion;
    }

    public boolean isRequiredInstallationVersion(String version) {
        boolean aboveOrEqualToMin = minInstallationVersion == null || VersionStringUtils.isVersionGreaterOrEqual(version, minInstallationVersion, false);
        boolean belowOrEqualToMax = maxInstallationVersion == null || VersionStringUtils.isVersionLessOrEqual(version, maxInstallationVersion, false);
        return aboveOrEqualToMin && belowOrEqualToMax;
    }

    /**
     * A set with no package name matches any caller.
     */
    public boolean isRequiredPackageName(String packageName) {
        return this.packageName == null || StringUtils.equals(this.packageName, packageName);
    }

    /**
     * Returns false when safeValueOf yields null for the string.
     */
    public boolean hasExperiment(String experimentString) {
        Experiment experiment = Experiment.safeValueOf(experimentString);
        return experiment != null && this.exclusiveExperiments.containsKey(experiment);
    }

    /**
     * Draws a selector in [0, total weight). Random.nextInt throws IllegalArgumentException when
     * the total is zero, as it is for a set with no experiments.
     */
    public Experiment chooseExperimentFromSetRandomly() {
        Random random = new Random();
        int randValue = random.nextInt(this.getSumOfPercentages());
        return this.chooseExperimentFromSetWithSelector(randValue);
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<Experiment> getExperiments() {
        return this.exclusiveExperiments.keySet();
    }

    /**
     * Walks the weights in insertion order and returns the first experiment whose running total
     * exceeds the selector. Example with weights 34, 33, 33: selectors 0 to 33 give the first, 34
     * to 66 the second and 67 to 99 the third. A selector at or above the total returns null.
     */
    public Experiment chooseExperimentFromSetWithSelector(int selector) {
        int sum = 0;
        for (Experiment experiment : this.exclusiveExperiments.keySet()) {
            int percentage = this.exclusiveExperiments.get(experiment);
            sum += percentage;
            if (selector < sum) {
                return experiment;
            }
        }
        return null;
    }

    /**
     * Lists each experiment as a newline followed by its name, a colon and its weight, in
     * insertion order.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Experiment experiment : exclusiveExperiments.keySet()) {
            int percentage = exclusiveExperiments.get(experiment);
            buffer.append('\n');
            buffer.append(experiment.name());
            buffer.append(':');
            buffer.append(Integer.toString(percentage));
        }

        return buffer.toString();
    }

}
