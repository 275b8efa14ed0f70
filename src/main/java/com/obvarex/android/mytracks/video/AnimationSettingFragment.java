/*
 * Dialog for animation and video options. newInstance stores the location and photo counts as
 * arguments, and onCreate reads them back and requires the host context to implement
 * AnimationSettingListener. onCreateView fills the duration field and four checkboxes from stored
 * preferences. Confirm is handled by ConfirmClickListener, which reads durationInput and the
 * boxes, writes them back and notifies the listener; cancel only dismisses.
 */
package com.obvarex.android.mytracks.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;

public class AnimationSettingFragment extends DialogFragment {
    /**
     * Host activity, cast in onCreate; ConfirmClickListener calls it after saving.
     */
    public AnimationSettingListener listener;
    /**
     * Read by ConfirmClickListener when confirm is pressed.
     */
    public TextInputEditText durationInput;
    public Context context;
    public int locationSize;
    public int photoSize;

    /**
     * The counts go through the arguments bundle, so onCreate can read them back even when the
     * fragment is recreated.
     */
    public static AnimationSettingFragment newInstance(int locationSize, int photoSize) {
        AnimationSettingFragment fragment = new AnimationSettingFragment();
        Bundle args = new Bundle();
        args.putInt("locationSize", locationSize);
        args.putInt("photoSize", photoSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both counts stay 0, which keeps the layout's hint and hides the photo
        // box.
        if (getArguments() != null) {
            locationSize = getArguments().getInt("locationSize");
            photoSize = getArguments().getInt("photoSize");
        }
        context = getContext();
        try {
            // A host that does not implement the listener fails here with a clear message, rather
            // than later when confirm is pressed.
            listener = (AnimationSettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("The upper activity must implement AnimationSettingListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animation_setting, container, false);

        // 1. 动画用时（根据定位点数估算动画需要的时长作为文字提示）
        if (locationSize > 300) {
            // 每个位置点约需20毫秒（处理、写入视频文件）
            TextInputLayout durationLayout = view.findViewById(R.id.layout_animation_duration);
            // Estimated seconds at 20 ms per point, clamped to 5..30: 301 points gives 6.02,
            // rounded to 6; 1000 gives 20; 2000 gives 40, capped at 30. At 300 points or fewer the
            // layout's own hint stays.
            int duration = Math.round(locationSize*20f/1000);
            duration = Math.max(5, duration);
            duration = Math.min(30, duration);
            durationLayout.setHint(getString(R.string.enter_animation_duration, duration));
        }
        durationInput = view.findViewById(R.id.exposure_input);
        // The field starts at the stored duration, or 5 when none was saved.
        durationInput.setText(String.valueOf(TrackUtils.getPrefInt(context, "pref_animation_duration", 5)));

        // 2. 视频设置
        // 2.1 录制视频
        CheckBox recordVideoBox = view.findViewById(R.id.check_box_record_video);
        recordVideoBox.setChecked(TrackUtils.getPrefBoolean(context, "pref_record_video", false));
        recordVideoBox.setEnabled(true);
        // 2.2 带照片
        CheckBox photoBox = view.findViewById(R.id.check_box_photo_in_video);
        photoBox.setChecked(TrackUtils.getPrefBoolean(context, "pref_photo_in_video", false));
        photoBox.setEnabled(true);
        // Hidden when there are no photos; its checked state is still saved on confirm.
        photoBox.setVisibility(photoSize > 0? View.VISIBLE : View.GONE);
        // 2.3 显示三个按钮
        CheckBox iconsBox = view.findViewById(R.id.check_box_show_3_icons);
        iconsBox.setChecked(TrackUtils.getPrefBoolean(context, "pref_show_3_icons", true));
        iconsBox.setEnabled(true);
        // 2.4 显示图表
        CheckBox chartBox = view.findViewById(R.id.check_box_show_chart);
        chartBox.setChecked(TrackUtils.getPrefBoolean(context, "pref_show_chart", true));
        chartBox.setEnabled(true);

        // 键入动画时长
        durationInput.addTextChangedListener(new EmptyTextWatcher());

        // 取消键
        view.findViewById(R.id.button_cancel).setOnClickListener(view1 -> dismiss());

        // 确定键
        view.findViewById(R.id.button_confirm).setOnClickListener(new ConfirmClickListener(this, recordVideoBox, photoBox, iconsBox, chartBox));

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
