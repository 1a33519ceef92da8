/*
 * Pans and zooms a graph view from touches and two zoom buttons, and lets a flick continue as
 * decaying inertial scrolling. A drag scrolls by the movement since the previous event. On
 * release, the average speed since the press becomes the scroll speed. A UiTimer, scheduled with a
 * 10 ms period, runs this runnable while the speed stays above MINIMAL_SPEED and the view still
 * moves, and each tick shrinks the speed by friction.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.view.MotionEvent;
import android.view.View;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.utils.UiTimer;
import com.lorbebex.resources.R;

public class GraphMovementController
    implements  View.OnClickListener, View.OnTouchListener, Runnable{

  private static final float HORIZ_FRICTION = 0.015f;
  private static final float VERT_FRICTION = 0.015f;
  /**
   * Speeds are in pixels per millisecond, and inertial scrolling ends once both axes are at or
   * below this value.
   */
  private static final float MINIMAL_SPEED = 0.2f; // friction should act more than this. sign of speed tells scroll dir.

  private float scrollSpeedX;        // current scroll speed in x direction
  private float scrollSpeedY;        // current scroll speed in y direction
  private int lastX;
  private int lastY;
  private long downTime;
  private int downX;
  private int downY;

  GraphView graphView = null;

  View zoomInBtn = null;
  View zoomOutBtn = null;
  private UiTimer scrollDecayTimer;
  
  public GraphMovementController(GraphFullscreenDialog graphDialog, GraphView view)
  {
    this.graphView = view;

    view.setOnTouchListener(this);
    zoomInBtn = graphDialog.findViewById(R.id.zoom_in_btn);
    zoomOutBtn = graphDialog.findViewById(R.id.zoom_out_btn);

    zoomOutBtn.setOnClickListener(this);
    zoomInBtn.setOnClickListener(this);
    scrollDecayTimer = new UiTimer();
  }
  
  public void releaseResources()
  {
      graphView.setOnTouchListener(null);

      zoomOutBtn.setOnClickListener(null);
      zoomInBtn.setOnClickListener(null);
      
      scrollDecayTimer.stop();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    final int eventaction = event.getAction();
    final int X = (int) event.getX();
    final int Y = (int) event.getY();

    switch (eventaction)
    {
    case MotionEvent.ACTION_DOWN:
      downX = X;
      downY = Y;
      downTime = System.currentTimeMillis();
      // A new press cancels any inertia by zeroing both speeds.
      scrollSpeedX = 0;
      scrollSpeedY = 0;
      break;
    case MotionEvent.ACTION_MOVE:
    {
      // The offset is the previous position minus the current one, so a drag toward smaller x
      // gives a positive offset, matching the sign of the release speed.
      graphView.scroll(lastX - X, lastY - Y);
      break;
    }
    case MotionEvent.ACTION_UP:
        // This is the average speed over the whole gesture: for example, 300 px in 500 ms gives
        // 0.6.
        scrollSpeedX = (float) (downX - X) / (System.currentTimeMillis() - downTime);
        scrollSpeedY = (float) (downY - Y) / (System.currentTimeMillis() - downTime);
      break;
    }

    lastX = X;
    lastY = Y;
    graphView.postInvalidate();

    // The timer is started on every event type. After a press, the zero speed makes the first run
    // stop it again.
    if (!scrollDecayTimer.isScheduled())
    {
      this.scrollDecayTimer.schedule(this, 0, 10);
    }
    
    return true;
  }

  @Override
  public void onClick(View v)
  {
    if (v == zoomInBtn)
    {
      graphView.zoom(1.1f);
    }
    else
    {
      graphView.zoom(0.9f);
    }

    graphView.postInvalidate();
  }
  
  public void disableMovement()
  {
      ViewUtils.setVisibilityIfChanged(zoomInBtn, false);
      ViewUtils.setVisibilityIfChanged(zoomOutBtn, false);
      graphView.setOnTouchListener(null);
  }

  @Override
  public void run() {
      boolean graphWasMoved = false;

      if ( isScrollSpeedHighEnough() )
      {
          // Each tick moves speed times 13 pixels, so at 0.6 that is 7 px. With 1.5% friction per
          // tick, the speed falls below 0.2 after about 73 ticks.
          graphWasMoved = graphView.scroll( (int)(scrollSpeedX * 13), (int)(scrollSpeedY * 13) );
      }

      if (graphWasMoved)
      {
          // Decay the scroll speed by friction.
          scrollSpeedX *= 1.0f - HORIZ_FRICTION;
          scrollSpeedY *= 1.0f - VERT_FRICTION;
          graphView.postInvalidate();
      }
      else
      {
          stopScrolling();
      }

  }

  private boolean isScrollSpeedHighEnough()
  {
      return Math.abs( scrollSpeedX ) > MINIMAL_SPEED || Math.abs( scrollSpeedY ) > MINIMAL_SPEED;
  }
  
  public void stopScrolling()
  {
      scrollDecayTimer.stop();
  }
}
