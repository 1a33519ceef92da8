package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solveren.android.common.DensityUtils;
import com.lorbebex.resources.R;

/**
 * Number tape whose positions step by 1/precision from minValue. displayMode decides how ticks are
 * sized and which ones carry a label.
 */
public class NumberPickerAdapter extends ValuePickerAdapter<Float, NumberPickerAdapter.ViewHolder> {

   protected static final String FULL_TICK_TAG = "FULL_TICK";
   private LayoutInflater inflater;

   public final int minValue;
   public final int maxValue;

   private final FractionalPrecisionMode precisionMode;
   private final FractionalDisplayMode displayMode;

   private final int tickPadding;

   public static class ViewHolder extends RecyclerView.ViewHolder {
      public LinearLayout viewLayout;

      public ViewHolder(LinearLayout v) {
         super(v);

         viewLayout = v;
      }
   }

   /**
   * The precision mode defines how the values should be increased through the tape.
   * For example, Quarters mode increases each value by 1/4, so it would display
   * 0, 1/4, 1/2, 3/4, 1, etc.
   */
   public static enum FractionalPrecisionMode {
      FractionalPrecisionModeTenths(10),
      FractionalPrecisionModeQuarters(4),
      FractionalPrecisionModeWhole(1);

      private final int precisionMode;
      private FractionalPrecisionMode(int precisionMode) {
         this.precisionMode = precisionMode;
      }
      public int getPrecisionMode() {return precisionMode;}
   }

   /**
   * The fractional display mode defines how many ticks should display between each
   * whole number on the tape.
   * For example, FractionalDisplayModeWhole does not display any lines between whole
   * numbers, whereas FractionalDisplayModeFifths draws 4 lines, at 1/5, 2/5, 3/5 and 4/5.
   * Its main effect is increasing/decreasing the number of ticks that are drawn on screen
   * at each time, and also defines which ticks should have numerical UI elements.
   */
   public static enum FractionalDisplayMode {
      FractionalDisplayModeFourteenths(14),
      FractionalDisplayModeTwelfths(12),
      FractionalDisplayModeTenths(10),
      FractionalDisplayModeFifths(5),
      FractionalDisplayModeQuarters(4),
      FractionalDisplayModeWhole(1);

      private final int displayMode;
      private FractionalDisplayMode(int displayMode) {
         this.displayMode = displayMode;
      }
      public int getDisplayMode() {return displayMode;}
   }

