/*
 * Handles a dialog's confirm click for one of several screens, chosen by actionType. target is the
 * screen object and argument its input, and each case casts both. A pair that does not match its
 * code therefore throws ClassCastException only when the user clicks. Code 0 forwards to the route
 * review nickname handler. Code 1 sends a group delete request. Codes 2 and 3 clean the edited
 * name and pass it to the edit dialog's listener. Any other code shows the tapped geo search
 * result.
 */
package com.obvarex.android.mytracks;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.group2.GroupListFragment;
import com.obvarex.android.mytracks.group2.GroupMessageHandler;
import com.obvarex.android.mytracks.layer.EditLayerDialogFragment;
import com.obvarex.android.mytracks.main.EditSharedRouteDialog;
import com.obvarex.android.mytracks.main.FragmentMap;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int actionType;
    /**
     * The screen the action works on; its runtime type must match the case for actionType.
     */
    public final Object target;
    /**
     * Case input: an EditText for 0, 2 and 3, a GroupBean for 1, and for any other code a
     * JSONArray of search results.
     */
    public final Object argument;

    public DialogConfirmListener(int type, Object target, Object argument) {
        actionType = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actionType) {
            case 0:
                RouteReviewActivity.onNicknameDialogPositive((RouteReviewActivity) target, (EditText) argument, dialog, which);
                break;
            case 1: {
                GroupListFragment fragment = (GroupListFragment) target;
                GroupBean group = (GroupBean) argument;
                // Without a network the request is skipped and the fragment shows a message
                // instead.
                if (TrackUtils.isNetworkAvailable(fragment.requireContext())) {
                    ServerClient client = fragment.apiClient;
                    String userKey = fragment.deviceAid;
                    long sgid = group.getSgid();
                    GroupMessageHandler messageHandler = fragment.handler;
                    // A device key and a non-negative group id are both required; if either is
                    // missing the click does nothing and gives no feedback.
                    if (userKey != null && sgid >= 0L) {
                        // the group is deleted by sending the encrypted "<key><:><sgid>" pair to the server
                        String plain = userKey + "<:>" + sgid;
                        String encrypted;
                        try {
                            encrypted = CipherUtils.encrypt(plain);
                        } catch (Exception e) {
                            Log.e("MyTracks", "DG: encrypt error", e);
                            return;
                        }
                        // The encrypted pair goes as the p query parameter. Request code 142 and
                        // the fragment's handler are passed along so the reply can be told apart.
                        client.sendRequest("https://www.server.example/mt/jspp/deleteGroup2.jsp?p=" + encrypted, null, 142, messageHandler);
                    }
                } else {
                    Log.d("MyTracks", "No Internet connection!");
                    fragment.showMessageRes(2131951797);
                }
                break;
            }
            case 2: {
                EditLayerDialogFragment fragment = (EditLayerDialogFragment) target;
                EditText editText = (EditText) argument;
                // The cleaned name is written back to the fragment before the listener is called,
                // so the field and the argument hold the same text.
                String name = fragment.layerName = TrackUtils.sanitizeForExport(editText.getText().toString());
                fragment.listener.onConfirmButtonClicked(fragment, name, fragment.layerColor, fragment.layerWidth);
                break;
            }
            case 3: {
                EditSharedRouteDialog fragment = (EditSharedRouteDialog) target;
                EditText editText = (EditText) argument;
                String name = fragment.routeName = TrackUtils.sanitizeForExport(editText.getText().toString());
                // Same flow as code 2, but the route dialog also passes its route type to the
                // listener.
                fragment.listener.onRouteEditConfirmed(fragment, name, fragment.color, fragment.width, fragment.routeType);
                break;
            }
            default: {
                FragmentMap fragmentMap = (FragmentMap) target;
                JSONArray results = (JSONArray) argument;
                // which is the tapped list position and indexes the results directly, so each
                // element must be a JSONObject.
                fragmentMap.showGeoSearchResult(fragmentMap.geoQuery, (JSONObject) results.get(which));
                // Message 25 is queued 40 ms after the result is shown, so it runs after the
                // current click has finished.
                fragmentMap.mapHandler.sendEmptyMessageDelayed(25, 40L);
            }
        }
    }
}
