package uihelper;

import android.view.View;

import com.obvarex.android.mytracks.SpeedAltitudeChartActivity;

/**
 * Click listener of SpeedAltitudeChartActivity's route-info panel (kind 2): folds or unfolds the route description.
 */
public final class ArrayButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final String text;

    public ArrayButtonListener(int kind, Object target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        SpeedAltitudeChartActivity.toggleRouteInfo((SpeedAltitudeChartActivity) target, text, view);
    }
}
