/*
 * Robolectric tests of the feedback form against a local AppServer. Before each test a server
 * starts, ServerClient is pointed at its url through a system property, and the form is added to a
 * bare FragmentActivity. send clicks submit and pumps the main looper until a toast appears. One
 * test covers the optional name field, picking an account for the contact field and a successful
 * send; the other covers empty feedback and a stopped server.
 */
package com.obvarex.android.libcommonsv7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.obvarex.android.mytracks.ServerClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** The feedback form: no screen of the current app hosts it, so a plain activity of the test does. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private AppServer server;
    private FragmentActivity host;
    private FeedbackFragment form;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        // The property is cleared in tearDown so the test server's url doesn't carry over to other
        // tests.
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        form = new FeedbackFragment();
        // commitNow attaches the form synchronously, so its views exist as soon as setUp returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    private String send() throws InterruptedException {
        // Cleared first so an earlier toast isn't mistaken for the result of this send.
        ShadowToast.reset();
        form.submitButton.performClick();
        // Polls for up to 10 s, idling the main looper each time so results posted back to the
        // main thread can run and show their toast.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackWithTheChosenAccountReachesTheServer() throws Exception {
        // The name field stays hidden until the show checkbox is ticked.
        assertEquals(View.GONE, form.rootView.findViewById(R.id.name_msg).getVisibility());
        form.rootView.findViewById(R.id.show_checkbox).performClick();
        assertEquals(View.VISIBLE, form.rootView.findViewById(R.id.name_msg).getVisibility());
        form.nameEdit.setText("Ann");

        // an empty contact field offers the device's Google accounts
        form.contactEdit.requestFocus();
        // Focusing the empty field starts an account chooser for a result; the test answers it the
        // way the chooser would.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        String[] types = chooser.intent.getStringArrayExtra("allowableAccountTypes");
        assertEquals("com.google", types[0]);
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", form.contactEdit.getText().toString());

        form.feedbackEdit.setText("Please add \"night\" maps");
        // A successful send clears the feedback text and leaves the button enabled.
        assertEquals(host.getString(R.string.feedback_sent), send());
        assertEquals("", form.feedbackEdit.getText().toString());
        assertTrue(form.submitButton.isEnabled());
    }

    @Test
    public void emptyFeedbackIsRefusedAndAnUnreachableServerFreesTheForm() throws Exception {
        // Nothing has been typed yet, so the send must be refused with the feedback_setTip toast
        // and the button stay usable.
        assertEquals(host.getString(R.string.feedback_setTip), send());
        assertTrue(form.submitButton.isEnabled());

        // With the server stopped the next send fails; the form must keep the typed text and
        // enable the button again.
        server.stop();
        ((EditText) form.rootView.findViewById(R.id.feedback_text_edit)).setText("Lost?");
        assertEquals(host.getString(R.string.feedback_not_sent), send());
        assertTrue(form.submitButton.isEnabled());
        assertEquals("Lost?", form.feedbackEdit.getText().toString());
        assertFalse(form.shareCheckBox.isChecked());
    }
}
