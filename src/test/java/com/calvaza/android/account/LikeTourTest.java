/*
 * Checks two web jobs against the stub server. The first likes a tour from its options menu, which
 * must authenticate and then vote, and the vote is recorded both on the server and in the tour's
 * local row. The second leaves a comment whose spaces and commas must arrive intact.
 */
package com.calvaza.android.account;

import static com.calvaza.android.account.BackupTest.count;
import static com.calvaza.android.account.WebJobs.follow;
import static com.calvaza.android.account.WebJobs.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.web.WebManager;
import com.calvaza.stub.server.GuideWebServer;

import java.util.List;

import app.database.PrefsStore;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 6 (like): a tour's options menu likes it here and on the server, authenticating first; a comment on a tour. */
@RunWith(RobolectricTestRunner.class)
public class LikeTourTest {

    private GuideWebServer server;

    @Before
    public void startServer() throws Exception {
        server = WebJobs.startServer();
    }

    @After
    public void stopServer() throws Exception {
        WebJobs.stopServer(server);
    }

    @Test
    public void likeFromTheOptionsMenuIsStoredHereAndOnTheServer() throws Exception {
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        ExpandableListView list = main.menuListView;
        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, and clicking it opens that
        // tour's screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        SfgQuadeLorViewActivity tour = follow(main, SfgQuadeLorViewActivity.class);

        tour.findViewById(R.id.iv_options).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.likeButtContainer).performClick();
        // The alert that follows is answered with its negative button, after which the test waits
        // for the vote.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the like on the server", () -> server.tourVotes.containsKey(10));

        // The exact list shows that this flow authenticated before voting and sent nothing else.
        assertEquals(List.of("auth", "post_vote"), server.handled);
        assertEquals(1, server.tourVotes.get(10).size());
        // Tour 10's local row is marked voted as well.
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM tours WHERE tourId = 10 AND voted = 1"));
    }

    @Test
    public void commentWithSpacesAndCommasIsPosted() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebManager.getInstance().authenticate(screen, 0, true);
        // Waits until authenticate has stored a session id before the comment is sent.
        waitUntil("the session", () -> !new PrefsStore(screen).getPersistSid().equals(""));
        WebManager.getInstance().leaveComment(screen, 0, "Anna Maria", "Lovely walk, thanks", 10);
        waitUntil("the comment on the server", () -> !server.comments.isEmpty());

        // The server keeps the raw posted value; stripping its prefix leaves the JSON comment,
        // whose fields must equal the input text exactly.
        JSONObject comment = new JSONObject(server.comments.get(0).substring("guide_arr[1][10][0]=".length()));
        assertEquals("Anna Maria", comment.getString("author"));
        assertEquals("Lovely walk, thanks", comment.getString("comment"));
    }
}