   public NumberPickerAdapter(Context context,
                              int minValue,
                              int maxValue,
                              FractionalPrecisionMode precisionMode,
                              FractionalDisplayMode displayMode) {
       super();
       inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       this.minValue = minValue;
       this.maxValue = maxValue;
       this.precisionMode = precisionMode;
       this.displayMode = displayMode;

       // Tenths and Fourteenths share one padding and Quarters has its own. Every other mode,
       // including Twelfths and Fifths, uses the whole-mode padding.
       if (displayMode.getDisplayMode() == FractionalDisplayMode.FractionalDisplayModeTenths.getDisplayMode()
       || displayMode.getDisplayMode() == FractionalDisplayMode.FractionalDisplayModeFourteenths.getDisplayMode()) {
         tickPadding = (int)context.getResources().getDimension(R.dimen.marker_padding_mode_tenth);
       } else if (displayMode.getDisplayMode() == FractionalDisplayMode.FractionalDisplayModeQuarters.getDisplayMode()){
         tickPadding = (int)context.getResources().getDimension(R.dimen.marker_padding_mode_quarters);
       } else {
         tickPadding = (int)context.getResources().getDimension(R.dimen.marker_padding_mode_whole);
       }
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       LinearLayout horizontalViewsLayout = (LinearLayout)inflater.inflate(R.layout.number_picker_tick, null, false);

       return new ViewHolder(horizontalViewsLayout);
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
       View markerView = holder.viewLayout.findViewById(R.id.marker_view);

       // Reset the tag here since the view can be recycled.
       holder.viewLayout.setTag("");

       // Recycled views may have rules from last set of constraints. Get the LayoutParams and modify
       // them to change size/stroke/padding.
       ViewGroup.MarginLayoutParams paramsV = (ViewGroup.MarginLayoutParams)markerView.getLayoutParams();
       double nextFloatValue = getValueAt(position);

       paramsV.rightMargin = tickPadding;
       paramsV.leftMargin = tickPadding;

       // A full tick is a whole value whose count of precision steps divides evenly by the display
       // mode. With Quarters/Quarters, 3.0 gives 12 % 4 == 0. With Whole/Fifths, 10 gives 10 % 5
       // == 0, while 12 does not.
       boolean isFullTick = (Math.ceil(nextFloatValue) == nextFloatValue) && ((nextFloatValue * precisionMode.getPrecisionMode()) % displayMode.getDisplayMode() == 0);

       // Half ticks need an even display mode. They fall on values ending in .5, or, with whole
       // precision, on integers at the middle of each chunk: with Twelfths, 18 gives 18 % 12 == 6.
       boolean isEvenRuleChunk = displayMode.getDisplayMode() % 2 == 0;
       boolean isNextFloatDecimalPointFive = Math.round(10 * (nextFloatValue - Math.floor(nextFloatValue))) == 5;
       boolean isPrecisionModeWhole = precisionMode.getPrecisionMode() == FractionalPrecisionMode.FractionalPrecisionModeWhole.getPrecisionMode();
       boolean isRuleHalf = (int)nextFloatValue % displayMode.getDisplayMode() == displayMode.getDisplayMode() / 2;
       boolean isHalfTick = (isEvenRuleChunk && (isNextFloatDecimalPointFive || (isPrecisionModeWhole && isRuleHalf)));

       if (isFullTick) {
           paramsV.height = markerView.getResources().getDimensionPixelSize(R.dimen.marker_height_full);
           paramsV.width = DensityUtils.dipYToPx(3);

           // NumberPickerDecorator draws a label only under views that carry this tag.
           holder.viewLayout.setTag(FULL_TICK_TAG);
       } else if (isHalfTick) {
           paramsV.height = markerView.getResources().getDimensionPixelSize(R.dimen.marker_height_half);
           paramsV.width = DensityUtils.dipYToPx(1);
       } else {
           // draw the quarter tick
           paramsV.height = markerView.getResources().getDimensionPixelSize(R.dimen.marker_height_quarter);
           paramsV.width = DensityUtils.dipYToPx(1);
       }
   }

   /**
   * Gets the appropriately formatted string to display at each full tick on the tape.
   */
   public String getFormattedDataAt(int index) {
      // Twelfths and Fourteenths count sub-units, so values are divided back to whole units: 24 in
      // Twelfths prints "2". "%.0f" rounds to no decimals and formats in the default locale.
      double nextDouble = getValueAt(index);
      if (displayMode.getDisplayMode() == FractionalDisplayMode.FractionalDisplayModeTwelfths.getDisplayMode()) {
          // display in inches, not twelfths
          nextDouble = nextDouble / FractionalDisplayMode.FractionalDisplayModeTwelfths.getDisplayMode();
      } else if (displayMode.getDisplayMode() == FractionalDisplayMode.FractionalDisplayModeFourteenths.getDisplayMode()) {
          nextDouble = nextDouble / FractionalDisplayMode.FractionalDisplayModeFourteenths.getDisplayMode();
      }
      return String.format("%.0f", nextDouble);
   }

   /**
    * In Quarters from 0, position 5 gives 1.25.
    */
   @Override
   public Float getValueAt(int position) {
      return (float)position/precisionMode.getPrecisionMode() + minValue;
   }

   /**
    * Rounds to the nearest step: 1.3 in Quarters from 0 gives round(5.2) = 5. Values outside the
    * range give positions outside 0..getItemCount()-1.
    */
   @Override
   public int getPositionForValue(Float value) {
      return Math.round((value - minValue) * precisionMode.getPrecisionMode());
   }

   /**
    * Includes both ends: 0..24 in Quarters gives 97 positions, the last being 24.0.
    */
   @Override
   public int getItemCount() {
      return ((maxValue - minValue) * precisionMode.getPrecisionMode()) + 1; // we want the last number to render always
   }

   /**
    * Equality covers the range and both modes only; padding and inflater are not compared.
    */
   @Override
   public boolean equals(Object o) {
      if(!(o instanceof NumberPickerAdapter)) {
         return false;
      }

      NumberPickerAdapter other = (NumberPickerAdapter) o;

      return other.displayMode == displayMode
             && other.precisionMode == precisionMode
             && other.maxValue == maxValue
             && other.minValue == minValue;
   }
}
