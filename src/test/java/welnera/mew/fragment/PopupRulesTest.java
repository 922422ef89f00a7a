/*
 * Checks PopupCallInComingGa's static instance and its back-press rule under Robolectric.
 * getInstance must return a popup even before any call came in, and newInstance must make the
 * popup that getInstance returns afterwards. Once the popup is shown in a bare FragmentActivity,
 * pressing back must remove it and send DECLINE to its listener.
 */
package welnera.mew.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welnera.mew.model.Account;

/** The rules the incoming-call popup's callers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {

    @Test
    public void incomingCallInstanceAndBackDeclines() {
        // Callers ask getInstance().isAdded() before any call came in.
        assertNotNull(PopupCallInComingGa.getInstance());

        Account caller = new Account();
        caller.setName("Mia");
        List<Integer> codes = new ArrayList<>();
        // codes::add keeps every action code the listener receives, so the final assertEquals
        // checks both which code arrived and that it arrived only once.
        PopupCallInComingGa popup = PopupCallInComingGa.newInstance(caller).setOnActionListener(codes::add);
        assertSame(popup, PopupCallInComingGa.getInstance());

        // Android creates the library's provider (Picasso's context) at process start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        popup.show(activity.getSupportFragmentManager(), null);
        // show only queues a fragment transaction; idling the main looper runs it, so getDialog is
        // built and showing before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getDialog().isShowing());

        popup.getDialog().onBackPressed();
        // The dismissal after back is also posted, so the looper is idled again before isAdded is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isAdded());
        assertEquals(Arrays.asList(PopupCallInComingGa.DECLINE), codes);
    }
}
