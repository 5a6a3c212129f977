/*
 * Turns accelerometer events into one of four rotations held in orientation, which getOrientation
 * reads; onAccuracyChanged does nothing.
 */
package app.ui.self.record;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the device rotation (0, 90, 180 or 270 degrees) from accelerometer readings: the axis
 * that gravity pulls along most tells which edge of the device is down.
 */
public class OrientationListener implements SensorEventListener {

    public int orientation = 0;

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Ties go to the y axis, so a reading of x 5, y -5 gives 180, while x 9.8, y 0.5 gives 90.
        if (Math.abs(y) >= Math.abs(x)) {
            orientation = y >= 0 ? 0 : 180;
        } else {
            orientation = x > 0 ? 90 : 270;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
