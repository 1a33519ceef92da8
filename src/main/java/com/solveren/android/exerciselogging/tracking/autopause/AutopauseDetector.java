/*
 * Detects that the user has stayed inside a small circle for the autopause interval, and tells
 * listeners when autopause starts and ends. Accurate location fixes arrive through
 * InternalEventHandler and go into a queue trimmed to the interval. Once the queue is dense enough
 * and spans enough time, the current state decides the transition. DETECTING pauses when every
 * queued point lies within the radius of the newest. AUTOPAUSE_DETECTED resumes once the newest
 * fix leaves the circle around the stored center. FORCE_RESUMED silently returns to DETECTING on
 * leaving that circle. The AutopauseConfigurator built in init starts and stops detection when the
 * setting changes.
 */
package com.solveren.android.exerciselogging.tracking.autopause;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.CurrentLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AutopauseDetector
{
   private static final String TAG = "Autopause";

   /**
    * Expected average time between location points, in seconds.
    */
   private static final double AVERAGE_REQUIRED_TIME_BETWEEN_POINTS = 3.0;

   /**
    * Compared directly with distanceTo results, both for the pause test (points versus the newest)
    * and the resume test (newest versus the center).
    */
   static final int AUTOPAUSE_CIRCLE_RADIUS = 15;

   /**
    * A concurrent queue lets listeners be added or removed while a notification loop is iterating,
    * without ConcurrentModificationException.
    */
   private ConcurrentLinkedQueue<AutopauseListener> listeners = new ConcurrentLinkedQueue<AutopauseListener>();

   private AutopauseConfigurator autopauseConfigurator;

   protected InternalEventHandler internalEventHandler;

   protected CurrentLocation currentLocation;

   Context appContext;

   /**
    * Points are held in arrival order; enqueueLocation drops those older than the interval
    * relative to the newest, so first and last bound the covered time span.
    */
   protected LinkedList<CompactLocation> locationQueue = null;

   /**
    * The user setting scaled by the exercise type's factor; zero stops onUserResumed from starting
    * detection.
    */
   private int autopauseIntervalInSeconds;

   /**
    * Holds an explicit detector reference because the class is static; it requests no location
    * filtering, and accuracy is checked in receiveNewLocation instead.
    */
   protected static class InternalEventHandler implements CurrentLocation.OnLocationChangedListener
   {
      AutopauseDetector detector;

      public InternalEventHandler(AutopauseDetector detector)
      {
         this.detector = detector;
      }

      @Override
      public void onLocationChanged(CompactLocation location)
      {
         detector.receiveNewLocation(location);
      }

      @Override
      public boolean requiresLocationFiltering()
      {
         return false;
      }
   };

   protected AutopauseDetector()
   {
   }

   /**
    * Use this factory: the protected constructor alone leaves every field unset until init runs.
    */
   public static AutopauseDetector create(Context appContext, CurrentLocation currentLocation, WorkoutManager workoutManager)
   {
      AutopauseDetector autopauseDetector = new AutopauseDetector();

      autopauseDetector.init(appContext, currentLocation, workoutManager);
      return autopauseDetector;
   }

   protected void init(Context appContext, CurrentLocation currentLocation, WorkoutManager workoutManager)
   {
      this.appContext = appContext;

      detectorState = DetectorState.NOT_DETECTING;

      DebugUtils.debugVLog(3, TAG, "DetectorState " + detectorState.toString());

      locationQueue = new LinkedList<CompactLocation>();

      internalEventHandler = new InternalEventHandler(this);

      this.currentLocation = currentLocation;

      // Runs last, after the queue, handler and currentLocation exist, because the configurator
      // may call startDetection or stopDetection, which use them.
      setupConfiguratorAndReadUserSettings(appContext, workoutManager);
   }

   protected void setupConfiguratorAndReadUserSettings(Context appContext, WorkoutManager workoutManager)
   {
      final UserSettings userSettings = new UserSettings(appContext);
      autopauseConfigurator = new AutopauseConfigurator(appContext, this, userSettings, workoutManager);

      updateAutopauseInterval();
   }

   public void startDetection()
   {
      detectorState = DetectorState.DETECTING;

      DebugUtils.debugVLog(3, TAG, "DetectorState " + detectorState.toString());

      // The location listener is registered only when the exercise type can use GPS; otherwise the
      // state is DETECTING but no fixes arrive, so no autopause occurs.
      if (shouldTrackExerciseWithGps())
      {
         currentLocation.addOnLocationChangedListenerForAllProviders(internalEventHandler);
      }
      // Discards points from an earlier session so they cannot count toward a new pause.
      locationQueue.clear();
   }

   public void stopDetection()
   {
      DetectorState oldState = detectorState;

      detectorState = DetectorState.NOT_DETECTING;

      // If the detector was paused, listeners get an autoresume so they are not left in the paused
      // state after detection ends.
      if (oldState == DetectorState.AUTOPAUSE_DETECTED)
      {
         triggerAutoresume();
      }
      if (shouldTrackExerciseWithGps())
      {
         currentLocation.removeOnLocationChangedListener(internalEventHandler);
      }

      DebugUtils.debugVLog(3, TAG, "DetectorState " + detectorState.toString());
   }

   protected boolean shouldTrackExerciseWithGps()
   {
      return UserSettings.getExerciseType(appContext).canUseGpsToTrackDistance();
   }

   /**
    * Called when the user manually resumes exercise.
    */
   public void onUserResumed()
   {
      // Switching to FORCE_RESUMED prevents an immediate re-pause while the user is still inside
      // the circle.
      if (detectorState == DetectorState.AUTOPAUSE_DETECTED)
      {
         // ...start waiting for the user to move out of the autopause circle.
         detectorState = DetectorState.FORCE_RESUMED;
         DebugUtils.debugVLog(3, TAG, "DetectorState " + detectorState.toString());
      }
      else
      {
         DebugUtils.assertTrue(detectorState == DetectorState.NOT_DETECTING);
         // A zero interval means autopause is disabled, so detection stays off.
         if (autopauseIntervalInSeconds > 0)
         {
            startDetection();
         }
      }
   }

   /**
    * After this, currentLocation and locationQueue are null, so the detector must not be used
    * again.
    */
   public void freeResources()
   {
      currentLocation.removeOnLocationChangedListener(internalEventHandler);
      autopauseConfigurator.freeResources();

      currentLocation = null;

      locationQueue = null;
   }

   protected enum DetectorState
   {
      NOT_DETECTING,
      DETECTING,
      AUTOPAUSE_DETECTED,
      FORCE_RESUMED, // Used when the user manually resumed while the detector state was AUTOPAUSE_DETECTED.
  }

   protected DetectorState detectorState;

   protected void receiveNewLocation(CompactLocation newLocation)
   {
      DebugUtils.debugVLog(3, TAG, "New Location " + newLocation.toString());

      // Fixes that fail the accuracy check are dropped entirely and never enter or age the queue.
      if (LocationUtils.isGoodGpsAccuracy(newLocation))
      {
         enqueueLocation(newLocation);

         // State transitions are considered only once the queue covers the interval with enough
         // points.
         if (validateLocationQueue())
         {
            changeDetectorState();
         }
      }
   }

   protected void changeDetectorState()
   {
      switch (detectorState)
      {
         case DETECTING:
            handleDetectingState();
            break;
         case AUTOPAUSE_DETECTED:
            handleAutopauseDetectedState();
            break;
         case FORCE_RESUMED:
            handleForceResumedState();
            break;
         default:
            // NOT_DETECTING is not expected here, because stopDetection removes the location
            // listener.
            DebugUtils.assertError();
            break;
      }

      DebugUtils.debugVLog(3, TAG, "New detectorState " + detectorState.toString());
   }

   /**
    * Makes centerPoint the only queued point and the new center, and enters AUTOPAUSE_DETECTED
    * without notifying listeners or registering the location listener.
    */
   public void restoreAutoPausedState(CompactLocation centerPoint)
   {
      locationQueue.clear();
      locationQueue.add(centerPoint);

      switchToAutopausedState();
   }

   protected void handleDetectingState()
   {
      // Pauses only when no queued point is farther than the radius from the newest one.
      final boolean hasOutsidePoints = hasLocationOutsideOfCircle();
      if (!hasOutsidePoints)
      {
         switchToAutopausedState();
         triggerAutopause();
      }
   }

   private void switchToAutopausedState()
   {
      detectorState = DetectorState.AUTOPAUSE_DETECTED;

      // Initiate the autopause at the new location
      autopauseCenter = locationQueue.getLast();
   }

   protected void handleAutopauseDetectedState()
   {
      final boolean newPointOutsideOfCircle = isLastPointOutsideOfAutopauseCircle();
      if (newPointOutsideOfCircle)
      {
         // Clearing the queue means a full fresh interval of fixes is needed before another pause
         // can fire.
         locationQueue.clear();

         detectorState = DetectorState.DETECTING;

         triggerAutoresume();
      }
   }

   protected void handleForceResumedState()
   {
      final boolean newPointOutsideOfCircle = isLastPointOutsideOfAutopauseCircle();
      if (newPointOutsideOfCircle)
      {
         // Keeps the queue and notifies nobody, since the user has already resumed by hand.
         detectorState = DetectorState.DETECTING;
      }
   }

   protected CompactLocation autopauseCenter;


   protected boolean isLastPointOutsideOfAutopauseCircle()
   {
      CompactLocation newPoint = locationQueue.getLast();
      // Strictly greater: a point exactly at the radius still counts as inside.
      return newPoint.distanceTo(autopauseCenter) > AUTOPAUSE_CIRCLE_RADIUS;
   }

   protected boolean validateLocationQueue()
   {
      DebugUtils.debugVLog(3, TAG, "Have " + locationQueue.size() + " Points");

      return queueHasRequiredPointDensity() && queueHasPointsCoveringRequiredInterval();
   }

   private boolean queueHasRequiredPointDensity()
   {
      // Example: a 30 s interval needs 30 / 3.0 = 10 points, and a 10 s interval needs (int) 3.33
      // = 3 points. Any interval under 3 s needs 0 points, so this check then always passes.
      final int minNumberOfPointsRequired = (int) (autopauseIntervalInSeconds / AVERAGE_REQUIRED_TIME_BETWEEN_POINTS);
      return locationQueue.size() >= minNumberOfPointsRequired;
   }

   private boolean queueHasPointsCoveringRequiredInterval()
   {
      boolean hasRequiredInterval = false;
      // An empty queue never covers the interval.
      if (locationQueue.size() > 0)
      {
         long ageOfQueue = locationQueue.getLast().getTime() - locationQueue.getFirst().getTime();
         // Allows one average gap of slack; for example, 30 s requires 27000 ms. The log below
         // prints the untolerated value.
         long requiredIntervalWithTolerance = (long) (1000.0 * (autopauseIntervalInSeconds - AVERAGE_REQUIRED_TIME_BETWEEN_POINTS));

         DebugUtils.debugVLog(3, TAG, "Queue age is " + ageOfQueue + " ms, required age is " + autopauseIntervalInSeconds * 1000 + "ms.");

         hasRequiredInterval = ageOfQueue >= requiredIntervalWithTolerance;
      }
      return hasRequiredInterval;
   }


   protected void enqueueLocation(CompactLocation newLocation)
   {
      // The new point has age zero, so it is never removed by the trim that follows.
      locationQueue.add(newLocation);

      // Remove points that are too old and can be ignored in trend estimation.
      Iterator<CompactLocation> iterator = locationQueue.iterator();
      while (iterator.hasNext())
      {
         CompactLocation location = iterator.next();
         if (isOldLocationTooOld(location, newLocation))
         {
            iterator.remove();
         }
      }
   }

   private boolean isOldLocationTooOld(CompactLocation location, CompactLocation newLocation)
   {
      // Strictly greater, so with a 30 s interval a point 30000 ms older is kept and one 30001 ms
      // older is removed.
      return newLocation.getTime() - location.getTime() > autopauseIntervalInSeconds * 1000;
   }

   protected boolean hasLocationOutsideOfCircle()
   {
      boolean ret = false;
      if (locationQueue.size() != 0)
      {
         Iterator<CompactLocation> iterator = locationQueue.iterator();
         CompactLocation newLocation = locationQueue.getLast();
         // Stops at the first outside point; the newest point is also compared with itself.
         while ((! ret) && iterator.hasNext())
         {
            CompactLocation location = iterator.next();
            ret = (location.distanceTo(newLocation) > AUTOPAUSE_CIRCLE_RADIUS);
         }
      }
      return ret;
   }

   /**
    * Sets the autopause interval based on user settings and the exercise type.
    * The general user settings autopause interval is scaled by the exercise type's autopause factor.
    */
   protected void updateAutopauseInterval()
   {
      final UserSettings userSettings = new UserSettings(appContext);
      final int generalAutopauseInterval = userSettings.getAutopauseIntervalInSeconds();
      final double autopauseFactor = UserSettings.getExerciseType(appContext).getAutopauseFactor();

      // Example: a general interval of 60 s with factor 1.5 gives 90; 25 s with factor 0.5 gives
      // 12.5, which the cast truncates to 12.
      autopauseIntervalInSeconds = (int) (generalAutopauseInterval * autopauseFactor);
   }

   /**
    * Bypasses user settings with a fixed value.
    */
   protected void setAutopauseIntervalToTenSeconds()
   {
      autopauseIntervalInSeconds = 10;
   }

   protected boolean isDetecting()
   {
      // AUTOPAUSE_DETECTED and FORCE_RESUMED both count as detecting.
      return detectorState != DetectorState.NOT_DETECTING;
   }

   public boolean isAutopaused()
   {
      return detectorState == DetectorState.AUTOPAUSE_DETECTED;
   }


   public interface AutopauseListener
   {
      public void onAutopaused();

      public void onAutoresumed();
   }

   public void addAutopauseListener(AutopauseListener listener)
   {
      // The contains check keeps a listener from being registered twice.
      if (! listeners.contains(listener))
      {
         listeners.add(listener);
      }
   }

   public void removeAutopauseListener(AutopauseListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * This gets called when the auto-pause is triggered.
    */
   protected void triggerAutopause()
   {
      // Listeners run on the caller's thread, in registration order.
      for (final AutopauseListener listener : listeners)
      {
         listener.onAutopaused();
      }
      DebugUtils.debugVLog(3, TAG, "triggerAutopause");
   }

   /**
    * This gets called when the user moves again or detection stops while autopaused.
    */
   public void triggerAutoresume()
   {
      for (final AutopauseListener listener : listeners)
      {
         listener.onAutoresumed();
      }
      DebugUtils.debugVLog(3, TAG, "triggerAutoresume");
   }
}
