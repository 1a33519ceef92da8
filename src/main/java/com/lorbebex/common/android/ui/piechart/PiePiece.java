package com.lorbebex.common.android.ui.piechart;

import com.lorbebex.resources.R;

/**
 * Value object that defines each piece of the pie chart. The piece respects two constraints,
 * the value of the piece (e.g. 3, 4 represented as complete circle) and the color with which it
 * should be painted
 */
public class PiePiece {

    /**
     * A share of the sum of all pieces: values 3 and 4 take 3/7 and 4/7 of the circle.
     */
    private final int value;
    private final PieColor pieColor;

    public PiePiece(int value, PieColor pieColor) {
        this.value = value;
        this.pieColor = pieColor;
    }

    public int getValue() {
        return this.value;
    }

    public PieColor getPieColor() {
        return this.pieColor;
    }

    public enum PieColor {

        TRANSPARENT(R.color.transparent),
        SOLID_GREEN(R.color.apple),
        SOLID_YELLOW(R.color.sun),
        SOLID_RED(R.color.cherry),
        SOLID_BLUE(R.color.pbr),
        SOLID_GRAY(R.color.grey_light),
        ;

        private int mainShade;
        /**
         * -1 when there is no gradient; PieChart then paints mainShade alone.
         */
        private int gradientShade;

        PieColor(final int solidShade, int gradientShade) {
            this.mainShade = solidShade;
            this.gradientShade = gradientShade;
        }

        /**
         * Every listed constant uses this form, so all of them are solid colors.
         */
        PieColor(final int solidShade) {
            this(solidShade, -1);
        }

        public int getGradientShade() {
            return gradientShade;
        }

        public int getMainShade() {
            return mainShade;
        }

    }

}
