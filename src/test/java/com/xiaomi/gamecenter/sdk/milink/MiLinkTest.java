/*
 * MiLinkResponseListener's rules for a failure, a done or cancelled future and a null packet.
 */
package com.xiaomi.gamecenter.sdk.milink;

import static org.junit.Assert.*;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Each test feeds a MiLinkResponseListener callbacks for a ResultFuture, then checks the future's
 * state and the report lines the listener logged.
 */
@RunWith(RobolectricTestRunner.class)
public class MiLinkTest {
    static boolean reported(String line) {
        return ShadowLog.getLogsForTag("MiGameSDK.Report").stream().anyMatch(l -> l.msg.startsWith(line));
    }

    @Test
    public void failureCompletesFutureWithMiLinkException() throws Exception {
        ResultFuture future = new ResultFuture();
        // Failure code 5 with an empty message completes the future exceptionally, so get throws
        // ExecutionException whose cause is a MiLinkException with code 5.
        new MiLinkResponseListener(future).onDataSendFailed(5, "");
        try {
            future.get(1, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals(5, ((MiLinkException) e.getCause()).getCode());
        }
        assertTrue(reported("xmsdk 7526 5|-1"));
    }

    @Test
    public void lateAnswersLeaveFutureAlone() throws Exception {
        ResultFuture done = new ResultFuture();
        PacketData first = new PacketData("c", new byte[] {1});
        done.set(first);
        // A future already done keeps its first packet; the late success and failure leave it
        // alone, though the success is still logged with 7525.
        new MiLinkResponseListener(done).onDataSendSuccess(3, new PacketData("c", new byte[] {2}));
        new MiLinkResponseListener(done).onDataSendFailed(4, "late");
        assertSame(first, done.get(0, TimeUnit.SECONDS));
        assertTrue(reported("xmsdk 7525 3"));

        ResultFuture cancelled = new ResultFuture();
        cancelled.cancel();
        // A cancelled future stays cancelled; both calls are still logged, the space in the
        // message written as a plus.
        new MiLinkResponseListener(cancelled).onDataSendFailed(6, "a b");
        new MiLinkResponseListener(cancelled).onDataSendSuccess(7, first);
        assertTrue(cancelled.isCancelled());
        assertTrue(reported("xmsdk 7526 6|a+b") && reported("xmsdk 7525 7"));
    }

    @Test
    public void nullPacketCompletesWithNull() throws Exception {
        ResultFuture future = new ResultFuture();
        // A null packet completes the future with null and is logged with 7524.
        new MiLinkResponseListener(future).onDataSendSuccess(8, null);
        assertTrue(future.isDone());
        assertNull(future.get(0, TimeUnit.SECONDS));
        assertTrue(reported("xmsdk 7524 8"));
    }
}
