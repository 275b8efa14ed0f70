/*
 * Callback the dialog's host implements, called once the animation settings have been saved.
 */
package com.obvarex.android.mytracks.video;

public interface AnimationSettingListener {
    void onAnimationSettingConfirmed();
}
