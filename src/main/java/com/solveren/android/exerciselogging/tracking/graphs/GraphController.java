/*
 * Shows graph data in a fullscreen dialog that is created on demand. Each updateGraphData call
 * first opens a dialog with a movement controller if none is showing. It then either loads and
 * fits the data, or disables movement and shows the error text. Closing the dialog calls back here
 * to stop scrolling, detach listeners and drop the dialog, so the next update builds a fresh one.
 * The update and the close callback are synchronized on this controller.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.app.Activity;
import android.widget.Toast;

public class GraphController implements
  GraphFullscreenDialog.OnGraphDialogClosedListener
{
  /**
   * Dynamic graphs get no zoom buttons and no touch scrolling.
   */
  private boolean isDynamic;

  private GraphFullscreenDialog graphDialog;
  private GraphView graphView = null;
  private GraphMovementController graphMovementController;

  protected Activity activity;

  private final GraphData.XType xAxisType;
  private final GraphData.YType yAxisType;
  private final boolean yAxisZeroBounded;
  private final GraphData.YType secondaryXAxisType;

  public GraphController(Activity activity, boolean isDynamic, GraphData.XType xAxisType, GraphData.YType yAxisType,
          boolean yAxisZeroBounded, GraphData.YType secondaryXAxisType)
  {
      this.activity = activity;
      this.isDynamic = isDynamic;
      this.xAxisType = xAxisType;
      this.yAxisType = yAxisType;
      this.yAxisZeroBounded = yAxisZeroBounded;
      this.secondaryXAxisType = secondaryXAxisType;
  }

  public void releaseResources()
  {
    activity = null;
    graphDialog = null;
  }

  public synchronized void updateGraphData(boolean hasValidData,
          GraphData primaryGraphData, GraphData secondaryXAxisGraphData, String graphErrorString)
  {
      maybeCreateAndShowGraphDialog();

      if (hasValidData) {
          graphView.setErrorMessageText(null);
          setGraphData(primaryGraphData, secondaryXAxisGraphData);
      }
      else {
          // Invalid data locks the view in place, even for a graph that was movable.
          graphMovementController.disableMovement();
          graphView.setErrorMessageText(graphErrorString);
      }
  }

  private void maybeCreateAndShowGraphDialog()
  {
      if (!isGraphVisible())
      {
          graphDialog =
              new GraphFullscreenDialog(
                      activity, xAxisType, yAxisType, yAxisZeroBounded, secondaryXAxisType, this);
          graphView = graphDialog.getGraphView();
          graphMovementController = new GraphMovementController(graphDialog, graphView);
          
          if (isDynamic)
          {
              graphMovementController.disableMovement();
          }
          
          graphDialog.show();
      }        
  }

  private void setGraphData(GraphData primaryGraphData, GraphData secondaryXAxisGraphData)
  {
      graphView.setData(primaryGraphData);
      if (secondaryXAxisGraphData != null)
      {
          graphView.setSecondaryXAxisData(secondaryXAxisGraphData);
      }
      // The data is fitted to the view on every update, so any pan or zoom is reset.
      // postInvalidate lets the redraw be requested from any thread.
      graphView.getGraphProjection().fitToView();
      graphView.postInvalidate();
  }

  public boolean isGraphVisible()
  {
      // A dialog dismissed without the close callback counts as not visible, so a new one is
      // built.
      return (graphDialog != null) && (graphDialog.isShowing());
  }

  protected void showToast(int resourceId)
  {
      Toast.makeText(activity, resourceId, Toast.LENGTH_LONG).show();
  }

  @Override
  public synchronized void onGraphDialogClosed()
  {
      if (graphMovementController != null)
      {
          graphMovementController.stopScrolling();
          graphMovementController.releaseResources();
          graphMovementController = null;
          // Clearing the view's data drops its reference to the graph data.
          graphView.setData( null );
      }
      graphDialog = null;
  }
  
  public boolean isDynamic()
  {
      return isDynamic;
  }
}
