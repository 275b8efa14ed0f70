package com.obvarex.android.mytracks.layer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.o0_2;
import androidx.fragment.app.s_2;
import androidx.fragment.app.t_2;

import callbacks.ActivityResultHandler;

import com.google.android.material.datepicker.m_2;
import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.NicknameClickListener;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TextChangeWatcher;

import prefs.SettingsPrefs;

public class EditLayerDialogFragment extends s_2 {
    public Context hostContext;
    public String layerName;
    public int layerColor;
    public int layerWidth;
    public int defaultColor;
    public int defaultWidth;
    public View dialogView;
    public EditText colorEdit;
    public t_2 colorPickerLauncher;
    public EditRouteDialogListener listener;
    public int layerKind;

    @Override
    public final void A(Context context) {
        super.A(context);
        hostContext = context;
        defaultColor = AppUtils.getPrefInt(hostContext, "pref_route_line_color", AppUtils.blueColor);
        SharedPreferences prefs = context.getSharedPreferences(SettingsPrefs.getPrefsName(context), Context.MODE_PRIVATE);
        String widthValue = prefs.getString("pref_route_line_width", "18");
        defaultWidth = 18;
        try {
            defaultWidth = Integer.parseInt(widthValue);
        } catch (NumberFormatException ignored) {
        }
        try {
            listener = (EditRouteDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement EditSharedRouteDialogListener");
        }
    }

    @Override
    public final void B(Bundle savedInstanceState) {
        super.B(savedInstanceState);
        Log.d("MyTracks", "ELDF:onCreate()---");
        Bundle bundle = J;
        if (bundle != null) {
            layerName = bundle.getString("name");
            layerColor = bundle.getInt("color");
            layerWidth = bundle.getInt("width");
            layerKind = bundle.getInt("layerKind");
        }
        colorPickerLauncher = (t_2) R(new o0_2(3), new ActivityResultHandler(this, 13));
    }

    @Override
    public final Dialog d0(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(i());
        LayoutInflater inflater = S().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_edit_track, null);

        View layerStatisticsView = dialogView.findViewById(R.id.layer_statistics);
        layerStatisticsView.setVisibility(View.GONE);

        final EditText name = dialogView.findViewById(R.id.name_edit);
        final EditText width = dialogView.findViewById(R.id.width_edit);
        colorEdit = dialogView.findViewById(R.id.color_edit);
        name.setText(layerName);

        if (layerKind == 0) {
            dialogView.findViewById(2131297224).setVisibility(View.GONE);
            dialogView.findViewById(2131297228).setVisibility(View.GONE);
            dialogView.findViewById(2131297229).setVisibility(View.GONE);
        } else {
            colorEdit.setOnClickListener(new m_2(this, 5));
            width.addTextChangedListener(new TextChangeWatcher(this, 1)); // 使用弹窗实例的监听器

            if (layerColor == 0) layerColor = defaultColor; //初始颜色，没有默认就用蓝色
            colorEdit.setText(p(R.string.color_hex, Integer.toHexString(layerColor).toUpperCase()));
            ImageView showColor = dialogView.findViewById(R.id.color_show);
            GradientDrawable drawable = (GradientDrawable) showColor.getDrawable();
            drawable.setColor(layerColor);

            width.setText(String.valueOf(layerWidth));
            updateWidthPreview(layerWidth);
        }

        builder.setTitle(R.string.edit_route_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new NicknameClickListener(2, this, name))
                .setNegativeButton(R.string.cancel, new DialogButtonListener(5));
        return builder.create();
    }

    public final void updateWidthPreview(int l) {
        TextView hint = dialogView.findViewById(R.id.width_hint);
        View line = dialogView.findViewById(2131297404);
        if (l < 0 || l > 40) {
            hint.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            if (l == 0) l = defaultWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            params.height = l;
            line.setLayoutParams(params);
            line.setBackgroundColor(layerColor);
        }
    }
}
