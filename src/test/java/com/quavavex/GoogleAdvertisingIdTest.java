/*
 * Calls GoogleAdvertisingId.Request with the Robolectric application and a lambda that records
 * each answer. It then checks that there was exactly one answer, given on a thread other than the
 * test's and carrying the failure values.
 */
package com.quavavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdvertisingIdTest {

    @Test
    public void requestAnswersOnceOffTheMainThreadWithoutPlayServices() throws Exception {
        Thread mainThread = Thread.currentThread();
        // Synchronized because the callback adds to it from another thread.
        List<String> responses = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch answered = new CountDownLatch(1);
        GoogleAdvertisingId.Request(RuntimeEnvironment.getApplication(), (advertisingId, isLimitAdTrackingEnabled, errorMessage) -> {
            // Each entry starts with true when the answer came from a thread other than the
            // test's.
            responses.add((Thread.currentThread() != mainThread) + " [" + advertisingId + "] " + isLimitAdTrackingEnabled + " " + errorMessage);
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // The extra wait gives a second answer time to arrive, so a duplicate callback makes the
        // list comparison fail.
        Thread.sleep(200);
        // This host has no Google Play services: an empty id, false and the exception's type.
        assertEquals(List.of("true [] false [GooglePlayServicesNotAvailableException]: null"), responses);
    }
}
