/*
 * Builds and swaps the track display of a tracking screen. It puts either a map view or a grid
 * view at index 0 of the map_or_grid_container and pairs it with a matching TrackRendererHelper
 * and a new TrackRenderer. It then offers calls that feed exercises to that renderer, register it
 * as a track listener, show or hide it, and toggle satellite mode. The static factory picks the
 * first mode. switchToDisplayMode tears down the current child and builds the other mode while
 * keeping the map view. releaseAllResources tears down and drops the map view.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;
import com.solveren.android.exerciselogging.history.ZoomButtonController;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;
import com.solveren.android.exerciselogging.tracking.map.TrackNoMapView;
import com.solveren.android.exerciselogging.tracking.map.TrackRenderer;
import com.solveren.android.exerciselogging.tracking.map.TrackRendererHelper;
import com.solveren.android.exerciselogging.tracking.map.TrackRendererHelperMap;
import com.solveren.android.exerciselogging.tracking.map.TrackRendererHelperNoMap;
import com.solveren.android.exerciselogging.uiutils.memoryleaks.MapMemoryLeakUtils;
import com.solveren.android.exerciselogging.utils.Utils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

/**
 * This class encapsulates the common code of tracking activities which show a map or a grid background.
 */
public class TrackDisplayActivityHelper {

	/**
	 * Index 0 is both where the map or grid view is inserted into the container and the normal
	 * child of the no-track-points switcher. Index 1 is the switcher's placeholder for an exercise
	 * with no position yet.
	 */
	static final int SWITCHER_CHILD_NORMAL_MAP = 0;
	static final int SWITCHER_CHILD_NO_TRACK_POINTS = 1;

	private ZoomButtonController zoomButtonController;

	private Activity activity = null;
	private TrackMapView trackMapView = null;
	private TrackRenderer trackRenderer = null;
	public TrackRendererHelper trackRendererHelper = null;
	private UserSettings.TrackDisplayMode displayMode = UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_MAP;
	UserSettings userSettings = null;
	private boolean showSplitTimeMarker = false;
	private final boolean allowMapZooming;
	
	/**
	 * Only creates the settings object. The view, helper and renderer stay null until
	 * createWithDisplayMode builds a mode, which is why construction goes through that factory.
	 */
	private TrackDisplayActivityHelper(Activity activity, boolean allowMapZooming, boolean showSplitTimeMarker) {
		super();
		this.activity = activity;
		this.allowMapZooming = allowMapZooming;
		this.showSplitTimeMarker = showSplitTimeMarker;
		userSettings = new UserSettings(activity.getApplicationContext());
	}
	
	/**
	 * 
	 * Creates a TrackDisplayActivityHelper for the given Activity, allowing to change the display mode later.
	 * Also creates a TrackRenderer with or without map view.
	 * 
	 * @param activity The Activity that contains the map or grid container
	 * @param displayMode The display mode.
	 * @param allowMapZooming Whether a ZoomButtonController is created for the map view.
	 * @param showSplitTimeMarker Whether split time markers are rendered on the map view.
	 */
	public static TrackDisplayActivityHelper createWithDisplayMode(Activity activity, UserSettings.TrackDisplayMode displayMode, boolean allowMapZooming, boolean showSplitTimeMarker) {
		TrackDisplayActivityHelper trackActivityHelper = new TrackDisplayActivityHelper(activity, allowMapZooming, showSplitTimeMarker);
		trackActivityHelper.initTrackAndInfoRenderingDisplayMode(displayMode);
		return trackActivityHelper;
	}

	private void initTrackAndInfoRenderingDisplayMode(UserSettings.TrackDisplayMode displayMode) {
		// Any mode other than DISPLAY_TRACK_ON_MAP builds the grid view.
		if (displayMode == UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_MAP) {
			initTrackAndInfoRenderingWithMapView();
		} else {
			initTrackAndInfoRenderingWithGridView();
		}
		
	}

