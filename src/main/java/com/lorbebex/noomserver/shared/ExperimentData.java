/*
 * Holds which experiments and experiment sets a user is in, plus an optional GMT offset, and
 * converts them to and from JSON. Experiments are stored as name strings, so names outside the
 * Experiment enum survive a JSON round trip, while getChosenExperiments drops them. Set membership
 * is kept separately as ExperimentSetInfo entries, and the preselect, remove and force methods
 * update both lists together. While the static FORCED_EXPERIMENTS flag is non-null,
 * isInExperiment, containsOneOf and getChosenExperiments read it instead of the stored names, but
 * the stored names and JSON are unaffected.
 */
package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.Flag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData {

    // We use it to alter the ExperimentData that is loaded from the server.
    // When set, isInExperiment() and getChosenExperiments() use these experiments instead.
    public static Flag<HashSet<Experiment>> FORCED_EXPERIMENTS = null;

    /**
     * The list object cannot be replaced, but because it is public, callers can change its
     * contents directly.
     */
    public final List<ExperimentSetInfo> experimentSetInfos = new ArrayList<ExperimentSetInfo>();
    private final List<String> chosenExperiments = new ArrayList<String>();

    /**
     * Boxed so an absent offset can be told apart from zero; toJsonObject writes it only when
     * non-null.
     */
    private Integer gmtOffsetInSeconds;

    public ExperimentData() {
    }

    public ExperimentData(Collection<ExperimentSetInfo> experimentSetInfos, Collection<String> experiments) {
        this();

        this.experimentSetInfos.addAll(experimentSetInfos);
        // Both collections are copied in without deduplication, so duplicate names in the input
        // are kept.
        chosenExperiments.addAll(experiments);
    }

    public void addExperiment(Experiment experiment) {
        // No duplicate check: adding the same experiment twice stores its name twice, and
        // removeExperiment then removes only one copy.
        chosenExperiments.add(experiment.name());
    }

    /*
    In order to allow pre-selected experiments to exist WITHIN already existing experiment sets,
    experiments are also added if the set is the PRESELECTED_EXPERIMENT_SET
     */
    public boolean addPreselectedExperimentIfNotPresent(String experiment, ExperimentSet experimentSet) {
        boolean success;
        //if the experiment set has already been added (Will be different from PreselectedExperimentSet
        // since that experiment will be added even if the user is in another experiment set)
        boolean experimentPermited =
                !isInExperimentSet(experimentSet) || experimentSet.equals(ExperimentSets.PRESELECTED_EXPERIMENT_SET);
        // Adds only when the name is not yet chosen and the set is either not recorded yet or is
        // the preselected set. For example, a user already in set S gets false for another
        // experiment from S, while the preselected set keeps accepting new experiments and gains
        // another info entry for each one.
        if(!chosenExperiments.contains(experiment) && experimentPermited){
            chosenExperiments.add(experiment);
            addExperimentSet(experimentSet);
            success=true;
        } else {
            success=false;
        }
        return success;
    }

    public void addExperiments(Collection<Experiment> experiments) {
        for(Experiment e: experiments) {
            chosenExperiments.add(e.name());
        }
    }

    public void removeExperiment(Experiment experiment) {
        // indexOf with remove(int) removes only the first matching name.
        int index = chosenExperiments.indexOf(experiment.name());
        if(index != -1) {
            chosenExperiments.remove(index);

            // if it exists remove the Experiment Set
            for(ExperimentSet experimentSet : ExperimentSets.ALL_SETS) {
                // Every set in ALL_SETS that contains the experiment loses one matching info
                // entry. List.remove(Object) matches by ExperimentSetInfo equality.
                if(experimentSet.hasExperiment(experiment.name())) {
                    experimentSetInfos.remove(ExperimentSetInfo.createFromExperimentSet(experimentSet));
                }
            }

        }
    }

    /**
     * Force an experiment instead of an experiment set.
     *
     * @param experiment the experiment to force
     * @param experimentSet the experiment set you want to remove from the ExperimentData
     * @return true if the experiment was added, false if the ExperimentData already contained the
     * given experiment
     */
    public boolean forceExperimentFromSet(Experiment experiment, ExperimentSet experimentSet) {
        boolean experimentAdded;

        // Checked through isInExperiment, so while FORCED_EXPERIMENTS is set this reads the forced
        // set rather than the stored names.
        if(isInExperiment(experiment)) {
            experimentAdded = false;
        } else {
            //remove the experiments of the set
            chosenExperiments.removeAll(experimentSet.getExperiments());

            //remove the experiment set info
            experimentSetInfos.remove(ExperimentSetInfo.createFromExperimentSet(experimentSet));

            //add experiment and mark the set as 'used'
            addExperiment(experiment);
            // The set's experiments and its info are removed before the forced experiment and a
            // fresh info entry for the set are added, so the set ends up recorded once.
            addExperimentSet(experimentSet);
            experimentAdded = true;
        }

        return experimentAdded;
    }

    /** See the elements in the enum class Experiment for available experiments */
    public boolean isInExperiment(Experiment experiment) {
        // While the flag is set, stored names are ignored entirely for this check.
        return FORCED_EXPERIMENTS != null
                ? FORCED_EXPERIMENTS.value().contains(experiment)
                : chosenExperiments.contains(experiment.name());
    }

    public List<String> getChosenExperimentNames() {
        // An unmodifiable view backed by the list, so later changes to the chosen names show
        // through it.
        return Collections.unmodifiableList(chosenExperiments);
    }

    public List<Experiment> getChosenExperiments() {
        List<Experiment> result = new LinkedList<Experiment>();

        if(FORCED_EXPERIMENTS != null) {
            // Forced experiments come from a HashSet, so their order in the result is not fixed.
            result.addAll(FORCED_EXPERIMENTS.value());
        } else {
            for(String experimentName : getChosenExperimentNames()) {
                // Names that match no enum constant are skipped instead of failing.
                Experiment experiment = Experiment.safeValueOf(experimentName);
                if(experiment != null) {
                    result.add(experiment);
                }
            }
        }

        return result;
    }

    public void setChosenExperimentNames(List<String> chosenExperimentNames) {
        // Replaces only the names; experiment set infos are left untouched.
        chosenExperiments.clear();
        chosenExperiments.addAll(chosenExperimentNames);
    }

    public Integer getGmtOffsetInSeconds() {
        return gmtOffsetInSeconds;
    }

    public void setGmtOffsetInSeconds(Integer gmtOffsetInSeconds) {
        this.gmtOffsetInSeconds = gmtOffsetInSeconds;
    }

    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }

    public String debugGetActiveExperimentNames() {
        // Names are joined by newlines with no trailing newline, e.g. ["A","B"] gives "A\nB".
        StringBuilder sb = new StringBuilder();
        for(String experimentName : chosenExperiments) {
            if(sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(experimentName);
        }
        return sb.toString();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        if(chosenExperiments != null) {
            JSONArray jsonArray = new JSONArray();

            for(String s : chosenExperiments) {
                jsonArray.put(s);
            }

            json.put("chosenExperiments", jsonArray);
        }


        // Because the list is final and initialized, this branch runs even when it is empty,
        // writing an empty array.
        if(experimentSetInfos != null || !experimentSetInfos.isEmpty()) {
            JSONArray infos = new JSONArray();
            for(ExperimentSetInfo experimentSetInfo : experimentSetInfos) {
                infos.put(experimentSetInfo.toJsonObject());
            }

            json.put("experimentSetInfos", infos);
        }

        if(gmtOffsetInSeconds != null) {
            // Written as a plain int under "gmtOffsetInSeconds", the key fromJsonObject reads
            // back.
            json.put("gmtOffsetInSeconds", gmtOffsetInSeconds.intValue());
        }


        return json;
    }

    public static ExperimentData fromJson(String json) throws JSONException {
        return fromJsonObject(new JSONObject(json));
    }

    public static ExperimentData fromJsonObject(JSONObject json) throws JSONException {
        List<String> selectedExperiments = new ArrayList<String>();
        // Missing keys leave the matching list empty instead of throwing.
        if(json.has("chosenExperiments")) {
            JSONArray array =  json.getJSONArray("chosenExperiments");

            for(int i = 0; i<array.length();i++) {
                selectedExperiments.add(array.getString(i));
            }
        }

        List<ExperimentSetInfo> experimentSetInfos = new ArrayList<ExperimentSetInfo>();
        if(json.has("experimentSetInfos")) {
            JSONArray array =  json.getJSONArray("experimentSetInfos");

            for(int i = 0; i<array.length();i++) {
                experimentSetInfos.add(ExperimentSetInfo.fromJsonObject(array.getJSONObject(i)));
            }
        }
        // Goes through the constructor so the parsed lists are copied into the final fields.
        ExperimentData data = new ExperimentData(experimentSetInfos, selectedExperiments);
        if(json.has("gmtOffsetInSeconds")) {
            data.setGmtOffsetInSeconds(json.getInt("gmtOffsetInSeconds"));
        }
        return data;
    }

    /**
     * Stops at the first match; an empty argument list gives false.
     */
    public boolean containsOneOf(Experiment ... experiments) {
        for(Experiment experiment: experiments) {
            if(isInExperiment(experiment)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsOneOf(List<Experiment> experiments) {

        // Converts the list to an array and reuses the varargs check.
        return containsOneOf(experiments.toArray(new Experiment[experiments.size()]));
    }

    public boolean isInExperimentSet(ExperimentSet experimentSet) {
        // Membership is decided by ExperimentSetInfo equality against an info built from the set's
        // name, start date and min version.
        return experimentSetInfos.contains(new ExperimentSetInfo(experimentSet.getName(), experimentSet.getStartDate(), experimentSet.getMinVersion()));
    }

    public void addExperimentSet(ExperimentSet experimentSet) {
        // No duplicate check, so recording the same set again appends another entry.
        experimentSetInfos.add(ExperimentSetInfo.createFromExperimentSet(experimentSet));
    }
}
