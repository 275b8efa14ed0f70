/*
 * Handles long presses on lists. Kind 0 forwards the press to RoutePhotoActivity2's photo handler.
 * Any other kind works on GroupListFragment's expandable list: a group row opens a group menu, and
 * a member row opens a member menu under the ownership rules below. The group position, the child
 * position and the removingSelf flag are written into the fragment before any menu is shown.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MemberBean;
import com.obvarex.android.mytracks.group2.GroupListFragment;
import com.obvarex.android.mytracks.group2.MemberMenuClickListener;
import com.obvarex.android.mytracks.group2.GroupMenuClickListener;

import java.util.ArrayList;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final Object target;

    public ItemLongClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long j) {
        switch (this.kind) {
            case 0:
                return ((RoutePhotoActivity2) this.target).onSmallPhotoLongClick(adapterView, view, i, j);
            default:
                boolean z = true;
                final GroupListFragment groupListFragment = (GroupListFragment) this.target;
                // Type 1 is a child (member) row, type 0 a group row.
                if (ExpandableListView.getPackedPositionType(j) == 1) {
                    final ExpandableListView expandableListView = (ExpandableListView) adapterView;
                    // The flat row index i is turned into a packed expandable position so that the
                    // group and child indices can be read out of it.
                    final long expandableListPosition = expandableListView.getExpandableListPosition(i);
                    groupListFragment.groupPosition = ExpandableListView.getPackedPositionGroup(expandableListPosition);
                    groupListFragment.childPosition = ExpandableListView.getPackedPositionChild(expandableListPosition);
                    // The indices are checked against groupData and childData, while the beans are
                    // read from listGroup and its member lists. This relies on those lists having
                    // matching sizes. If the check fails, nothing happens and true is still
                    // returned.
                    if (groupListFragment.groupPosition < groupListFragment.groupData.size() && groupListFragment.childPosition < groupListFragment.childData.get(groupListFragment.groupPosition).size()) {
                        final GroupBean groupBean = groupListFragment.listGroup.get(groupListFragment.groupPosition);
                        final MemberBean memberBean = groupBean.getListMember().get(groupListFragment.childPosition);
                        // equals is true when this device owns the group, and equals2 is true when
                        // the pressed member is this device. removingSelf keeps equals2 for later
                        // use.
                        final boolean equals = groupBean.getAid().equals(groupListFragment.deviceAid);
                        final boolean equals2 = memberBean.getAid().equals(groupListFragment.deviceAid);
                        groupListFragment.removingSelf = equals2;
                        // The member menu opens only when exactly one of the two checks is true.
                        // For example, owner A on device A pressing member B gives true and false,
                        // so the menu opens. An owner pressing their own row, or a non-owner
                        // pressing another member, gets a message instead.
                        if (equals && equals2) {
                            groupListFragment.showMessageRes(2131952332);
                        } else if (!equals && !equals2) {
                            groupListFragment.showMessageRes(2131952545);
                        } else {
                            final PopupMenu popupMenu2 = new PopupMenu(groupListFragment.requireContext(), view);
                            popupMenu2.inflate(2131623946);
                            popupMenu2.setOnMenuItemClickListener(new MemberMenuClickListener(groupListFragment, memberBean, groupBean));
                            popupMenu2.show();
                        }
                    }
                } else if (ExpandableListView.getPackedPositionType(j) == 0) {
                    groupListFragment.groupPosition = ExpandableListView.getPackedPositionGroup(((ExpandableListView) adapterView).getExpandableListPosition(i));
                    final GroupBean groupBean2 = groupListFragment.listGroup.get(groupListFragment.groupPosition);
                    final PopupMenu popupMenu3 = new PopupMenu(groupListFragment.requireContext(), view);
                    popupMenu3.inflate(2131623941);
                    // The group menu listener is told whether this device owns the pressed group.
                    popupMenu3.setOnMenuItemClickListener(new GroupMenuClickListener(groupListFragment, groupBean2.getAid().equals(groupListFragment.deviceAid), groupBean2));
                    popupMenu3.show();
                } else {
                    // For any other position type the press is reported as not handled.
                    z = false;
                }
                return z;
        }
    }

}
