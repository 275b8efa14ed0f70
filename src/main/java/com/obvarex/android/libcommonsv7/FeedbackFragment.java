/*
 * Builds a feedback form screen and sends its contents to a feedback server. onCreateView inflates
 * the layout and wires three listeners: the submit button, a checkbox that shows or hides two hint
 * views, and a focus listener that offers a Google account picker when the contact field is empty.
 * On submit, the fields go through TrackUtils.sanitizeForExport, and empty feedback is rejected.
 * Otherwise a GET URL is built and enqueued asynchronously on the shared client, with a
 * FeedbackCallback holding this fragment. The account picker uses request code 11, and
 * onActivityResult copies the chosen account into the contact field.
 */
package com.obvarex.android.libcommonsv7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.shared.core.common.FeedbackCallback;
import com.obvarex.android.mytracks.ServerClient;
import com.obvarex.android.mytracks.TrackUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FeedbackFragment extends Fragment {

    /**
     * rootView, activity and imm are assigned in onCreateView and read later by the listeners
     * created there.
     */
    public View rootView;
    public Activity activity;
    public InputMethodManager imm;

    // the app's client: its setting points the feedback host at the server replacement
    public static final OkHttpClient httpClient = ServerClient.client;

    /**
     * ACTION_SEND intent of type text/plain, created at the end of onCreateView; its text extra is
     * filled only on submit when the share box is checked.
     */
    public Intent shareIntent;
    public EditText contactEdit;
    public EditText nameEdit;
    public EditText feedbackEdit;
    public Button submitButton;
    public CheckBox shareCheckBox;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 matches the request code passed with the account-chooser intent in the contact focus
        // listener; on RESULT_OK the chosen account name, the "authAccount" extra, replaces the
        // contact text.
        if(requestCode == 11){
            if(resultCode == Activity.RESULT_OK){
                String loginAccount = data.getStringExtra("authAccount");
                contactEdit.setText(loginAccount);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.activity_feedback, container, false);

        activity = getActivity();
        imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        nameEdit = rootView.findViewById(R.id.yourname_text_edit);
        contactEdit = rootView.findViewById(R.id.contact_text_edit);
        feedbackEdit = rootView.findViewById(R.id.feedback_text_edit);
        submitButton = rootView.findViewById(R.id.submit_button);
        CheckBox showCheckBox = rootView.findViewById(R.id.show_checkbox);
        shareCheckBox = rootView.findViewById(R.id.share_checkbox);
        // The share checkbox and the two hint views start hidden; the hint views come back only
        // through the show checkbox listener below.
        shareCheckBox.setVisibility(View.GONE);
        rootView.findViewById(R.id.name_msg).setVisibility(View.GONE);
        rootView.findViewById(R.id.name_tip2).setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = TrackUtils.sanitizeForExport(nameEdit.getText().toString());
                String contact = TrackUtils.sanitizeForExport(contactEdit.getText().toString());
                String feedback = TrackUtils.sanitizeForExport(feedbackEdit.getText().toString());
                // Only the sanitized feedback text is required; name and contact may be empty and
                // are still sent as empty parameters.
                if("".equals(feedback)){
                    Toast.makeText(activity, R.string.feedback_setTip, Toast.LENGTH_SHORT).show();
                    feedbackEdit.requestFocus();
                }
                else{
                    // The button is disabled before sending so repeated taps do not enqueue
                    // duplicate requests; nothing in this listener enables it again.
                    submitButton.setEnabled(false);
                    View v1 = activity.getCurrentFocus();
                    if (v1 != null) {
                        imm.hideSoftInputFromWindow(v1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    StringBuilder query = new StringBuilder(1000);
                    query.append("https://feedback.example/z3/jsp2/androidFeedback.jsp");
                    query.append("?ap=");
                    query.append(getString(R.string.feedback_query_apName));
                    query.append("&v=");
                    query.append(getString(R.string.feedback_query_apVersion));
                    String s = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    query.append("&im=");
                    // Pads the id with zeros and keeps 16 characters, e.g. "abc123" becomes
                    // "ABC1230000000000", and a null id becomes "NULL000000000000" through string
                    // concatenation.
                    query.append(((s + "0000000000000000").substring(0, 16)).toUpperCase(Locale.US));
                    query.append("&fp=");
                    query.append(Build.FINGERPRINT);
                    // URLEncoder.encode with a named charset declares
                    // UnsupportedEncodingException; when it is thrown only the log entry is
                    // written, and the share step below still runs.
                    try {
                        query.append("&nm=");
                        query.append(URLEncoder.encode(name, "UTF-8"));
                        query.append("&p=");
                        query.append(URLEncoder.encode(contact, "UTF-8"));
                        query.append("&fb=");
                        query.append(URLEncoder.encode(feedback, "UTF-8"));
                        Log.d("libExampleCommonsv7", query.toString());
                        //请求网络
                        Request.Builder builder = new Request.Builder();
                        builder.url(query.toString());
                        final Request request = builder.build();
                        Call call = httpClient.newCall(request);
                        // enqueue returns at once; the callback is invoked later on the client's
                        // worker thread, not on the UI thread.
                        call.enqueue(new FeedbackCallback(FeedbackFragment.this));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("libExampleCommonsv7", "UnsupportedEncodingException", e);
                    }
                    // Shares the feedback prefixed with the app name in brackets, e.g.
                    // "[AppName]text", through a chooser titled with the share-feedback string.
                    if(shareCheckBox.isChecked()){
                        String title = activity.getString(R.string.dialog_title_menu_shareFeedback);
                        feedback = "[" + activity.getString(R.string.app_name) + "]" + feedback;
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedback);
                        startActivity(Intent.createChooser(shareIntent, title));
                    }
                }
            }
        });
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows both hint views and unchecked hides them, matching the hidden
                // state set above.
                int visibility = View.GONE;
                if(isChecked) {
                    visibility = View.VISIBLE;
                }
                rootView.findViewById(R.id.name_msg).setVisibility(visibility);
                rootView.findViewById(R.id.name_tip2).setVisibility(visibility);
            }
        });
        //try default gmail account
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus while empty, so text already
                // typed or chosen is never replaced by a new prompt.
                if(hasFocus){
                    EditText et = (EditText)v;
                    if(et.getText().toString().length() == 0){
                        try{
                            // Restricts the chooser to accounts of type "com.google"; if no
                            // activity can handle the intent, the exception is logged and the
                            // field stays empty.
                            Intent intent = android.accounts.AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                            startActivityForResult(intent, 11);
                        }
                        catch(ActivityNotFoundException e){
                            Log.d("libExampleCommonsv7", "ActivityNotFoundException", e);
                        }
                    }
                }
            }
        });

        // Created last, but before any click can happen, since the listeners above only fire once
        // the returned view is shown.
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        return rootView;
    }
}
