package com.lorbebex.noom.widget;

/**
 * Fixed view ids for code that cannot import them from the regular R classes.
 */
final class Hackfix
{
    /**
     * These are literals, not generated ids. They must stay equal to the ids the views are given,
     * or lookups by them fail.
     */
    public static final class R
    {
        public static final class id
        {
            public static final int scoreTextRelativeLayout = 0x01020014;
            public static final int scoreDisplayFirstLineTextView = 0x01020007;
            public static final int scoreDisplaySecondLineTextView = 0x01020008;

            public static final int score2DigitsTextView = 0x01020019;
            public static final int score3DigitsTextView = 0x0102001A;

            public static final int visible_root_layout = 0x0102000C;
            public static final int colorImageView = 0x01020001;
        }
    }
}
