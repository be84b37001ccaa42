/*
 * Checks that AndroidTools.getInstallReferrer and BoltExtension.taskWithTimeout report a failure
 * instead of throwing it or replacing it.
 */
package com.taldavia.core.tools;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The error paths of core's tools: a malformed install referrer and a failed task under a timeout. */
@RunWith(RobolectricTestRunner.class)
public class CoreToolsTest {

    @Test
    public void malformedReferrerGivesNoOffer() {
        // The referrer ends in "%zz", which is not a valid percent escape, so no offer can be read
        // and the result is -1.
        assertEquals(-1, AndroidTools.getInstallReferrer(new Intent().putExtra("referrer", "offer_id%3D12%zz")));
    }

    @Test
    public void timeoutKeepsTheTaskFailureOrCancellation() throws InterruptedException {
        Exception error = new Exception("lost");
        // The input task has already failed, so the 1000 ms limit never comes into play. The
        // wrapped task must carry that same exception object, which assertSame checks by identity.
        Task<String> failed = BoltExtension.taskWithTimeout(Task.<String>forError(error), 1000);
        failed.waitForCompletion();
        assertSame(error, failed.getError());

        // A cancelled input must stay cancelled, not become an error or a timeout.
        Task<String> cancelled = BoltExtension.taskWithTimeout(Task.<String>cancelled(), 1000);
        cancelled.waitForCompletion();
        assertTrue(cancelled.isCancelled());
    }
}
