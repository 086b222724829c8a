package app.animation;

import android.view.animation.Interpolator;

/**
 * An interpolator that maps its input onto a table of evenly spaced values.
 */
public abstract class PiecewiseInterpolator implements Interpolator {

    public final float[] values;
    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        // Spacing between table entries; a table of 5 values gives step 0.25. Fewer than two
        // values would make this divide by zero or produce a negative step.
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float _input) {
        // Inputs outside (0, 1) are clamped to exactly 0 or 1, whatever the first and last table
        // entries hold.
        if (_input >= 1) {
            return 1;
        } else if (_input <= 0) {
            return 0;
        }
        // With 5 values and input 0.6, index is 2 and the local fraction is (0.6 - 0.5) / 0.25 =
        // 0.4.
        int index = (int) ((values.length - 1) * _input);

        // make sure we don't process the last element otherwise we get an out of bound exception
        index = Math.min(index, values.length - 2);

        float minValue = values[index];
        float maxValue = values[index + 1];

        // Linear interpolation between the two neighbouring table values.
        return (maxValue - minValue) * ((_input - index * step) / step) + minValue;
    }

}
