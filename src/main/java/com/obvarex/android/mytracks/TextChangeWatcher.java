/*
 * Reacts to text edits for one of several targets, chosen by kind, and target is cast to match.
 * For kinds 0, 1 and 2, onTextChanged parses the text as a whole number and stores it as a line
 * width on a LongPressRouteListActivity, an EditLayerDialogFragment or an EditSharedRouteDialog,
 * then refreshes that target's width preview. Any kind other than 0 to 3 instead uses
 * afterTextChanged to read an eight-character hex color into a ColorPickerActivity. Kind 3 does
 * nothing in either method.
 */
package com.obvarex.android.mytracks;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.obvarex.android.mytracks.colorpicker.ColorPickerActivity;
import com.obvarex.android.mytracks.layer.EditLayerDialogFragment;
import com.obvarex.android.mytracks.main.EditSharedRouteDialog;

public final class TextChangeWatcher implements TextWatcher {

    // selects which kind of target this watcher serves
    public final int kind;
    public final Object target;

    public TextChangeWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void onEditStart(Editable s) {
    }

    private final void onEditEnd(Editable s) {
    }

    private final void onEditCommit(Editable s) {
    }

    private final void onEditRevert(Editable s) {
    }

    private final void onTextInsertA(int start, int before, int count, CharSequence s) {
    }

    private final void onTextInsertB(int start, int before, int count, CharSequence s) {
    }

    private final void onTextReplaceA(int start, int before, int count, CharSequence s) {
    }

    private final void onTextReplaceB(int start, int before, int count, CharSequence s) {
    }

    private final void onTextDeleteA(int start, int before, int count, CharSequence s) {
    }

    private final void onTextDeleteB(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch(this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                String text = s.toString();
                ColorPickerActivity picker = (ColorPickerActivity) target;
                Log.d("MyTracks","afterTextChanged:" + text + "," + ColorPickerActivity.getEditFlag(picker));
                int color;
                // Only text of exactly eight characters is tried, so shorter partial input is
                // ignored while the user types.
                if(text.length() == 8){
                    try{
                    // A leading plus sign is stripped, which leaves seven hex digits from an
                    // eight-character entry.
                    if(text.length()>1 && text.charAt(0)=='+'){
                        text=text.substring(1);
                    }
                    long value = Long.parseLong(text, 16);
                    // Rejects values that do not fit in 32 unsigned bits, such as a negative
                    // number parsed from a leading minus sign. The exception is caught below and
                    // only logged.
                    boolean inRange = (value & 4294967295L) == value;
                    if (!inRange){
                            String message="Input " + text + " in base " + 16 + " is not in the range of an unsigned integer";
                            throw new NumberFormatException(message);
                    }
                    // The cast keeps the low 32 bits. For example, FF336699 parses to 4281558681
                    // and becomes the int -13408615, with the same 32 bits.
                    color = (int)value;

                    // The edit flag is flipped on every valid entry, and the color reaches the
                    // picker view only on calls where the flag ends up true.
                    ColorPickerActivity.setEditFlag(picker, !ColorPickerActivity.getEditFlag(picker));
                    if(ColorPickerActivity.getEditFlag(picker))
                        ColorPickerActivity.getColorPickerView(picker).setColor(color);
                    }catch (NumberFormatException e){
                        Log.e("MyTracks",e.toString());
                    }
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch(this.kind) {
            case 0: {
                LongPressRouteListActivity lprl = (LongPressRouteListActivity)target;
                try {
                    // Empty or non-numeric text makes the parse throw, and the previous width is
                    // kept. The preview is refreshed with whatever width is stored in either case.
                    LongPressRouteListActivity.setRouteWidth(lprl, Integer.parseInt(text.toString()));
                } catch (NumberFormatException e) {
                    // keep the previous width
                }
                LongPressRouteListActivity.updateLineWidth(lprl, LongPressRouteListActivity.getRouteWidth(lprl));
                return;
            }
            case 1: {
                EditLayerDialogFragment eldf = (EditLayerDialogFragment)target;
                try {
                    // The same rule as kind 0 applies: a failed parse keeps the existing
                    // layerWidth.
                    eldf.layerWidth = Integer.parseInt(text.toString());
                } catch (NumberFormatException e) {
                    // keep the previous width
                }
                eldf.updateWidthPreview(eldf.layerWidth);
                return;
            }
            case 2: {
                EditSharedRouteDialog esrd = (EditSharedRouteDialog)target;
                try {
                    esrd.width = Integer.parseInt(text.toString());
                } catch (NumberFormatException e) {
                    // keep the previous width
                }
                esrd.updateWidthPreview(esrd.width);
                return;
            }
            default:
                return;
        }
    }
}
