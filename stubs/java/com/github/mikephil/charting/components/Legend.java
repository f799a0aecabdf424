/* Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): its switch and form. The
 * app turns every legend off; this stand-in draws none. */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private boolean mEnabled = true;
    private LegendForm mShape = LegendForm.SQUARE;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }
}
