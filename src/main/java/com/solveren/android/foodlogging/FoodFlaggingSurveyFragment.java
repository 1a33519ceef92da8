/*
 * Shows a checklist of reasons a food item may be wrong and posts the chosen reasons to a server
 * endpoint. The food's UUID arrives in the fragment arguments. onViewCreated builds a list adapter
 * whose rows are checkboxes, each tagged with a reason code from REASONS, and the adapter keeps
 * the latest checkbox per code in reasonsCheckBoxList. Tapping submit collects the tags of the
 * checked boxes. An empty set shows a failure toast; otherwise the loading view appears and a form
 * post carries the access code, short-hex food UUID, food database language and version, and the
 * reasons as a JSON array. The screen finishes after the request succeeds or fails, or at once
 * when the food database metadata is absent.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.common.utils.UuidUtils;
import com.solveren.wlc.databases.PreloadedDatabaseMetaData;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.LoadingViewWithRetryController;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import retrofit.RetrofitError;

public class FoodFlaggingSurveyFragment extends BaseFragment implements View.OnClickListener {

    public static enum Extras {
        FOOD_UUID,
    }

    /**
     * Each row pairs a string resource id for the label with the reason code sent to the server.
     * The codes must stay distinct because getView matches stored checkboxes by their tag.
     */
    private static final Object[][] REASONS = {
            { R.string.food_item_flagging_reason_misspelled_name, "MISSPELLED_NAME" },
            { R.string.food_item_flagging_reason_wrong_calories, "WRONG_CALORIES" },
            { R.string.food_item_flagging_reason_not_enough_sizes, "NOT_ENOUGH_PORTION_SIZES" },
            { R.string.food_item_flagging_reason_irrelevant_sizes, "IRRELEVANT_PORTION_SIZES" },
            { R.string.food_item_flagging_reason_wrong_food_color, "WRONG_FOOD_COLOR" },
            { R.string.food_item_flagging_reason_other, "OTHER" },
    };

    private FragmentContext context;
    private LoadingViewWithRetryController loadingViewWithRetryController;
    private UUID foodItemUuid;
    /**
     * Holds at most one checkbox per reason code, always the one the adapter bound most recently,
     * so checked state survives rows being recreated. A reason whose row was never rendered is
     * absent from this list and cannot be selected.
     */
    private List<CheckBox> reasonsCheckBoxList;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here because the adapter, the loading controller and the toasts all use it once the
        // view is built in onViewCreated.
        context = new FragmentContext(this);
        return inflater.inflate(R.layout.food_flagging_survey_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The argument is stored under the enum constant's name and must be a UUID. If the
        // fragment has no arguments bundle, this line throws a NullPointerException.
        foodItemUuid = (UUID) getArguments().get(Extras.FOOD_UUID.name());

        ListView reasonsContainer = (ListView) view.findViewById(R.id.food_flagging_survey_reasons_list);

        reasonsCheckBoxList = new ArrayList<CheckBox>();
        // Kept in a field because the adapter's getView inflates every row with it.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reasonsContainer.setAdapter(reasonsAdapater());

        TextView flagFoodButton = (TextView) view.findViewById(R.id.food_flagging_survey_submit_button);
        flagFoodButton.setOnClickListener(this);

        LinearLayout mainView = (LinearLayout) view.findViewById(R.id.food_flagging_survey_main);
        loadingViewWithRetryController = new LoadingViewWithRetryController(context, view, mainView, null);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.food_flagging_survey_submit_button) {
            List<String> selectedReasons = getSelectedReasons();
            // With nothing checked, the screen stays open and only a failure toast is shown; no
            // request is made.
            if (selectedReasons.size() == 0) {
                ToastUtils.showCenteredToast(context, R.drawable.flag_food_toast_failure,
                        getResources().getString(R.string.food_item_flagging_toast_failure), Toast.LENGTH_SHORT);
            } else {
                flagFoodItem(selectedReasons);
            }
        }
    }

    private List<String> getSelectedReasons() {
        List<String> selectedReasons = new ArrayList<String>();
        // Reads the tag on each checkbox, which is a reason code from REASONS. The result
        // therefore holds codes such as "WRONG_CALORIES", not display text, in the order the rows
        // were first bound.
        for (CheckBox reasonCheckBox: reasonsCheckBoxList) {
            if (reasonCheckBox.isChecked())
                selectedReasons.add((String)reasonCheckBox.getTag());
        }

        return selectedReasons;
    }

    private void flagFoodItem(List<String> reasons) {
        loadingViewWithRetryController.showLoadingView();
        String accessCode = new AccessCodeSettings(context).getAccessCode();
        PreloadedDatabaseMetaData metaData = MasterFoodsDatabaseDefinition.getInstance().getManager(context).getMetaData();
        // Without database metadata there is no language or version to report, so the screen
        // closes without sending anything.
        if (metaData == null) {
            context.finish();
        } else {
            JSONArray reasonsJson = new JSONArray(reasons);
            // Both outcomes close the screen; only success also shows the confirmation toast.
            CallbackAdapter callbackAdapter = new CallbackAdapter() {
                @Override
                protected void onSuccess(String response) {
                    context.finish();
                    ToastUtils.showCenteredToast(context, R.drawable.flag_food_toast_success,
                            getResources().getString(R.string.food_item_flagging_toast_success), Toast.LENGTH_SHORT);
                }

                @Override
                protected void onFailure(RetrofitError.Kind kind, Throwable e) {
                    context.finish();
                }
            };

            // The reasons field is the JSON array text of the codes; for example, checking the
            // first and last rows sends ["MISSPELLED_NAME","OTHER"].
            CoachBaseApi.secure().asyncPost(getServerUrl(context),
                    new FormEncodingBuilderWrapper()
                            .add("accessCode", accessCode)
                            .add("foodUuid", UuidUtils.toShortHex(foodItemUuid))
                            .add("dbLanguage", metaData.getLanguageCode())
                            .add("dbVersion", Integer.toString(metaData.getDatabaseVersion()))
                            .add("reasons", reasonsJson.toString()), callbackAdapter);
        }
    }

    private String getServerUrl(Context context) {
        String packageName = context.getPackageName();
        // Stays 0 when the package lookup fails, so the URL still builds with a version segment of
        // 0.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do here
        }

        // For example, package "pkg" with versionCode 57 gives
        // "<base>/HighScoreServer/pkg/57/foodsearch/flagItem", where the base comes from the
        // server URL flag.
        return String.format("%s/HighScoreServer/%s/%s/foodsearch/flagItem", ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value(), packageName, version);
    }

    @SuppressWarnings("unchecked")
    private ArrayAdapter reasonsAdapater() {
        // No backing data list is passed. getCount is overridden instead, so the list shows one
        // row per REASONS entry.
        return new ArrayAdapter(context, R.layout.survey_screen_one_answer_layout) {
            @Override
            public int getCount() {
                return REASONS.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object[] reason = REASONS[position];

                // A fresh row is inflated on every call and convertView is ignored. That is why
                // the stored checkbox for this reason is looked up and replaced below.
                ViewGroup answerLayout = (ViewGroup) inflater.inflate(R.layout.survey_screen_one_answer_layout, null, false);
                final CheckBox answer = (CheckBox) answerLayout.getChildAt(0);

                String reasonText = getResources().getString(((Integer) reason[0]).intValue());
                String reasonEnumString = (String) reason[1];
                answer.setText(reasonText);
                answer.setTag(reasonEnumString);

                // Tapping anywhere on the row toggles the checkbox, not just tapping the box
                // itself.
                answerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer.performClick();
                    }
                });

                // Searches the list linearly by reason code. Entries are added only for codes not
                // yet present, so with six reasons the list never grows past six.
                int existingIndex = -1;
                for (int i = 0; i < reasonsCheckBoxList.size(); i++) {
                    if (reasonEnumString.equals(reasonsCheckBoxList.get(i).getTag())) {
                        existingIndex = i;
                        break;
                    }
                }
                // When the row was shown before, the new checkbox inherits the old one's checked
                // state and takes its slot, so getSelectedReasons reads the visible box. For
                // example, if the user checks OTHER, scrolls it away and back, the new OTHER box
                // starts checked and replaces the old entry.
                if (existingIndex >= 0) {
                    answer.setChecked(reasonsCheckBoxList.get(existingIndex).isChecked());
                    reasonsCheckBoxList.set(existingIndex, answer);
                } else {
                    reasonsCheckBoxList.add(answer);
                }
                return answerLayout;
            }
        };
    }
}