	private void initTrackAndInfoRenderingWithMapView() 
	{
		ViewGroup mapOrGridContainer = (ViewGroup)activity.findViewById(R.id.map_or_grid_container);
		
		// The map view is created once. It survives mode switches, because cleanup keeps it when
		// keepMapView is true, so switching back to map mode reuses it.
		if ( trackMapView == null ) {
			trackMapView = new TrackMapView(activity, Utils.getGoogleMapsKey());
		}
		
		// Add the mapView to our content view.
		// First, create a layout on top of the map view to put the progressBar on top of the mapView.
		ViewGroup mapAndLoadingContainer = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.tracking_map_container, null);
		// A reused map view may still be attached to the previous container. A view can have only
		// one parent, so it is detached before being added again.
		ViewUtils.disconnectViewFromParent(trackMapView);
		mapAndLoadingContainer.addView(trackMapView);
		mapOrGridContainer.addView(mapAndLoadingContainer, SWITCHER_CHILD_NORMAL_MAP);
		trackRendererHelper = new TrackRendererHelperMap(trackMapView);

		// The previous renderer is passed in so its hidden state carries over. Map mode never
		// draws the accuracy circle.
		trackRenderer = createRenderer(trackRenderer, trackRendererHelper, false, showSplitTimeMarker);

		if (allowMapZooming) {
			// When zooming is not allowed this is never set, and getZoomButtonController returns
			// null.
			zoomButtonController = new ZoomButtonController(activity, trackMapView, trackRenderer);
		}
		trackMapView.setOnSizeChangedListener(trackRenderer);
		
