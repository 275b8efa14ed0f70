/*
 * Applies the results of network requests, on the given Looper, to whichever group fragment built
 * the handler: BuildGroupFragment, JoinGroupFragment or GroupListFragment. The constructor that is
 * chosen sets kind. handleMessage switches first on kind and then on msg.what, and all three
 * fragments share 198 and 199 as the server-error and no-internet notices. For the list fragment
 * it keeps three structures aligned by index: the fragment's listGroup beans, its groupData row
 * maps and its childData member rows. To know which entry a delete, rename or code reply refers
 * to, it reads the fragment's groupPosition and childPosition, so these must be set before the
 * request is sent. The fragment is held only weakly, so a reply that arrives after the fragment is
 * collected or detached is logged and dropped.
 */
package com.obvarex.android.mytracks.group2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MemberBean;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the network responses for the group fragments.
 */
@SuppressLint("HandlerLeak")
public final class GroupMessageHandler extends Handler {
    /**
     * A raw WeakReference. Each branch casts get() to the fragment type that matches kind.
     */
    public final WeakReference ownerRef;
    /**
     * 1 for build, 2 for join, 0 for the list. Any value other than 1 or 2 falls through to the
     * list branch.
     */
    public final int kind;

    /**
     * Used by the build page. Replies are expected as what 74 plus the shared 198 and 199.
     */
    public GroupMessageHandler(@NonNull Looper looper, @NonNull BuildGroupFragment owner) {
        super(looper);
        this.kind = 1;
        ownerRef = new WeakReference<>(owner);
    }

    /**
     * Used by the join page. Replies are expected as what 75 plus the shared 198 and 199.
     */
    public GroupMessageHandler(@NonNull Looper looper, @NonNull JoinGroupFragment owner) {
        super(looper);
        this.kind = 2;
        ownerRef = new WeakReference<>(owner);
    }

    /**
     * Used by the group list. It handles what codes 141 to 147 for loading, deleting, renaming and
     * applying codes.
     */
    public GroupMessageHandler(@NonNull Looper looper, @NonNull GroupListFragment owner) {
        super(looper);
        this.kind = 0;
        ownerRef = new WeakReference<>(owner);
    }

