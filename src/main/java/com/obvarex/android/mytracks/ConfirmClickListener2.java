/*
 * Handles a dialog button click in one of two ways, picked by kind. Kind 0 asks
 * RoutePhotoActivity2 to delete the locations between two LatLng points. Any other kind asks the
 * server to remove a member from a group, using the client, device id and handler held by
 * GroupListFragment. The three Object fields are cast to different types for each kind, so the
 * constructor arguments must match the kind they are used with.
 */
package com.obvarex.android.mytracks;

import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MemberBean;
import com.obvarex.android.mytracks.group2.GroupListFragment;
import com.obvarex.android.mytracks.group2.GroupMessageHandler;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * For kind 0 these hold the activity and two LatLng points. For other kinds they hold the
     * GroupListFragment, a GroupBean and a MemberBean.
     */
    public final Object target;
    public final Object group;
    public final Object member;

    public ConfirmClickListener2(final Object target, final Object group, final Object member, final int kind) {
        this.kind = kind;
        this.target = target;
        this.group = group;
        this.member = member;
    }

     @Override
    public final void onClick(final DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ((RoutePhotoActivity2) this.target).deleteLocationsInRubber((LatLng) this.group, (LatLng) this.member, dialogInterface, i);
                break;
            default:
                final GroupListFragment groupListFragment = (GroupListFragment) this.target;
                final GroupBean groupBean = (GroupBean) this.group;
                final MemberBean memberBean = (MemberBean) this.member;
                final long groupId = groupBean.getSgid();
                final String aid = memberBean.getAid();
                // With no network, a message is shown and no request is sent. With a network, the
                // request goes out only if the device id is known and the group id is zero or
                // more.
                if (TrackUtils.isNetworkAvailable(groupListFragment.requireContext())) {
                    final ServerClient apiClient = groupListFragment.apiClient;
                    final String deviceAid = groupListFragment.deviceAid;
                    final GroupMessageHandler handler = groupListFragment.handler;
                    if (deviceAid != null && groupId >= 0L) {
                        // The device id, group id and member id are joined with the "<:>"
                        // separator; for example, group 42 gives deviceAid<:>42<:>aid. The whole
                        // string is encrypted before it is put in the query parameter.
                        final String params = deviceAid + "<:>" + groupId + "<:>" + aid;
                        final String encrypted;
                        try {
                            encrypted = CipherUtils.encrypt(params);
                        } catch (Exception e) {
                            Log.e("MyTracks", "DG: encrypt error", e);
                            // If encryption throws, the error is logged and the method returns
                            // without sending anything.
                            return;
                        }
                        apiClient.sendRequest("https://www.tracks-server.example/mt/jspp/deleteMember2.jsp?p=" + encrypted, null, 144, handler);
                    }
                } else {
                    Log.d("MyTracks", "No Internet connection!");
                    groupListFragment.showMessageRes(2131951797);
                }
                break;
        }
    }

}
