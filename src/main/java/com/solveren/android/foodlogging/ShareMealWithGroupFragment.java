/*
 * Lets the user post the foods logged in one time slot of one day to their group, with an optional
 * message and picture. The slot and date come from the starting arguments, with the current time's
 * slot and the start of today passed as defaults. The day is read in onViewCreated, but the food
 * list and pie chart are drawn only once onResume gets the master foods database, which is needed
 * to decorate the entries. Tapping the image opens a picture picker. The chosen picture is
 * downsampled, uploaded, and its returned URL is shown in the image view and kept for the post.
 * The share menu item posts the message, the URL and the decorated entries through
 * GroupsDataController, and the group broadcast receiver then closes the screen on success or
 * allows another try on error.
 */
package com.solveren.android.foodlogging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.uiutils.LoggedFoodItemAdapterRowUtils;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsAmazonS3Utilities;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.LoadingViewWithRetryController;
import com.squareup.picasso.Callback;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.resources.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ShareMealWithGroupFragment extends BaseFragment implements View.OnClickListener,
		AmazonS3Uploader.OnAmazonS3FileUploadedListener, GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener
{
	/**
	 * Registered in onResume and unregistered in onPause, so group events reach this fragment only
	 * while it is resumed.
	 */
	private GroupsDataUpdateBroadcastReceiver receiver;
	/**
	 * Built with savedInstanceState and saved in onSaveInstanceState, so a picture pick can still
	 * be handled if the fragment is recreated before the result arrives.
	 */
	private FragmentPictureController pictureController;

	/**
	 * Fixed in onViewCreated; rendering and posting both read this slot's entries from foodDay.
	 */
	private TimeSlot timeSlot;
	private FoodDay foodDay;
	private FragmentContext context;
	/**
	 * Stays null until the database callback in onResume fires; renderScreen and the share action
	 * pass it when decorating entries.
	 */
	private PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;

	private ImageView imageView;
	private EditText messageView;
	/**
	 * Remote name for the upload; pictureFilePath is the local source, and both must be set for
	 * pictureSelected to be true.
	 */
	private String pictureFileName;
	private String pictureFilePath;
	/**
	 * Becomes non-null only when an upload succeeds and is reset to null on failure; it is the URL
	 * sent with the post, so null posts without a picture.
	 */
	private String imageURL;
	/**
	 * Blocks repeated taps on share: set before posting and cleared only by an upload-error group
	 * event.
	 */
	private boolean posting;
	/**
	 * Temporary downsampled copy of the picture, deleted in onDestroy.
	 */
	private File imageFile;

	private LoadingViewWithRetryController loadingViewController;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.share_meal_with_group_screen, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		rootView = view;
		context = new FragmentContext(this);
		Bundle arguments = context.getStartingArguments();
		timeSlot = ActivityDataUtils.getTimeSlot(TimeSlotUtils.computeTimeSlotForCurrentTime(context), arguments, null);
		
		String headline = String.format(getString(R.string.share_meal_headline_format), TimeSlotUtils.getSlotLongName(timeSlot, context));
		TextView headlineView = (TextView) view.findViewById(R.id.headline);
		headlineView.setText(headline);
		// The meal summary title is hidden on this screen; only the headline, entries and chart
		// show.
		view.findViewById(R.id.meal_summary_title).setVisibility(View.GONE); 
		messageView = (EditText) view.findViewById(R.id.post_text);
		imageView = (ImageView) view.findViewById(R.id.meal_image);
		imageView.setOnClickListener(this);

		foodDay = getFoodDay(arguments);
		// Must exist before onActivityResult and onSaveInstanceState run, since both delegate to
		// it.
		pictureController = new FragmentPictureController(this, savedInstanceState);
		receiver = new GroupsDataUpdateBroadcastReceiver(this);

		View mainView = view .findViewById(R.id.main_view);
		loadingViewController = new LoadingViewWithRetryController(context, view, mainView,
				new LoadingViewWithRetryController.OnUserRequestedRetryListener()
		{
			@Override
			public void onUserRequestedRetry()
			{
				// After a failed upload the file name and path are still set but imageURL is null,
				// so retry uploads again; in any other case retry just returns to the main view.
				if (pictureSelected() && ! pictureUploaded())
				{
					uploadPicture();
				}
				else
				{
					loadingViewController.showMainView();
				}
			}
		});

		loadingViewController.showMainView();

		// Enables the menu that holds the share item handled in onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context,
				new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>()
		{
			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database)
			{
				// The database can arrive after the fragment has been destroyed; rendering then
				// would touch dead views.
				if ( ! context.isDestroyed())
				{
					masterFoodsDatabase = database;
					renderScreen();
				}
			}
		});
		receiver.register(context);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		receiver.unregister(context);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.meal_image)
		{
			pictureController.openActionPickerDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The picture controller writes its state before the base class saves the bundle.
		pictureController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The controller handles the result first, so hasPictureBeenTaken reflects this result.
		pictureController.onActivityResult(requestCode, resultCode, data);
		if (pictureController.hasPictureBeenTaken())
		{
			loadingViewController.showLoadingView(R.string.picture_uploading);
			pictureFilePath = pictureController.getFilePath();
			int groupId = NoomGroupsUtilities.getGroupId(context);
			String groupIdString = String.valueOf(groupId);
			// A new remote path is generated for each picture, built from the current group id.
			pictureFileName = GroupsAmazonS3Utilities.generateS3MealPicturePath(context, groupIdString);
			uploadPicture();
		}
	}

	@Override
	public void OnAmazonS3FileUploaded(Uri uri)
	{
		// Stored before loading the preview, so the URL is posted even if the preview fails to
		// load.
		imageURL = uri.toString();
		PicassoImageLoader.getPicasso(context).load(imageURL).into(imageView, new Callback()
		{
			@Override
			public void onError()
			{
				Toast.makeText(context, context.getString(R.string.picture_downloading_error), Toast.LENGTH_SHORT).show();
				loadingViewController.showMainView();
			}

			@Override
			public void onSuccess()
			{
				// Padding is added only once the picture loads, leaving the placeholder without
				// padding.
				imageView.setPadding(2, 2, 2, 2);
				loadingViewController.showMainView();
			}
		});
	}

	@Override
	public void OnAmazonS3FileUploadFail(String message)
	{
		// The error view's retry goes to the listener set up in onViewCreated, which uploads
		// again.
		loadingViewController.showErrorView(R.string.file_upload_controller_message_error);

		// Since URL of the image will be sent to server, we want it to be null, in case upload has failed.
		imageURL = null;
	}

	private void renderScreen()
	{
		renderFoodList();
		renderPieChart();
	}

	private void renderFoodList()
	{
		List<FoodEntry> foodEntriesForTimeSlot = foodDay.getFoodEntriesForTimeSlot(timeSlot);
		List<DisplayableFoodEntry> decoratedFoodEntries = DisplayableFoodEntryFactory.decorateFoodEntries(context,
				masterFoodsDatabase, foodEntriesForTimeSlot);
		LinearLayout foodEntriesContainer = (LinearLayout) rootView.findViewById(R.id.food_entries_container);
		LoggedFoodItemAdapterRowUtils
				.renderFoodList(context, decoratedFoodEntries, foodEntriesContainer, R.layout.share_meal_with_group_item, false);
	}
	
	private void renderPieChart()
	{
		List<FoodEntry> foodEntriesForTimeSlot = foodDay.getFoodEntriesForTimeSlot(timeSlot);
		MealSummaryPieChart mealSummaryPieChart = (MealSummaryPieChart) rootView.findViewById(R.id.pie_chart);
		// Half the chart size as an int; a 200-pixel dimension gives a radius of 100.
		int radius = (int) context.getResources().getDimension(R.dimen.analysis_pie_chart_size) / 2;
		LoggedFoodItemAdapterRowUtils.renderMealSummaryPieChart(context, foodEntriesForTimeSlot, mealSummaryPieChart, radius);
	}

	private FoodDay getFoodDay(Bundle arguments)
	{
		// Defaults to the beginning of today when the arguments give no date.
		Calendar date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), arguments, null);
		FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
		return foodEntriesTable.getFoodDay(date);
	}

	private boolean pictureUploaded()
	{
		return imageURL != null;
	}

	private boolean pictureSelected()
	{
		return pictureFileName != null && pictureFilePath != null;
	}

	private void uploadPicture()
	{
		// Each retry downsamples again from the original path to PICTURE_WIDTH before uploading.
		imageFile = ImageUtils.downsamplePictureAndSaveInTemp(pictureFilePath, FragmentPictureController.PICTURE_WIDTH, context);
		pictureController.uploadPicture(pictureFileName, imageFile, this, context);
		loadingViewController.showLoadingView(R.string.picture_uploading);
	}

	@Override
	public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType type,
			GroupsDataUpdateBroadcastReceiver.GroupEvent event)
	{
		switch (event)
		{			
			// Finishes this screen before returning to the trainer when the flow started there.
			case UPLOAD_COMPLETE_SUCCESS :
				context.finish();		
				NoomCoachFlowUtils.goBackToTrainerIfWeCameFromTheTrainer(context);				
				break;
					
			case UPLOAD_COMPLETE_ERROR :
				Toast.makeText(context, context.getString(R.string.upload_feed_error), Toast.LENGTH_SHORT).show();
				// Lets the user press share again after a failed post.
				posting = false;
				break;
		}	
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Set only after a picture was picked and uploaded.
		if (imageFile != null)
		{
			FileUtils.safeDeleteFile(imageFile);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share_with_group_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		if (item.getItemId() == R.id.sharing_share)
		{
			if ( ! posting)
			{
				posting = true;
				// Whitespace is trimmed, so a message of only spaces is posted as an empty string.
				String message = messageView.getText().toString().trim();
				
				List<FoodEntry> foodEntryList = foodDay.getFoodEntriesForTimeSlot(timeSlot);
				
				List<DisplayableFoodEntry> decoratedFoodEntries = DisplayableFoodEntryFactory.decorateFoodEntries(context,
						masterFoodsDatabase, foodEntryList);
				
				GroupsDataController groupsDataController = new GroupsDataController(context);
				// imageURL is null when there is no picture or the upload failed.
				groupsDataController.postMealToGroup(message, imageURL, decoratedFoodEntries, timeSlot);				
				
				loadingViewController.showLoadingView(R.string.meal_uploading);
			}
		}
		else
		{
			// Other menu items go to the base class, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