    /**
     * For the what codes that read it, msg.obj is cast to a ResponseBean. The 198 and 199 cases
     * read no object.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    public void handleMessage(@NonNull Message msg) {
        int what = msg.what;
        switch (kind) {
            case 1 -> {
                // BuildGroupFragment handler
                BuildGroupFragment fragment = (BuildGroupFragment) ownerRef.get();
                // isAdded is checked as well, because a detached fragment can still be reachable
                // through the reference but has no host to show notices in.
                if (fragment == null || !fragment.isAdded()) {
                    Log.e("MyTracks", "BGF: WeakReference is GCed====");
                } else {
                    switch (what) {
                        case 74 -> {
                            ResponseBean rb = (ResponseBean) msg.obj;
                            // Error code 0 means the server accepted the request. The group-tracks
                            // setting is turned on even when recordsNumber reports that no group
                            // was made.
                            if (rb.getErrorCode() == 0) {
                                Context context = fragment.getContext();
                                if (context != null) {
                                    TrackUtils.setSettingBoolean(context, "pref_group_tracks_allowed", true);
                                    int i = rb.getRecordsNumber();
                                    // recordsNumber 1 means one group was created: the name field
                                    // is cleared and the pager switches to page 101. 0 means none
                                    // was created. Any other count shows nothing.
                                    if (i == 1) {
                                        fragment.showNotice(R.string.group_created);
                                        MyApplication.logEvent("Group_create");
                                        fragment.etGroupName.setText("");
                                        fragment.getHostActivity().pageController.showPage(101);
                                    } else if (i == 0) {
                                        fragment.showNotice(R.string.group_created_none);
                                    }
                                }
                            } else if (rb.getErrorCode() == 10) {
                                // Error code 10 with recordsNumber -1 reports that the group
                                // already exists. A count of 0 or 1 is shown as nothing created.
                                int i = rb.getRecordsNumber();
                                if (i == -1) {
                                    fragment.showNotice(R.string.exists_group);
                                } else if (i == 0 || i == 1) { // 0 or 1
                                    fragment.showNotice(R.string.group_created_none);
                                }
                            } else {
                                // Any other error code is logged with the server's message and
                                // shown as a generic creation error.
                                Log.e("MyTracks", "Upload Error:" + rb.getMessage());
                                fragment.showNotice(R.string.group_created_error);
                            }
                        }
                        // 198 and 199 need no response object, so they are shown straight away.
                        case 198 -> fragment.showNotice(R.string.error_server);
                        case 199 -> fragment.showNotice(R.string.no_internet);
                        default -> {
                            Log.d("MyTracks", "Unhandled message: " + msg.what);
                        }
                    }
                }
            }
            case 2 -> {
                // JoinGroupFragment handler
                JoinGroupFragment jGrpFragment = (JoinGroupFragment) ownerRef.get();
                if (jGrpFragment == null || !jGrpFragment.isAdded()) {
                    Log.e("MyTracks", "JoinGroupFragment: WeakReference is GCed====");
                } else {
                    switch (what) {
                        case 75 -> {
                            ResponseBean rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                // isAdded was checked above, so requireContext has a context to
                                // return.
                                Context context = jGrpFragment.requireContext();
                                TrackUtils.setSettingBoolean(context, "pref_group_tracks_allowed", true);
                                int i = rb.getRecordsNumber();
                                // 0 shows the join alert. 1 means the device joined: the code
                                // field is cleared and page 101 is shown. 10 shows the
                                // already-joined notice. Other counts show nothing.
                                switch (i) {
                                    case 0:
                                        jGrpFragment.showNotice(R.string.alert_join_group);
                                        break;
                                    case 1:
                                        jGrpFragment.showNotice(R.string.add_member_ok);
                                        MyApplication.logEvent("Group_join");
                                        jGrpFragment.etGroupCode.setText(""); // clear the edit text content after join.
                                        jGrpFragment.getHostActivity().pageController.showPage(101);
                                        break;
                                    case 10:
                                        jGrpFragment.showNotice(R.string.you_already_joined);
                                    default:
                                        break;
                                }
                            } else {
                                Log.e("MyTracks", "Joining Group Error:" + rb.getMessage());
                                String msg1 = "Joining Group Error:" + rb.getMessage();
                                Activity activity = jGrpFragment.getActivity();
                                if (activity != null) {
                                    // The 2000 ms set by setDuration replaces LENGTH_INDEFINITE,
                                    // so the bar closes after two seconds. It is shown only while
                                    // the fragment still has an activity.
                                    Snackbar.make(activity.findViewById(android.R.id.content), msg1, Snackbar.LENGTH_INDEFINITE)
                                            .setDuration(2000).show();
                                }
                            }
                        }
                        case 198 -> jGrpFragment.showNotice(R.string.error_server);
                        case 199 -> jGrpFragment.showNotice(R.string.no_internet);
                        default -> {
                            Log.d("MyTracks", "Unhandled message: " + msg.what);
                        }
                    }
                }
            }
            default -> {
                // GroupListFragment handler
                GroupListFragment fragment = (GroupListFragment) ownerRef.get();
                if (fragment == null || !fragment.isAdded()) {
                    Log.e("MyTracks", "GLF: WeakReference is GCed====");
                } else {
                    // Declared once here and assigned in each case that reads a response.
                    ResponseBean rb;
                    switch (what) {
                        case 141 -> {
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                if (rb.getRecordsNumber() > 0) {
                                    try {
                                        // After a parse error listGroup keeps its earlier value,
                                        // and that earlier value is still mirrored, saved and
                                        // shown below.
                                        fragment.listGroup = JSON.parseArray(rb.getMessage(), GroupBean.class);
                                    } catch (JSONException ex) {
                                        Log.e("MyTracks", "JSONException", ex);
                                        fragment.showMessage("Error of parsing response of groups.");
                                    }
                                } else {
                                    // A count of 0 or less clears the list, so the header and the
                                    // list view are hidden further down.
                                    fragment.listGroup = null;
                                    fragment.showMessage("No groups.");
                                }

                                // The group activity keeps its own reference to the same list, so
                                // later changes to the fragment's list are seen there too.
                                Activity activity = fragment.getActivity();
                                if (activity != null) {
                                    ((GroupActivity) activity).listGroup = fragment.listGroup;
                                }
                                // The list, which may be null, is stored against the device id
                                // before any view work, so it is saved even when no view exists.
                                TrackDatabase.saveUserGroups(fragment.deviceAid, fragment.listGroup);

                                // The view can be gone while the fragment is still attached, so
                                // the list widgets are touched only when getView is non-null.
                                if (fragment.isAdded() && fragment.getView() != null) {
                                    Log.d("MyTracks", "show groupList---");
                                    if (fragment.listGroup == null || fragment.listGroup.isEmpty()) {
                                        Log.d("MyTracks", "GroupList:null---");
                                        fragment.groupListHeader.setVisibility(View.GONE);
                                        fragment.groupListView.setVisibility(View.GONE);
                                    } else {
                                        fragment.groupListHeader.setVisibility(View.VISIBLE);
                                        fragment.groupListView.setVisibility(View.VISIBLE);

                                        if (fragment.listGroup != null) {
                                            // Existing row lists are cleared and reused rather
                                            // than replaced. childData gets one entry per group in
                                            // the same order, because SimpleExpandableListAdapter
                                            // pairs childData.get(i) with groupData.get(i).
                                            if (fragment.groupData != null) {
                                                fragment.groupData.clear();
                                            } else {
                                                fragment.groupData = new ArrayList<>();
                                            }
                                            if (fragment.childData != null) {
                                                fragment.childData.clear();
                                            } else {
                                                fragment.childData = new ArrayList<>();
                                            }
                                            Map<String, String> m;
                                            for (GroupBean g : fragment.listGroup) {
                                                m = new HashMap<>();
                                                m.put("gnm", g.getGroupName());
                                                // The password is read as a count of seconds. A null
                                                // or non-numeric value leaves 0. Example: "42"
                                                // becomes 42000 ms before it is passed to
                                                // formatTimestamp(10, ...).
                                                long pwd = 0L;
                                                String p = g.getPassword();
                                                try {
                                                    pwd = Long.parseLong(p);
                                                } catch (Exception ignored) {
                                                }
                                                // An empty group number shows the no-code text
                                                // instead of the number and the formatted password.
                                                m.put("gno_pwd", g.getGroupNo().isEmpty() ?
                                                        fragment.getString(R.string.group_has_no_valid_code) : fragment.getString(R.string.ngno_pwd, g.getGroupNo(), TrackUtils.formatTimestamp(10, pwd * 1000L)));
                                                // gmt holds the group's make time, formatted with
                                                // formatTimestamp(19, ...).
                                                m.put("gmt", TrackUtils.formatTimestamp(19, g.getMakeTime()));
                                                fragment.groupData.add(m);

                                                ArrayList<Map<String, String>> cArray = new ArrayList<>();
                                                ArrayList<MemberBean> cl = g.getListMember();
                                                // Each member becomes a child row with the keys nn
                                                // and mt, which match the child key array passed to
                                                // the adapter.
                                                for (MemberBean c : cl) {
                                                    // add member into childmap
                                                    m = new HashMap<>();
                                                    m.put("nn", c.getMyName());
                                                    m.put("mt", TrackUtils.formatTimestamp(19, c.getMakeTime()));
                                                    cArray.add(m);
                                                }
                                                // Added once per group, even when the group has no
                                                // members, so the indexes stay aligned.
                                                fragment.childData.add(cArray);
                                            }
                                        }

                                        // A new adapter is built on each load. The key arrays bind
                                        // gnm, gmt and gno_pwd to the group layout's three text
                                        // views in that order, and nn and mt to the member
                                        // layout's views.
                                        fragment.listAdapter = new SimpleExpandableListAdapter(fragment.requireContext(),
                                                fragment.groupData,
                                                R.layout.group_item,
                                                new String[]{"gnm", "gmt", "gno_pwd"},
                                                new int[]{R.id.tv_grpname, R.id.tv_maketime, R.id.tv_grpno_pwd},
                                                fragment.childData,
                                                R.layout.group_item_member,
                                                new String[]{"nn", "mt"},
                                                new int[]{R.id.tv_memname, R.id.tv_mem_maketime});
                                        fragment.groupListView.setAdapter(fragment.listAdapter);
                                        TrackUtils.setIndicatorPosition(fragment.requireActivity(), fragment.groupListView);
                                        // expand the group if it is the only one on the list.
                                        if (fragment.groupData.size() == 1) {
                                            fragment.groupListView.expandGroup(0);
                                        }
                                    }
                                }

                            } else {
                                Log.e("MyTracks", "Error of download groups:" + rb.getMessage());
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        case 142 -> {
                            // Deleting a group relies on groupPosition, which the fragment set
                            // when the delete was requested.
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                // Any count of 0 or more is taken as deleted. The same index is
                                // removed from all three lists so they stay aligned. Example: with
                                // groupPosition 2, the third bean, the third row map and the third
                                // member list are all removed.
                                if (rb.getRecordsNumber() >= 0) {
                                    fragment.listGroup.remove(fragment.groupPosition);
                                    fragment.groupData.remove(fragment.groupPosition);
                                    fragment.childData.remove(fragment.groupPosition);
                                    // The data is updated even without a view. Only the adapter
                                    // refresh and the message need the view.
                                    if (fragment.isAdded() && fragment.getView() != null) {
                                        fragment.listAdapter.notifyDataSetChanged();
                                        fragment.showMessageRes(R.string.msg_group_deleted);
                                    }
                                } else {
                                    fragment.showMessageRes(R.string.msg_group_not_deleted);
                                }

                            } else {
                                Log.e("MyTracks", "Error of deleting a group:" + rb.getMessage());
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        case 144 -> {
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                if (rb.getRecordsNumber() > 0) {
                                    // removingSelf means this device left the group, so the whole
                                    // group entry is removed from all three lists. Otherwise only
                                    // the member at childPosition is removed, from both the bean's
                                    // member list and the group's child rows.
                                    if (fragment.removingSelf) {
                                        Log.d("MyTracks", "remove self----");
                                        fragment.listGroup.remove(fragment.groupPosition);
                                        fragment.groupData.remove(fragment.groupPosition);
                                        fragment.childData.remove(fragment.groupPosition);
                                    } else {
                                        fragment.listGroup.get(fragment.groupPosition).getListMember().remove(fragment.childPosition);
                                        fragment.childData.get(fragment.groupPosition).remove(fragment.childPosition);
                                    }

                                    // Nothing is removed unless the count is positive. A count of
                                    // 0 takes the not-deleted branch.
                                    if (fragment.isAdded() && fragment.getView() != null) {
                                        fragment.listAdapter.notifyDataSetChanged();
                                        fragment.showMessageRes(R.string.msg_member_deleted);
                                    }
                                } else {
                                    // 0
                                    fragment.showMessage(fragment.getString(R.string.msg_member_not_deleted));
                                }
                            } else {
                                Log.e("MyTracks", "Error of deleting member:" + rb.getMessage());
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        case 147 -> {
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                int i = rb.getRecordsNumber();
                                if (i >= 0) {
                                    // save time&count
                                    TrackUtils.setPrefLong(fragment.requireContext(), "pref_time_last_apply_groupcode", System.currentTimeMillis());
                                    // The counter is read again here rather than passed along, so
                                    // it reflects whatever value is stored when the reply arrives.
                                    int times = fragment.requireContext().getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_times_apply_groupcode", 0);
                                    TrackUtils.setPrefInt(fragment.requireContext(), "pref_times_apply_groupcode", times + 1);

                                    // The message carries the new group number. The formatted
                                    // latestTime becomes the password. Both are written to the
                                    // bean at groupPosition, and to that row's gno_pwd text.
                                    String nno = rb.getMessage();
                                    String pwd = TrackUtils.formatTimestamp(10, rb.getLatestTime());
                                    fragment.listGroup.get(fragment.groupPosition).setGroupNo(nno);
                                    fragment.listGroup.get(fragment.groupPosition).setPassword(pwd);
                                    fragment.groupData.get(fragment.groupPosition).put("gno_pwd", nno.isEmpty() ?
                                            fragment.getString(R.string.group_has_no_valid_code) : fragment.getString(R.string.ngno_pwd, nno, pwd));
                                    if (fragment.isAdded() && fragment.getView() != null) {
                                        fragment.listAdapter.notifyDataSetChanged();
                                        fragment.showMessage(fragment.getString(R.string.msg_neew_group_code_got, nno));
                                    }
                                } else {
                                    // A negative count is shown as a database error, and the
                                    // throttle preferences are left unchanged.
                                    fragment.showMessageRes(R.string.db_error);
                                }
                            } else {
                                Log.e("MyTracks", "Error of applying group code.");
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        case 143 -> {
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                int x = rb.getRecordsNumber();
                                // A positive count sets the name to null in both the bean at
                                // groupPosition and its row map's gnm entry, then refreshes the
                                // adapter if a view exists.
                                if (x > 0) {
                                    fragment.listGroup.get(fragment.groupPosition).setGroupName(null);
                                    fragment.groupData.get(fragment.groupPosition).put("gnm", null);
                                    if (fragment.isAdded() && fragment.getView() != null) {
                                        fragment.listAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    fragment.showMessage("Failed to edit group name.");
                                }
                            } else {
                                Log.e("MyTracks", "Error of editing group name:" + rb.getMessage());
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        case 145 -> {
                            rb = (ResponseBean) msg.obj;
                            if (rb.getErrorCode() == 0) {
                                int z = rb.getRecordsNumber();
                                // A positive count sets the member name to null in both the bean
                                // and the child row's nn entry at groupPosition and childPosition.
                                if (z > 0) {
                                    fragment.listGroup.get(fragment.groupPosition).getListMember().get(fragment.childPosition).setMyName(null);
                                    fragment.childData.get(fragment.groupPosition).get(fragment.childPosition).put("nn", null);
                                    if (fragment.isAdded() && fragment.getView() != null) {
                                        fragment.listAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    fragment.showMessage("Failed to edit the member.");
                                }
                            } else {
                                Log.e("MyTracks", "Error of editing member:" + rb.getMessage());
                                fragment.showMessage(rb.getMessage());
                            }
                        }
                        // The list page reports the shared 198 and 199 codes through
                        // showMessageRes instead of showNotice.
                        case 198 -> fragment.showMessageRes(R.string.error_server);
                        case 199 ->
                                fragment.showMessageRes(R.string.no_internet);
                        // Any other what code is only logged.
                        default -> {
                            Log.d("MyTracks", "Unhandled message: " + msg.what);
                        }
                    }
                }
            }
        }
    }
}
