/*
 * Identity verification after login, and the anti-addiction start that it decides.
 */
package com.xiaomi.gamecenter.sdk.ui;

import static com.xiaomi.gamecenter.sdk.Harness.app;
import static com.xiaomi.gamecenter.sdk.Harness.info;
import static com.xiaomi.gamecenter.sdk.Harness.logged;
import static com.xiaomi.gamecenter.sdk.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mi.milink.sdk.client.MiLinkClient;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.Harness;
import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.protocol.MessageFactory;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

import java.net.InetSocketAddress;

import standin.GameServer;

/**
 * Tests drive VerifyIdTask with login replies from GameServer and check what it starts in
 * MiAntiSDK and what it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyIdTaskTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    /** The activity as MiVerifyActivity takes it from the intent, for an account signed in now. */
    private static Intent verifyIntent(String account) {
        // MessageFactory.login builds a login reply for the account; its session, uid, token and
        // app uid become the extras the verify activity reads.
        LoginProto.LoginRsp rsp = MessageFactory.login(app, account, 0, new MiAppEntry(info));
        return new Intent(app, MiVerifyActivity.class).putExtra("session", rsp.getSession())
                .putExtra("uid", rsp.getUid()).putExtra("token", rsp.getToken()).putExtra("appUid", rsp.getAppUid());
    }

    @Test
    public void verifiedPlayerStartsAntiAddiction() throws Exception {
        // MiAntiSDK must already see the harness activity as current before verification starts.
        assertSame(Harness.activity, MiAntiSDK.getCurrentActivity());
        Intent intent = verifyIntent("player1");
        // Creating the activity starts verification, and the anti flag is polled because it is set
        // later.
        Robolectric.buildActivity(MiVerifyActivity.class, intent).create();
        waitFor(() -> MiAntiConstants.antiEnabled);
        assertTrue(MiAntiSDK.getUserInfo().isVerified());
        // The anti SDK keeps the uid as the decimal string of the long uid from the intent.
        assertEquals(String.valueOf(intent.getLongExtra("uid", 0)), MiAntiSDK.getUserInfo().getUid());
        assertEquals(app.getPackageName(), MiAntiSDK.getPackageName());
        assertTrue(logged("MiGameSDK.Report", "report 2027"));
        // the next connect tells the service to keep its own anti-addiction on
        Harness.call(SDKConnection::getSdk);
        assertEquals(Boolean.FALSE, GameServiceStandIn.antiDisabled.get(app.getPackageName()));
    }

    /** Runs the task as MiVerifyActivity would, for the ids in the intent. */
    private static void verify(Intent intent) {
        // get without create skips onCreate, so no second task starts; the fields are filled
        // directly and the task runs on this thread.
        MiVerifyActivity activity = Robolectric.buildActivity(MiVerifyActivity.class).get();
        activity.session = intent.getStringExtra("session");
        activity.uid = intent.getLongExtra("uid", 0);
        activity.token = intent.getStringExtra("token");
        activity.appUid = intent.getLongExtra("appUid", 0);
        new VerifyIdTask(activity).run();
    }

    @Test
    public void unverifiedPlayerStartsAntiAddictionUnverified() {
        // GameServer answers this account as unverified, so anti-addiction starts with isVerified
        // false.
        GameServer.unverifiedAccounts.add("minor1");
        verify(verifyIntent("minor1"));
        assertFalse(MiAntiSDK.getUserInfo().isVerified());
        assertTrue(MiAntiConstants.antiEnabled);
    }

    @Test
    public void otherCodeEmptyOrMalformedReplyStartsNothing() throws Exception {
        HttpServer malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies 200 with the eight bytes "not json", giving a reply that cannot be parsed.
        malformed.createContext("/milink", ex -> {
            ex.sendResponseHeaders(200, 8);
            ex.getResponseBody().write("not json".getBytes());
            ex.close();
        });
        malformed.start();
        // The stale token makes the real server answer with another code.
        Intent wrongToken = verifyIntent("player1").putExtra("token", "stale");
        // The three rounds use the real server with the stale token, no server at all and the
        // malformed reply; none may set user info or turn anti on.
        String[] servers = {MiLinkClient.server, null, "http://127.0.0.1:" + malformed.getAddress().getPort()};
        try {
            for (String server : servers) {
                MiLinkClient.server = server;
                verify(wrongToken);
                assertNull(MiAntiSDK.getUserInfo());
                assertFalse(MiAntiConstants.antiEnabled);
            }
        } finally {
            // Stopping in finally frees the port even when an assert in the loop fails.
            malformed.stop(0);
        }
    }
}
