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
import com.obvarex.android.mytracks.bean.MemberBean
import app.core.AppViewModel
import java.util.ArrayList

class GroupListFragment : Fragment() {
    lateinit var groupCard: MaterialCardView
    lateinit var groupListView: ExpandableListView
    var groups: ArrayList<*>? = null
    var children: ArrayList<*>? = null

    var listAdapter: SimpleExpandableListAdapter? = null
    var groupPosition = 0
    var childPosition = 0
    var deviceAid: String? = null
    var loading = false

    var memberList: List<*>? = null
    lateinit var apiClient: ServerClient
    var handler: GroupMessageHandler? = null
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
        apiClient.handler = handler

        groupCard = view.findViewById(R.id.search_card)
        groupListView = view.findViewById(R.id.memberListView)
        val statusBarColor = requireActivity().window.statusBarColor
        groupCard.strokeColor = statusBarColor
        groupListView.setOnChildClickListener(ChildClickListener(1))

        groupListView.setOnItemLongClickListener(ItemLongClickListener(this@GroupListFragment, 1))
        deviceAid = TrackUtils.getDeviceIdHex(requireContext())

        loadGroups()

        viewModel.data.observe(viewLifecycleOwner, LiveDataObserver(this@GroupListFragment, 1))
    }

    fun loadGroups() {
        val context = context ?: return

        if (TrackUtils.isNetworkAvailable(context)) {
            val member = MemberBean(deviceAid, "", 0)
            val client = ServerClient.client
            apiClient.sendMemberRequest("https://www.group-server.example/mt/jspp/downloadGroups2.jsp", member,
                141
            )
        } else {
            Log.d("MyTracks", "No Internet connection!")
            showSnackbar(R.string.no_network)
        }
    }

    fun showSnackbarText(text: String) {
        val activity = activity ?: return
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_INDEFINITE).setDuration(2000).show()
    }

    fun showSnackbar(text: Int) {
        val activity = activity ?: return
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_INDEFINITE).setDuration(2000).show()
    }
}
