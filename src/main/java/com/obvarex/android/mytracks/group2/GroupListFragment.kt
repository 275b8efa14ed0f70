/*
 * Shows this device's groups in an expandable list and loads them from the server. onCreate gets
 * the activity-scoped AppViewModel and a ServerClient. onViewCreated binds the views, installs a
 * main-looper GroupMessageHandler on the client, attaches child-click and long-click listeners,
 * calls loadGroups and then observes the view model's data. The @JvmField fields hold the list
 * rows, adapter, positions and a flag as public fields that the listener and observer objects
 * built with this fragment can reach. Pending handler messages are cleared only in onDestroy.
 */
package com.obvarex.android.mytracks.group2

import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.SimpleExpandableListAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.obvarex.android.mytracks.ChildClickListener
import com.obvarex.android.mytracks.ItemLongClickListener
import com.obvarex.android.mytracks.LiveDataObserver
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.GroupBean
import com.obvarex.android.mytracks.bean.MemberBean
import app.core.AppViewModel
import java.util.ArrayList

class GroupListFragment : Fragment() {
    lateinit var groupCard: MaterialCardView
    lateinit var groupListView: ExpandableListView
    lateinit var groupListHeader: View
    /**
     * Rows in the format SimpleExpandableListAdapter takes: one string map per group row, and in
     * childData one list of maps per group, so childData[i] holds the children of group i and both
     * lists must stay index-aligned.
     */
    @JvmField var groupData: ArrayList<MutableMap<String, String?>>? = null
    @JvmField var childData: ArrayList<ArrayList<MutableMap<String, String?>>>? = null

    @JvmField var listAdapter: SimpleExpandableListAdapter? = null
    @JvmField var groupPosition = 0
    @JvmField var childPosition = 0
    @JvmField var deviceAid: String? = null
    @JvmField var removingSelf = false

    /**
     * Nullable and null until assigned; nothing in this class fills it.
     */
    @JvmField var listGroup: MutableList<GroupBean>? = null
    lateinit var apiClient: ServerClient
    @JvmField var handler: GroupMessageHandler? = null
    lateinit var viewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks", "GroupList:onCreate---")

        viewModel = ViewModelProvider(requireActivity())[AppViewModel::class.java]

        apiClient = ServerClient(requireContext().applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("MyTracks", "GroupList:onCreateView---")

        return inflater.inflate(R.layout.frag_group, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the whole queue with a null token before dropping the handler; onStop here
        // removes nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        android.util.Log.d("MyTracks", "GroupList: onViewCreated()---")

        handler = GroupMessageHandler(Looper.getMainLooper(), this)
        // Installed before loadGroups runs, so the request below goes out through a client that
        // already has this handler.
        apiClient.handler = handler

        groupCard = view.findViewById(R.id.search_card)
        groupListView = view.findViewById(R.id.memberListView)
        groupListHeader = view.findViewById(R.id.txt_group_title)
        val statusBarColor = requireActivity().window.statusBarColor
        groupCard.strokeColor = statusBarColor
        groupListView.setOnChildClickListener(ChildClickListener(1))

        groupListView.setOnItemLongClickListener(ItemLongClickListener(this@GroupListFragment, 1))
        // Read before loadGroups, because the member request carries this id.
        deviceAid = TrackUtils.getDeviceIdHex(requireContext())

        // The request goes out before the observer is registered below.
        loadGroups()

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // fresh one is added on the next onViewCreated, instead of piling up.
        viewModel.data.observe(viewLifecycleOwner, LiveDataObserver(this@GroupListFragment, 1))
    }

    fun loadGroups() {
        // Returns without a message when detached, since both the network check and the snackbar
        // need a context.
        val context = context ?: return

        if (TrackUtils.isNetworkAvailable(context)) {
            // Only the device id is filled in. The call's result is not used here, so any reply
            // arrives later rather than from this call.
            val member = MemberBean(deviceAid, "", 0)
            apiClient.sendMemberRequest("https://www.group-server.example/mt/jspp/downloadGroups2.jsp", member,
                141
            )
        } else {
            Log.d("MyTracks", "No Internet connection!")
            showMessageRes(R.string.no_network)
        }
    }

    fun showMessage(text: String) {
        val activity = activity ?: return
        // setDuration(2000) overrides LENGTH_INDEFINITE, so the bar shows for 2000 ms; nothing is
        // shown once detached.
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_INDEFINITE).setDuration(2000).show()
    }

    /**
     * Same as showMessage, but takes a string resource id.
     */
    fun showMessageRes(text: Int) {
        val activity = activity ?: return
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_INDEFINITE).setDuration(2000).show()
    }
}
