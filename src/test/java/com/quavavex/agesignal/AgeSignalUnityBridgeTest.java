/*
 * Runs each bridge method with one recording callback and idles the main looper so that its answer
 * is delivered. It then compares the recorded strings: installId, isAdult, userStatus and ageLower
 * for a success, or the error and the retryable flag for an error. Every test but the last calls
 * init first.
 */
package com.quavavex.agesignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The bridge as Unity calls it: static calls, each answered through UnityCallback. */
@RunWith(RobolectricTestRunner.class)
public class AgeSignalUnityBridgeTest {

    /**
     * Shared by the callback and answers(); each call clears it first.
     */
    private final List<String> results = new ArrayList<>();

    private final AgeSignalUnityBridge.UnityCallback callback = new AgeSignalUnityBridge.UnityCallback() {
        @Override
        public void onSuccess(String installId, boolean isAdult, Integer userStatus, Integer ageLower) {
            results.add(installId + " " + isAdult + " " + userStatus + " " + ageLower);
        }

        @Override
        public void onError(String error, boolean isRetryable) {
            results.add(error + " " + isRetryable);
        }
    };

    private List<String> answers(Consumer<AgeSignalUnityBridge.UnityCallback> call) {
        results.clear();
        call.accept(callback);
        // Runs the tasks posted to the main looper, which is where the answers arrive; without
        // this the list stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied so that the next call's clear does not empty a list already returned.
        return new ArrayList<>(results);
    }

    @Test
    public void checkMapsTheRealManagersFailure() {
        AgeSignalUnityBridge.init(RuntimeEnvironment.getApplication());
        // This host has no Play Store: the library answers with its error code -2, not retryable.
        assertEquals(List.of("-2: Age Signals Error: -2 false"), answers(AgeSignalUnityBridge::check));
    }

    @Test
    public void testMethodsMapTheirFakeResults() {
        AgeSignalUnityBridge.init(RuntimeEnvironment.getApplication());
        // Adult by status 0 alone; missing values come as -1, never null.
        assertEquals(List.of("fake_adult true 0 -1"), answers(AgeSignalUnityBridge::testAdult));
        assertEquals(List.of("fake_minor_supervised false 1 13"), answers(AgeSignalUnityBridge::testMinor1));
        assertEquals(List.of("fake_minor_approval_pending false 2 3"), answers(AgeSignalUnityBridge::testMinor2));
        assertEquals(List.of("fake_minor_approval_denied false 3 3"), answers(AgeSignalUnityBridge::testMinor3));
        // testUnknown gives a null install id and status 4.
        assertEquals(List.of("null false 4 -1"), answers(AgeSignalUnityBridge::testUnknown));
    }

    @Test
    public void testErrorIsRetryableAndMultiErrorCyclesThreeErrorsThenAdult() {
        AgeSignalUnityBridge.init(RuntimeEnvironment.getApplication());
        // The format is code, colon, message, then the retryable flag.
        String error = "-3: Age Signals Error: -3 true";
        assertEquals(List.of(error), answers(AgeSignalUnityBridge::testError));
        List<String> cycle = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            cycle.addAll(answers(AgeSignalUnityBridge::testMultiError));
        }
        // The fifth call starts a new cycle, so the cycle is four calls long.
        assertEquals(List.of(error, error, error, "fake_adult true 0 -1", error), cycle);
    }

    @Test
    public void nothingIsCalledBeforeInit() throws Exception {
        // Resets the static wrapper by reflection so this test sees the bridge as never
        // initialised, whatever earlier tests set.
        Field wrapper = AgeSignalUnityBridge.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        assertEquals(List.of(), answers(AgeSignalUnityBridge::check));
        assertEquals(List.of(), answers(AgeSignalUnityBridge::testAdult));
    }
}
