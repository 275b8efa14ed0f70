/*
 * Handles the popup menu for one member row. The delete item opens a confirmation dialog titled
 * with the member's name, and its confirm button is given ConfirmClickListener2 with the fragment,
 * the group, the member and the value 1.
 */
package com.obvarex.android.mytracks.group2;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.ConfirmClickListener2;
import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.MemberBean;

public final class MemberMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final GroupListFragment fragment;
    public final MemberBean member;
    public final GroupBean group;

    public MemberMenuClickListener(GroupListFragment fragment, MemberBean member, GroupBean group) {
        this.fragment = fragment;
        this.member = member;
        this.group = group;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the delete-member item is acted on. The dialog's cancel button gets
        // DialogButtonListener(3).
        if (id == R.id.item_delete_member) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setTitle(member.getMyName())
                    .setMessage(R.string.msg_confirm_to_delete_a_member)
                    .setPositiveButton(R.string.action_confirm, new ConfirmClickListener2(fragment, group, member, 1));
            builder.setNegativeButton(R.string.action_cancel, new DialogButtonListener(3));
            builder.create().show();
        }
        // Every item reports the click as consumed, including items that are not handled here.
        return true;
    }

}