		displayMode = UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_MAP;
		// The stored satellite preference is applied each time map mode is built, so it matches
		// the last toggleMapMode.
		trackMapView.setSatellite(userSettings.getMapMode());
		trackMapView.setVisibility(View.VISIBLE);
	}

	TrackRenderer createRenderer(TrackRenderer currentRenderer, TrackRendererHelper rendererHelper, boolean shouldDisplayAccuracyCircle, boolean showSplitTimeMarker) {
		
		boolean shouldPreventTrackRendering = false;
		
		// With no previous renderer the new one starts visible. If the old renderer had been
		// hidden through preventTrackRendering(true), the new one is hidden right after Init.
		if (currentRenderer != null) {
			if (!currentRenderer.isVisible()) { // Keep the previous renderer's hidden state.
				shouldPreventTrackRendering = true;
			} else {
				shouldPreventTrackRendering = false;
			}
		}
		
		// The renderer is built from the trackRendererHelper field, which both callers assign just
		// before this call.
		TrackRenderer trackRenderer = new TrackRenderer(trackRendererHelper, userSettings, shouldDisplayAccuracyCircle, showSplitTimeMarker);
		trackRenderer.Init();

		if (shouldPreventTrackRendering) {
			trackRenderer.hide();
		}
		return trackRenderer;
	}

	private void initTrackAndInfoRenderingWithGridView() 
	{
		ViewGroup mapOrGridContainer = (ViewGroup)activity.findViewById(R.id.map_or_grid_container);

		// The grid drawable sits on the container itself; cleanup clears it again by setting
		// resource 0.
		mapOrGridContainer.setBackgroundResource(R.drawable.gridscreen);
		TrackNoMapView noMapTrackView = new TrackNoMapView(activity);
		noMapTrackView.init();
		mapOrGridContainer.addView(noMapTrackView, SWITCHER_CHILD_NORMAL_MAP);
		trackRendererHelper = new TrackRendererHelperNoMap(noMapTrackView);
		// Grid mode always draws the accuracy circle and never the split-time markers, whatever
		// the factory was given.
		trackRenderer = createRenderer(trackRenderer, trackRendererHelper, true /*shouldDisplayAccuracyCircle*/, false /*showSplitTimeMarker*/);
		noMapTrackView.setOnSizeChangedListener(trackRenderer);
		
		displayMode = UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_GRID;
	}

	public void setTrackDrawingArea(Rect trackDrawingArea, int margin) {
		// Needs a mode to have been built, because trackRendererHelper is null until then.
		trackRendererHelper.setTrackDrawingAreaWithMargin(trackDrawingArea, margin);
	}
	
	/**
	 * Switches the display mode when it changes, or does nothing if old and new display modes are the same.
	 * @param displayMode
	 */
	public void switchToDisplayMode(UserSettings.TrackDisplayMode displayMode) {
		// A request for the current mode does nothing. A real switch keeps the map view, so a
		// later switch back to map mode reuses it.
		if (this.displayMode != displayMode) {
			cleanUpMapOrGridView(true);
			initTrackAndInfoRenderingDisplayMode(displayMode);
		}
	}
	
	/**
	 * Releases all resources, the map view, the grid background resource, etc.
	 */
	public void releaseAllResources() {
		cleanUpMapOrGridView(false);
	}

	/**
	 * Releases the grid background resource and disconnects the zoom buttons. 
	 * When keepMapView == false, also destroys the map.
	 * @param keepMapView Pass true here only if you intend to call initTrackAndInfoRenderingDisplayMode() 
	 */
	private void cleanUpMapOrGridView(boolean keepMapView) {
		ViewGroup mapOrGridContainer = (ViewGroup)activity.findViewById(R.id.map_or_grid_container);
		
		mapOrGridContainer.setBackgroundResource(0);
		// Removes the index-0 view added by whichever init method ran last, so cleanup assumes a
		// mode was built.
		mapOrGridContainer.removeViewAt(SWITCHER_CHILD_NORMAL_MAP);
	
		trackRendererHelper.clearView();

    if (trackMapView != null) {
      // Zoom controls are detached on every cleanup, whether or not the map view is kept.
      ViewUtils.disconnectViewFromParent(trackMapView.getZoomControls());
    }

    // Only a full release destroys the map. The leak helper runs, then the map view and zoom
    // controller are dropped, so a later map build creates new ones.
    if (!keepMapView && trackMapView != null) {
      MapMemoryLeakUtils.fixMemoryLeaksForTrackMapView(trackMapView);
      trackMapView = null;
      zoomButtonController = null;
    }
	}

	public void updateTrackViewSwitcher(Exercise exercise) {
		
		ViewSwitcher trackViewSwitcher = (ViewSwitcher) activity.findViewById(R.id.no_track_points_switcher);
		DebugUtils.assertTrue(trackViewSwitcher != null);

		// The placeholder shows only when there are no track points and no coarse location. For
		// example, a coarse location with 0 points still shows the normal view.
		if (exercise.getTrack().getNumTrackPoints() == 0 && exercise.getTrack().getCoarseLocation() == null) {
			trackViewSwitcher.setDisplayedChild(SWITCHER_CHILD_NO_TRACK_POINTS);
		}
		else {
			trackViewSwitcher.setDisplayedChild(SWITCHER_CHILD_NORMAL_MAP);
		}
		
	}
	
	public void preventTrackRendering (boolean preventRendering) 
	{
		if (!preventRendering) {
			trackRenderer.show();
		}
		else {
			trackRenderer.hide();
		}
	}

	/**
	 * When split-time markers are enabled, the split-time renderer is set up again from the
	 * exercise on every call.
	 */
	public void renderTrack(Exercise track) {
		trackRenderer.onTrackHasNewPoints(track);
		if ( showSplitTimeMarker ) 
		{
			trackRenderer.initSplitTimeRenderer(track);
		}
	}

	public void registerTrackRenderer(ExerciseSupervisor currentExercise)
	{
		// Registering asserts a non-null supervisor, while unregistering quietly accepts null.
		DebugUtils.assertTrue(currentExercise != null);
		currentExercise.getExerciseRecorder().addOnTrackChangedListener(trackRenderer);
	}

	public void unregisterTrackRenderer(ExerciseSupervisor currentExercise)
	{
		if ( currentExercise != null )
		{
			ExerciseRecorder recorder =  currentExercise.getExerciseRecorder();
			recorder.removeOnTrackChangedListener(trackRenderer);
		}
	}

	public TrackMapView getTrackMapView() {
		return trackMapView;
	}

	public ZoomButtonController getZoomButtonController() {
		return zoomButtonController;
	}

	public TrackRenderer getTrackRenderer() {
		return trackRenderer;
	}

  public void toggleMapMode()
  {
    // Inverts the map view's current mode, so it needs map mode to have been built. The choice is
    // saved to settings first, so the next map build restores it.
    final boolean satellite = ( trackMapView.isSatellite() ? false : true );

    userSettings.setMapMode(satellite);
    trackMapView.setSatellite(satellite);
  }
  
  public static void createMapModeMenuItem(Menu menu, int itemId, final TrackDisplayActivityHelper displayHelper) {
    // Adds the item with order 0. The click handler toggles the given helper and returns true, so
    // the click counts as handled.
    menu.add(Menu.NONE, itemId, 0, R.string.menu_map_mode)
      .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) 
        {
          displayHelper.toggleMapMode();
          return true;
        }
    });  
  }
}
