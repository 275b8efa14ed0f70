/*
 * Handles the confirm button of AnimationSettingFragment: it dismisses the dialog, saves the
 * duration field and the four checkbox states to preferences, then calls the dialog's listener so
 * the host can act on the new values.
 */
package com.obvarex.android.mytracks.video;

import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;

import com.obvarex.android.mytracks.TrackUtils;

import java.util.Objects;

public final class ConfirmClickListener implements View.OnClickListener {
    public final AnimationSettingFragment dialog;
    public final CheckBox recordVideoBox;
    public final CheckBox photoBox;
    public final CheckBox iconsBox;
    public final CheckBox chartBox;

    public ConfirmClickListener(AnimationSettingFragment dialog, CheckBox recordVideoBox, CheckBox photoBox, CheckBox iconsBox, CheckBox chartBox) {
        this.dialog = dialog;
        this.recordVideoBox = recordVideoBox;
        this.photoBox = photoBox;
        this.iconsBox = iconsBox;
        this.chartBox = chartBox;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first; the input and checkbox views are still held, so their values can be
        // read below.
        dialog.dismiss();
        // 保存时长设置
        Editable editable = dialog.durationInput.getText();
        Objects.requireNonNull(editable);
        String str = editable.toString();
        int duration;
        try {
            // Only a whole number is saved: "12" stores 12, while "" or "1.5" throws and leaves
            // the stored duration unchanged. Zero or negative numbers are stored as entered.
            duration = Integer.parseInt(str);
            TrackUtils.setPrefInt(dialog.context, "pref_animation_duration", duration);
        } catch (NumberFormatException e) {
            // 输入不是整数：不保存时长
        }
        // 保存视频内容设置
        TrackUtils.setPrefBoolean(dialog.context, "pref_record_video", recordVideoBox.isChecked());
        TrackUtils.setPrefBoolean(dialog.context, "pref_photo_in_video", photoBox.isChecked());
        TrackUtils.setPrefBoolean(dialog.context, "pref_show_3_icons", iconsBox.isChecked());
        TrackUtils.setPrefBoolean(dialog.context, "pref_show_chart", chartBox.isChecked());
        // 通知上级
        dialog.listener.onAnimationSettingConfirmed();
    }
}
