/*
 * Lets the user create a group from a name and a nickname. Both are trimmed and sanitized, checked
 * for being empty and for a name clash with the host activity's group list, and then the nickname
 * is saved as a setting and a JSON GroupBean is posted asynchronously. onCreate gets the
 * activity-scoped AppViewModel and a ServerClient. onViewCreated reads the device id, creates a
 * main-looper GroupMessageHandler and gives it to the client, and only then attaches the button
 * listener, so onClick always has these ready. Handler messages are partly dropped in onStop and
 * fully cleared in onDestroy.
 */
package com.obvarex.android.mytracks.group2

import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.alibaba.fastjson.JSON
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.obvarex.android.mytracks.GroupApiCallback
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.GroupBean
import app.core.AppViewModel
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BuildGroupFragment : Fragment(), View.OnClickListener {
    lateinit var etGroupName: TextInputEditText
    lateinit var nicknameInput: TextInputEditText
    /**
     * Hex device id read in onViewCreated and sent unchanged in the GroupBean; it is set before
     * the button listener is attached.
     */
    var deviceAid: String? = null
    lateinit var apiClient: ServerClient
    /**
     * Built on the main looper with this fragment and shared with apiClient. It is emptied and
     * nulled in onDestroy.
     */
    var handler: GroupMessageHandler? = null
    lateinit var viewModel: AppViewModel
    /**
     * requireActivity throws when the fragment is detached, and the cast throws if the host is not
     * a GroupActivity.
     */
    val hostActivity: GroupActivity
        get() = requireActivity() as GroupActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("MyTracks", "BuildGroup:onCreate---")

        // Scoped to the activity, so every fragment of that activity asking this way gets the same
        // AppViewModel instance.
        viewModel = ViewModelProvider(requireActivity())[AppViewModel::class.java]

        // Gets the application context rather than the activity.
        apiClient = ServerClient(requireContext().applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("MyTracks", "BuildGroup:onCreateView---")

        return inflater.inflate(R.layout.frag_build_group, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token matches everything, so all pending callbacks and messages go before the
        // reference is dropped.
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
        // Only these two message codes are dropped on stop; any other queued message stays until
        // onDestroy.
        handler!!.removeMessages(199)
        handler!!.removeMessages(74)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        deviceAid = TrackUtils.getDeviceIdHex(requireContext())
        handler = GroupMessageHandler(Looper.getMainLooper(), this)
        // Set before the click listener exists, so the apiClient handed to the response callback
        // already carries this handler.
        apiClient.handler = handler

        // Keeps the keyboard hidden when the screen opens, even though it has text fields.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val groupCard = view.findViewById<MaterialCardView>(R.id.search_card)
        groupCard.strokeColor = requireActivity().window.statusBarColor

        view.findViewById<View>(R.id.button)
            .setOnClickListener(this)

        etGroupName = view.findViewById(R.id.group_name)
        nicknameInput = view.findViewById(R.id.nick_name)

        val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val nickname = sp.getString("pref_nickname_by_aid", "")
        // getString falls back to its empty default when nothing was saved, so the field is
        // prefilled only with a nickname stored earlier.
        if (!nickname!!.isEmpty()) {
            nicknameInput.setText(nickname)
        }
    }

    fun showNotice(text: Int) {
        val activity = activity ?: return
        // Anchored on the activity's content root, so it shows over whichever fragment is visible;
        // it does nothing once the fragment is detached.
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_SHORT).show()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button) {
            val name = etGroupName.text!!.toString().trim()
            // The checks below run on the sanitized values, so a name that sanitizes down to
            // nothing is rejected as empty.
            val groupName = TrackUtils.sanitizeForExport(name)
            val inputNickname = nicknameInput.text!!.toString().trim()
            val nickname = TrackUtils.sanitizeForExport(inputNickname)

            if (groupName.isEmpty()) {
                showNotice(R.string.error_empty_fields)
                etGroupName.isFocusable = true
                return
            }
            if (nickname.isEmpty()) {
                showNotice(R.string.error_empty_fields)
                nicknameInput.isFocusable = true
                return
            }

            // Exact, case-sensitive comparison of the sanitized name with each group the host
            // holds; it is skipped when there is no host or its list is null.
            val activity = activity as GroupActivity?
            if (activity != null) {
                val list = activity.listGroup
                if (list != null) {
                    for (group in list) {
                        if (groupName == group.getGroupName()) {
                            showNotice(R.string.duplicate_group_id)
                            return
                        }
                    }
                }
            }

            /* update nickname */
            TrackUtils.setSettingString(requireContext(), "pref_nickname_by_aid", nickname)

            // The nickname was already saved above, so it persists even when no request is sent
            // because the device is offline.
            if (TrackUtils.isNetworkAvailable(requireContext())) {
                // The group name goes in the first slot and the device id in the fifth; the other
                // text slots are empty and both numbers are zero.
                val grp = GroupBean(groupName, "", "", nickname, deviceAid, 0, 0)
                val bodyText = JSON.toJSONString(grp)
                val body = bodyText.toRequestBody(apiClient.jsonMediaType)

                val request: Request = Request.Builder()
                    .url("https://www.group-server.example/mt/jspp/uploadGroupBuilding2.jsp")
                    .post(body)
                    .build()

                val client = ServerClient.client
                // enqueue returns at once and runs the call off the main thread; GroupApiCallback
                // receives apiClient to handle the reply.
                client.newCall(request).enqueue(GroupApiCallback(apiClient, 2))
            } else {
                showNotice(R.string.no_internet)
            }
        }
    }
}
