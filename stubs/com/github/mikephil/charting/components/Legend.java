// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    public LegendForm mShape;
    public LegendVerticalAlignment mVerticalAlignment;
    public LegendHorizontalAlignment mHorizontalAlignment;
    public LegendOrientation mOrientation;
    public boolean mDrawInside;
}
