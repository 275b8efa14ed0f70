/*
 * Handles the popup menu of one group row in the group list: deleting the group, applying for a
 * new group code, and sharing an invitation that carries the code. Deleting goes through a
 * confirmation dialog. The code request goes out through the fragment's apiClient with the
 * fragment's handler, so its reply arrives there as message 147. The invitation is passed to the
 * system share chooser. The apply count and last-apply time read here are written by that 147
 * reply case, so the two together limit how often a code can be applied for.
 */
package com.obvarex.android.mytracks.group2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.CipherUtils;
import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.DialogConfirmListener;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.GroupBean;

/**
 * One instance is built per group row, holding the fragment, whether this device created the
 * group, and the group bean the menu acts on.
 */
public final class GroupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        public final GroupListFragment fragment;
        /**
         * Set from the constructor's myGroup argument.
         */
        public final boolean isCreator;
        public final GroupBean group;
        public GroupMenuClickListener(GroupListFragment fragment, boolean myGroup, GroupBean group) {
            this.fragment = fragment;
            this.isCreator = myGroup;
            this.group = group;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.item_delete) {
                // The delete dialog appears only for the creator, and only while the member list
                // has at most one entry. Every other case, including a user who did not create the
                // group, gets the not-empty message.
                if(isCreator && group.getListMember().size()<=1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    builder.setMessage(R.string.msg_confirm_to_delete_a_group)
                            .setPositiveButton(R.string.action_confirm, new DialogConfirmListener(1, fragment, group));
                    builder.setNegativeButton(R.string.action_cancel, new DialogButtonListener(3));
                    builder.create().show();

                }else {
                    fragment.showMessageRes(R.string.msg_delete_group_not_empty);
                }

            } else if(id == R.id.item_applycode) {
                if (!TrackUtils.isNetworkAvailable(fragment.requireContext())) {
                    Log.d("MyTracks", "No Internet connection!");
                    fragment.showMessageRes(R.string.no_internet);
                } else {
                    // The count of earlier successful applications. It is written by the handler's
                    // 147 case, and the throttle below starts only once it exceeds 5.
                    int times = fragment.requireContext().getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_times_apply_groupcode", 0);
                    // 3600000 ms is one hour. Above 20 applications the window grows to 86400000
                    // ms, which is one day.
                    long interval = 3600000L;
                    if(times>5){
                        if(times>20){
                            interval = 86400000L;
                        }
                        long lastTime = fragment.requireContext().getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getLong("pref_time_last_apply_groupcode", 0L);
                        // Example: with times 6 and the last application 30 minutes ago, lastTime
                        // is later than now minus one hour, so the request is refused and the
                        // count is shown. With times 21 the same check uses a one-day window. A
                        // stored lastTime of 0 never blocks.
                        if(lastTime>System.currentTimeMillis()-interval){
                            fragment.showMessage(fragment.getString(R.string.msg_apply_groupcode_too_often, times));
                            return true;
                        }
                    }
                    // The request carries the device id and the group's sgid, encrypted.
                    String deviceId = fragment.deviceAid;
                    long sgid = group.getSgid();
                    // With no device id, or with an sgid of 0, nothing is sent and no message is
                    // shown.
                    if (deviceId != null && sgid != 0L) {
                        // The device id and sgid are joined by the "<:>" separator before
                        // encryption.
                        String plain = deviceId + "<:>" + sgid;
                        String encrypted;
                        try {
                            encrypted = CipherUtils.encrypt(plain);
                        } catch (Exception e) {
                            Log.e("MyTracks", "DG: encrypt error", e);
                            // An encryption failure is only logged. Returning true still consumes
                            // the click, and no request is sent.
                            return true;
                        }
                        // The what code 147 routes the reply to the handler's apply-code case,
                        // which stores the new code and updates both throttle preferences.
                        fragment.apiClient.sendRequest("https://www.tracks-host.example/mt/jspp/applyGroupCode.jsp?p=" + encrypted, null, 147, fragment.handler);
                    }
                }
            }else if (id == R.id.item_invite) {
                String nno = group.getGroupNo();
                // The invitation text needs the group's code, so an empty code asks the user to
                // apply for one first.
                if (nno.isEmpty()) {
                    fragment.showMessageRes(R.string.msg_no_offline_groupcode_found_try_apply_one);
                    return true;
                }
                String invitation = fragment.getString(R.string.msg_invitation_to_join_group, nno);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, invitation);
                // createChooser lets the user pick any app that accepts a plain-text ACTION_SEND.
                Intent shareIntent = Intent.createChooser(sendIntent, fragment.getString(R.string.msg_invite_by_sms));
                fragment.startActivity(shareIntent);
                Log.d("MyTracks", "GLF: invite to join:" + invitation);
            }
            // Every item, handled or not, reports the click as consumed.
            return true;
        }
    }
