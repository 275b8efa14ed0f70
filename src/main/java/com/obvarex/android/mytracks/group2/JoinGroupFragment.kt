/*
 * Lets the user join an existing group by code. It reads a group code and a nickname, rejects
 * empty fields, checks the code's length, letters and check letter locally, saves the nickname as
 * a setting and posts a JSON GroupBean asynchronously. onCreate gets the activity-scoped
 * AppViewModel and a ServerClient. onViewCreated creates a main-looper GroupMessageHandler, gives
 * it to the client and reads the device id before attaching the button listener, so onClick always
 * has them. onStop drops two message codes, and onDestroy clears the whole queue.
 */
package com.obvarex.android.mytracks.group2

import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.alibaba.fastjson.JSON
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.UploadResponseCallback
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.GroupBean
import app.core.AppViewModel
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class JoinGroupFragment : Fragment(), View.OnClickListener {
    lateinit var etGroupCode: TextInputEditText
    lateinit var nicknameInput: TextInputEditText
    /**
     * Hex device id read in onViewCreated and sent unchanged in the GroupBean.
     */
    var deviceAid: String? = null
    lateinit var apiClient: ServerClient
    /**
     * Shared with apiClient once created; emptied and nulled in onDestroy.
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

        viewModel = ViewModelProvider(requireActivity())[AppViewModel::class.java]

        // Gets the application context rather than the activity.
        apiClient = ServerClient(requireContext().applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("MyTracks", "JoinGroup:onCreateView---")

        return inflater.inflate(R.layout.frag_join_group, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Only these two codes go on stop; other queued messages stay until onDestroy.
        handler!!.removeMessages(199)
        handler!!.removeMessages(75)
    }

    override fun onResume() {
        super.onResume()
        Log.d("MyTracks", "JoinGroupFragment-----")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "JoinGroup : onViewCreated()---")

        handler = GroupMessageHandler(Looper.getMainLooper(), this)
        apiClient.handler = handler

        deviceAid = TrackUtils.getDeviceIdHex(requireContext())

        val groupCard = view.findViewById<MaterialCardView>(R.id.search_card)
        // The card outline takes whatever colour the window's status bar currently has.
        groupCard.strokeColor = requireActivity().window.statusBarColor

        view.findViewById<View>(R.id.button)
            .setOnClickListener(this)

        etGroupCode = view.findViewById(R.id.group_id)
        nicknameInput = view.findViewById(R.id.nick_name)

        val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val nickname = sp.getString("pref_nickname_by_aid", "")
        // The empty default means the field is prefilled only with a nickname saved earlier.
        if (!nickname!!.isEmpty()) {
            nicknameInput.setText(nickname)
        }
    }

    fun showNotice(text: Int) {
        val activity = activity ?: return
        // setDuration(2000) overrides LENGTH_INDEFINITE, so the bar shows for 2000 ms.
        Snackbar.make(activity.findViewById<View>(android.R.id.content),
            text, Snackbar.LENGTH_INDEFINITE).setDuration(2000).show()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button) {
            val groupId = etGroupCode.text!!.toString().trim()
            // Both values are only trimmed, then checked and sent as typed.
            val nickname = nicknameInput.text!!.toString().trim()

            if (groupId.isEmpty()) {
                showNotice(R.string.error_empty_fields)
                etGroupCode.isFocusable = true
                return
            }
            if (nickname.isEmpty()) {
                showNotice(R.string.error_empty_fields)
                nicknameInput.isFocusable = true
                return
            }

            // a group id is nine capital letters; the fifth is the sum of the other eight mod 26
            var ok = false
            // Any other length leaves ok false. Example: BAAABAAAA has eight other letters summing
            // to 1, so its fifth letter must be B and it passes; ZZZZSZZZZ sums to 8 × 25 = 200,
            // and 200 mod 26 = 18, so its fifth letter must be S.
            if (groupId.length == 9) {
                var sum = 0
                var lettersOnly = true
                for (i in 0..8) {
                    val c = groupId[i].code
                    // A lowercase letter, digit or any other character rejects the code. The
                    // partial sum left by the break never counts, because lettersOnly is then
                    // false.
                    if (c < 65 || c > 90) {
                        lettersOnly = false
                        break
                    }
                    // Position 4 holds the check letter, so it is left out of its own sum.
                    if (i != 4) {
                        sum += c - 65
                    }
                }
                sum %= 26
                if (lettersOnly && sum == groupId[4].code - 65) ok = true
            }
            if (!ok) {
                showNotice(R.string.invalid_group_id)
                // Format errors stop here, before the nickname is saved or any request is built.
                etGroupCode.isFocusable = true
                return
            }

            /* update nickname */
            TrackUtils.setSettingString(requireContext(), "pref_nickname_by_aid", nickname)

            // The nickname is saved just above, so it persists even when no request is sent
            // because the device is offline.
            if (TrackUtils.isNetworkAvailable(requireContext())) {
                // Unlike group building, the name slot stays empty and the code goes in the second
                // slot; the device id is in the fifth and both numbers are zero.
                val grp = GroupBean("", groupId, "", nickname, deviceAid, 0, 0)

                val bodyText = JSON.toJSONString(grp)
                val body = bodyText.toRequestBody(apiClient.jsonMediaType)

                val request: Request = Request.Builder()
                    .url("https://www.group-server.example/mt/jspp/uploadGroupJoining2.jsp")
                    .post(body)
                    .build()

                val client = ServerClient.client
                // enqueue returns at once; UploadResponseCallback gets apiClient and code 3 to
                // handle the reply off the main thread.
                client.newCall(request).enqueue(UploadResponseCallback(apiClient, 3))
            } else {
                showNotice(R.string.no_internet)
            }
        }
    }
}
