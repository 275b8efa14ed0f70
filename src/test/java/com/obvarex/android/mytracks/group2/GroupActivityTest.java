/*
 * Exercises the group screens end to end against the server replacement from ServerJobSupport.
 * Setup opens GroupActivity from the main menu and records this device's id, which the tests pass
 * as aid when asking the server. Helpers do four jobs: switch the view pager to a page and fetch
 * its fragment, fill and submit the build and join forms, drive the long-press popup menu on the
 * group list, and confirm the latest alert dialog. Each test checks what the activity lists and
 * shows, and also what serverGroups reports for a given device id.
 */
package com.obvarex.android.mytracks.group2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.ServerJobSupport;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Groups (create, join, list, delete, members, new code, invite), from the main menu, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest extends ServerJobSupport {
    /**
     * Base address of the group endpoints; each request appends a page name to it.
     */
    private static final String GROUP_SERVER = "https://www.group-server.example/mt/jspp/";
    private GroupActivity activity;
    private String aid;

    @Before
    public void openGroups() {
        MainActivity5 main = startApp();
        shadowOf(main).clickMenuItem(R.id.menuGroup);
        // The intent the menu click launched is reused to build GroupActivity, so the activity
        // sees exactly what the menu sent.
        Intent intent = started(main, GroupActivity.class);
        activity = Robolectric.buildActivity(GroupActivity.class, intent).setup().visible().get();
        aid = TrackUtils.getDeviceIdHex(activity);
    }

    /**
     * Unchecked cast: the caller's variable type picks the fragment class, so page(0) must go into
     * a BuildGroupFragment, page(1) into a JoinGroupFragment and page(2) into a GroupListFragment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position) {
        activity.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the tag "f" followed by the position; the looper is idled first
        // so the page switch has taken effect.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private void waitForText(int res, Object... args) {
        waitForText(activity, res, args);
    }

    private JSONArray serverGroups(String who) throws Exception {
        JSONObject answer = ask(GROUP_SERVER + "downloadGroups2.jsp", "{\"aid\":\"" + who + "\"}");
        // An rno of 0 is read as no groups and gives an empty array; otherwise msg holds the
        // groups as a JSON array string.
        return answer.getIntValue("rno") == 0 ? new JSONArray() : JSONArray.parseArray(answer.getString("msg"));
    }

    private void build(String name) {
        BuildGroupFragment build = page(0);
        build.etGroupName.setText(name);
        build.nicknameInput.setText("Ann");
        build.requireView().findViewById(R.id.button).performClick();
    }

    private void join(String code) {
        JoinGroupFragment join = page(1);
        join.etGroupCode.setText(code);
        join.nicknameInput.setText("Ann");
        join.requireView().findViewById(R.id.button).performClick();
    }

    private void longPress(GroupListFragment list, int flatPosition, int menuItem) {
        ExpandableListView view = list.groupListView;
        // Calls the list's long-click listener directly with a flat position, as a long press on
        // that row would, then picks the item from the popup menu it opened. Flat positions count
        // group rows and, once a group is expanded, its member rows.
        view.getOnItemLongClickListener().onItemLongClick(view, view, flatPosition, view.getItemIdAtPosition(flatPosition));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    private static void confirm() {
        // Idling first lets the dialog appear before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupIsBuiltListedInvitedToAndDeleted() throws Exception {
        // A successful build moves the pager to the list page, index 2, once listGroup has been
        // filled.
        build("Hikers");
        waitFor(() -> activity.listGroup != null);
        assertEquals(2, activity.viewPager.getCurrentItem());
        GroupListFragment list = page(2);
        // The adapter's group entry is expected to be a map with gnm holding the group name;
        // anything else yields null and fails the check.
        assertEquals("Hikers", list.listAdapter.getGroup(0) instanceof java.util.Map
                ? ((java.util.Map<?, ?>) list.listAdapter.getGroup(0)).get("gnm") : null);
        assertTrue(shows(list.requireView(), "Hikers"));
        JSONObject onServer = serverGroups(aid).getJSONObject(0);
        assertEquals("Hikers", onServer.getString("gnm"));
        assertEquals("Ann", onServer.getString("mnm"));

        // A second group of the same name is refused as a duplicate, and an empty name as empty
        // fields.
        build("Hikers");
        waitForText(R.string.duplicate_group_id);
        build("");
        waitForText(R.string.error_empty_fields);

        String code = activity.listGroup.get(0).getGroupNo();
        // The invite goes out through a chooser, so the share intent sits inside it under
        // EXTRA_INTENT, and its text must carry the current code.
        longPress(list, 0, R.id.item_invite);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Asking for a new code: the wait ends once the first group's code differs from the old
        // one, and the server must then report the same new code under gno.
        longPress(list, 0, R.id.item_applycode);
        waitFor(() -> !code.equals(activity.listGroup.get(0).getGroupNo()));
        String newCode = activity.listGroup.get(0).getGroupNo();
        waitForText(R.string.msg_neew_group_code_got, newCode);
        assertEquals(newCode, serverGroups(aid).getJSONObject(0).getString("gno"));

        longPress(list, 0, R.id.item_delete);
        confirm();
        waitForText(R.string.msg_group_deleted);
        assertTrue(activity.listGroup.isEmpty());
        assertTrue(serverGroups(aid).isEmpty());
    }

    @Test
    public void groupOfAnotherIsJoinedByCodeAndLeft() throws Exception {
        // A different device id, OTHER, builds a group straight on the server, so this device can
        // only reach it by its code.
        ask(GROUP_SERVER + "uploadGroupBuilding2.jsp", "{\"gnm\":\"Cyclists\",\"mnm\":\"Bo\",\"aid\":\"OTHER\"}");
        String code = serverGroups("OTHER").getJSONObject(0).getString("gno");

        join("AAAABAAAA");
        waitForText(R.string.invalid_group_id);
        // Shifts the first and fifth letters one step forward, wrapping Z to A, so the code keeps
        // its shape but names no group. For example, "ABCDE..." becomes "BBCDF...".
        char[] unknown = code.toCharArray();
        unknown[0] = (char) ('A' + (unknown[0] - 'A' + 1) % 26);
        unknown[4] = (char) ('A' + (unknown[4] - 'A' + 1) % 26);
        join(new String(unknown));
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Joining Group Error:No group has this code."));

        join(code);
        waitFor(() -> activity.listGroup != null);
        assertEquals(2, activity.viewPager.getCurrentItem());
        // After joining, the server lists two members: the group's builder and this device.
        assertEquals(2, serverGroups("OTHER").getJSONObject(0).getJSONArray("lmb").size());

        GroupListFragment list = page(2);
        // Deleting a group that still has other members is refused with a message, so leaving goes
        // through deleting this device's member row instead.
        longPress(list, 0, R.id.item_delete);
        waitForText(R.string.msg_delete_group_not_empty);
        list.groupListView.expandGroup(0);
        // Expanded, the list shows the group at flat position 0 and its members at 1 and 2.
        // Position 2 must be this device's row, since afterwards this device has no groups and the
        // server keeps one member.
        longPress(list, 2, R.id.item_delete_member);
        confirm();
        waitForText(R.string.msg_member_deleted);
        assertTrue(activity.listGroup.isEmpty());
        assertTrue(serverGroups(aid).isEmpty());
        assertEquals(1, serverGroups("OTHER").getJSONObject(0).getJSONArray("lmb").size());
    }

    @Test
    public void deletingAGroupThatGainedMembersIsRefusedByTheServer() throws Exception {
        build("Walkers");
        waitFor(() -> activity.listGroup != null);
        String code = activity.listGroup.get(0).getGroupNo();
        // Another device id joins on the server directly, after the app built the group; the app's
        // delete is then refused by the server and the group stays.
        ask(GROUP_SERVER + "uploadGroupJoining2.jsp", "{\"gno\":\"" + code + "\",\"mnm\":\"Bo\",\"aid\":\"OTHER2\"}");

        longPress(page(2), 0, R.id.item_delete);
        confirm();
        waitForText(R.string.msg_group_not_deleted);
        assertEquals(1, serverGroups(aid).size());
    }

    @Test
    public void newCodesAreRateLimited() {
        build("Runners");
        waitFor(() -> activity.listGroup != null);
        GroupListFragment list = page(2);
        // The rate-limit counter and last-request time are read from this preferences file;
        // setting them directly hits the limits without many real requests.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("com.obvarex.android.mytracks.prefs",
                Context.MODE_PRIVATE);
        // Six requests with the last one 1800000 ms (thirty minutes) ago is already too often, and
        // the message reports the count 6.
        prefs.edit().putInt("pref_times_apply_groupcode", 6)
                .putLong("pref_time_last_apply_groupcode", System.currentTimeMillis() - 1800000L).apply();
        longPress(list, 0, R.id.item_applycode);
        waitForText(R.string.msg_apply_groupcode_too_often, 6);

        // Twenty-one requests with the last one 7200000 ms (two hours) ago is still refused,
        // reporting 21, and the activity stays open.
        prefs.edit().putInt("pref_times_apply_groupcode", 21)
                .putLong("pref_time_last_apply_groupcode", System.currentTimeMillis() - 7200000L).apply();
        longPress(list, 0, R.id.item_applycode);
        waitForText(R.string.msg_apply_groupcode_too_often, 21);
        assertFalse(activity.isFinishing());
    }
}
