package welnera.mew.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static welnera.mew.fragment.FriendsJobsTest.a;
import static welnera.mew.fragment.FriendsJobsTest.b;
import static welnera.mew.fragment.FriendsJobsTest.holds;
import static welnera.mew.fragment.FriendsJobsTest.shown;
import static welnera.mew.fragment.FriendsJobsTest.tap;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.model.History;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

/** The History tab's card for a matched user B. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    private CommunicationActivity activity;

    /** Users A and B, the History row a match with B stores (CommunicationActivity.onAccountMatchingSuccess), the main screen. */
    @Before
    public void matched() throws Exception {
        FriendsJobsTest.users();
        Application.getInstance().copyToRealmOrUpdate(new History(Integer.parseInt(b.getUser_id()), System.currentTimeMillis(), b));
        activity = FriendsJobsTest.openMain();
    }

    @After
    public void close() {
        FriendsJobsTest.close();
    }

    /** Opens the History tab and waits for B's page with its relationship shown. */
    private ItemHistoryFragment pageOfB() throws Exception {
        tap(activity.findViewById(R.id.menuHistory));
        HistoryFragment history = shown(activity.getSupportFragmentManager(), HistoryFragment.class);
        ItemHistoryFragment[] page = new ItemHistoryFragment[1];
        TestSupport.idleUntil(() -> { for (Fragment f : history.getChildFragmentManager().getFragments())
            if (f.getView() != null && text(f.getView(), R.id.tvName).equals(b.getName()) && !f.getView().findViewById(R.id.progressbar).isShown())
                page[0] = (ItemHistoryFragment) f;
            return page[0] != null; }, 10000);
        return page[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test // the matched user's card; add friend from it (B is told), then delete the card
    public void historyCardAddsFriendAndDeletes() throws Exception {
        FriendsJobsTest.connectB();
        View page = pageOfB().getView();
        assertTrue(text(page, R.id.tvTime).matches("\\d\\d:\\d\\d"));
        assertEquals("Add friend", text(page, R.id.tvAddFriend));
        tap(page.findViewById(R.id.btnAddFriend));
        TestSupport.idleUntil(() -> text(page, R.id.tvAddFriend).equals("Request sent") && !FriendsJobsTest.toB.isEmpty(), 10000);
        assertEquals(3, FriendsJobsTest.toB.get(0).getInt("type"));
        assertEquals(a.getUser_id(), FriendsJobsTest.toB.get(0).getJSONObject("info").getString("user_id"));
        assertTrue(holds(FriendRequestManager.getManager()::getFriendRequestList, b));

        ViewPager pager = activity.findViewById(R.id.vpHistory);
        int pages = pager.getAdapter().getCount();
        tap(page.findViewById(R.id.btnDelete));
        assertEquals(pages - 1, pager.getAdapter().getCount());
        assertEquals(0, Application.getInstance().getRealm().where(History.class).equalTo("id", Integer.parseInt(b.getUser_id())).findAll().size());
    }

    @Test // the friend list failing shows its toast, and the card is still built from local history
    public void friendListFailureStillShowsHistory() throws Exception {
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "expired");
        pageOfB();
        assertEquals(activity.getString(R.string.friend_list_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test // block, then report, from the card's report popup
    public void blockAndReportFromHistory() throws Exception {
        ItemHistoryFragment item = pageOfB();
        View page = item.getView();
        tap(page.findViewById(R.id.btnReport));
        tap(shown(item.getChildFragmentManager(), PopupFriendOptionDialogFragment.class).getView().findViewById(R.id.btnBlock));
        TestSupport.idleUntil(() -> text(page, R.id.tvAddFriend).equals("Blocked"), 10000);
        assertEquals(activity.getString(R.string.blocked_user), ShadowToast.getTextOfLatestToast());
        assertTrue(holds(FriendRequestManager.getManager()::getFriendBlockList, b));
        tap(page.findViewById(R.id.btnAddFriend)); // the blocked card's button unblocks
        TestSupport.idleUntil(() -> text(page, R.id.tvAddFriend).equals("Add friend"), 10000);
        assertFalse(holds(FriendRequestManager.getManager()::getFriendBlockList, b));

        tap(page.findViewById(R.id.btnReport));
        tap(shown(item.getChildFragmentManager(), PopupFriendOptionDialogFragment.class).getView().findViewById(R.id.btnReport));
        TestSupport.idleUntil(() -> activity.getString(R.string.user_reported).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test // B's request (sent as sendFriendAction builds it) turns the card to Accept/Deny, also once rebuilt from the cache
    public void requestReachesHistoryCard() throws Exception {
        FriendsJobsTest.connectB();
        ItemHistoryFragment item = pageOfB();
        FriendsJobsTest.actionFromB(b.getUser_id(), b.getName(), CommunicationActivity.FRIEND_ACTION);
        TestSupport.idleUntil(() -> FriendRequestManager.getManager().getAllFriends().size() == 1, 10000);
        assertEquals(3, FriendRequestManager.getManager().getAllFriends().get(0).getTypeFriend());
        TestSupport.idleUntil(() -> item.getView().findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE
                && !item.getView().findViewById(R.id.progressbar).isShown(), 10000);

        // From the card: accepted, B is a "Friend"; the button asks first, and keeping him hides the progress again.
        FriendsJobsTest.get("friend/add/" + a.getUser_id(), FriendsJobsTest.tokenB); // the request the action told of
        View page = item.getView();
        tap(page.findViewById(R.id.btnAccept));
        TestSupport.idleUntil(() -> text(page, R.id.tvAddFriend).equals("Friend"), 10000);
        tap(page.findViewById(R.id.btnAddFriend));
        tap(shown(item.getChildFragmentManager(), PopupConfirmFriendDialogFragment.class).getView().findViewById(R.id.btnCancel));
        assertFalse(page.findViewById(R.id.progressbar).isShown());
        // Unfriending, then leaving the tab before the answer comes back: the answer finds no card to update.
        tap(page.findViewById(R.id.btnAddFriend));
        AtomicBoolean answered = TestSupport.answered("friend/unfriend/");
        RequestQueue network = Application.getInstance().getRequestQueue();
        network.stop(); // a slow network
        tap(shown(item.getChildFragmentManager(), PopupConfirmFriendDialogFragment.class).getView().findViewById(R.id.btnOK));
        tap(activity.findViewById(R.id.menuFriend));
        network.start();
        TestSupport.idleUntil(answered::get, 10000);
    }

    @Test // a request the server refuses (B blocked A) shows its toast and the card stays "Add friend"
    public void refusedRequestKeepsAddFriend() throws Exception {
        FriendsJobsTest.get("friend/block/" + a.getUser_id(), FriendsJobsTest.tokenB);
        View page = pageOfB().getView();
        tap(page.findViewById(R.id.btnAddFriend));
        TestSupport.idleUntil(() -> activity.getString(R.string.error_add_friend).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Add friend", text(page, R.id.tvAddFriend));
        assertFalse(holds(FriendRequestManager.getManager()::getFriendRequestList, b));
    }
}
