package com.obvarex.android.mytracks.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationSettingFragmentTest {
    // the replay screen's part: it receives the confirmation
    public static class Host extends AppCompatActivity implements AnimationSettingListener {
        boolean confirmed;

        @Override
        public void onAnimationSettingConfirmed() {
            confirmed = true;
        }
    }

    @Test
    public void confirmKeepsTheReplaySettingsAndTellsTheScreen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AnimationSettingFragment dialog = AnimationSettingFragment.newInstance(100, 0);
        dialog.show(host.getSupportFragmentManager(), "settingDialog");
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) dialog.getView().findViewById(R.id.exposure_input)).setText("12");
        ((CheckBox) dialog.getView().findViewById(R.id.check_box_show_chart)).setChecked(false);
        assertEquals(CheckBox.GONE, dialog.getView().findViewById(R.id.check_box_photo_in_video).getVisibility());
        dialog.getView().findViewById(R.id.button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.confirmed);
        assertEquals(12, TrackUtils.getPrefInt(host, "pref_animation_duration", 5));
        assertFalse(TrackUtils.getPrefBoolean(host, "pref_show_chart", true));
        assertFalse(dialog.isAdded());
    }
}
