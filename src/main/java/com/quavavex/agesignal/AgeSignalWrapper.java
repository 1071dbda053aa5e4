/*
 * Wraps the Play age signals client so a caller gets a plain callback with an install ID, a
 * verification status and a lower age bound, or an error message with a retry flag. checkAgeSignal
 * queries the real manager built in the constructor. Each test method instead builds a fresh fake
 * manager primed with a fixed result or exception, then runs the same success and failure
 * handling. Every failure path sends library error codes through isRetryable to get the retry
 * flag. The only state shared between calls is the static counter that testMultiError uses to
 * alternate failures with a success.
 */
package com.quavavex.agesignal;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * Every public method returns at once; the outcome arrives later through onResult when the task
 * succeeds or onError when it fails.
 */
public class AgeSignalWrapper {

    /**
     * Values are passed through boxed and unchecked, so any null status or age reaches the
     * receiver as is; the bridge turns a null into -1 before handing it on.
     */
    public interface AgeSignalCallback {
        void onResult(String installId, Integer userStatus, Integer ageLower);
        void onError(String message, boolean isRetryable);
    }

    /**
     * Created once per wrapper and reused by every checkAgeSignal call; none of the test methods
     * touch it.
     */
    private AgeSignalsManager ageSignalsManager;
    /**
     * Static, so the count is shared by every wrapper instance in the process and is not reset
     * when the bridge's init builds a new wrapper.
     */
    private static Integer testErrorCount = 0;

    /**
     * The context is only handed to the factory; the wrapper keeps no reference of its own to it.
     */
    public AgeSignalWrapper(Context context) {
        ageSignalsManager = AgeSignalsManagerFactory.create(context);
    }

    /**
     * Sends a request with no options set; the success listener copies three fields out of the
     * result and the failure listener classifies the exception.
     */
    public void checkAgeSignal(final AgeSignalCallback callback) {
        ageSignalsManager.checkAgeSignals(
                        AgeSignalsRequest.builder().build()
                )
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        // Only the install ID, status and lower age bound are forwarded; any other
                        // field on the result is dropped here.
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Library exceptions carry an error code that decides the retry flag; any
                        // other exception is reported as not retryable.
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            // Uses toString rather than getMessage, so the reported text also
                            // names the exception's class; the test methods below report
                            // getMessage instead.
                            callback.onError(e.toString(), false);
                        }
                    }
                });
    }

    /**
     * Simulates a supervised user aged 13 to 17: the bridge receives status SUPERVISED and
     * ageLower 13, and since 13 is below 18 and the status is not VERIFIED it reports a non-adult
     * with ageLower 13.
     */
    public void testMinor1(final AgeSignalCallback callback) {
        AgeSignalsResult result = AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                .setAgeLower(13)
                .setAgeUpper(17)
                .setInstallId("fake_minor_supervised")
                .build();

        // A new fake on each call means a result primed here cannot carry over into another test
        // call.
        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        fakeManager.setNextAgeSignalsResult(result);

        // The fake returns a task just as the real manager does, so the listener wiring below
        // mirrors checkAgeSignal and drives the same callback code.
        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        // The upper bound set above is not part of what reaches the callback.
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Simulates a supervised user whose approval is pending, aged 3 to 7; the bridge gets ageLower
     * 3 and reports a non-adult.
     */
    public void testMinor2(final AgeSignalCallback callback) {
        AgeSignalsResult result = AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                .setAgeLower(3)
                .setAgeUpper(7)
                .setInstallId("fake_minor_approval_pending")
                .build();

        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        fakeManager.setNextAgeSignalsResult(result);

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Same age range as testMinor2 but with approval denied and a fixed approval date; the date,
     * like the upper bound, is set on the result but never forwarded.
     */
    public void testMinor3(final AgeSignalCallback callback) {
        AgeSignalsResult result = AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                .setAgeLower(3)
                .setAgeUpper(7)
                .setMostRecentApprovalDate(
                        Date.from(
                                LocalDate.of(2025, 2, 1)
                                        .atStartOfDay(ZoneOffset.UTC)
                                        .toInstant()
                        )
                )
                .setInstallId("fake_minor_approval_denied")
                .build();

        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        fakeManager.setNextAgeSignalsResult(result);

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Sets only the UNKNOWN status and leaves the install ID and age bounds unset, so the bridge's
     * handling of missing values decides what it reports for them.
     */
    public void testUnknown(final AgeSignalCallback callback) {
        AgeSignalsResult result = AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                .build();

        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        fakeManager.setNextAgeSignalsResult(result);

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * With no age set, the adult flag rests on the VERIFIED status alone, because the bridge's age
     * check needs a non-null value of 18 or more.
     */
    public void testAdult(final AgeSignalCallback callback) {
        AgeSignalsResult result = AgeSignalsResult.builder()
                .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                .setInstallId("fake_adult")
                .build();

        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        fakeManager.setNextAgeSignalsResult(result);

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Primes the fake with an exception instead of a result, so the failure listener is the one
     * that reports.
     */
    public void testError(final AgeSignalCallback callback) {
        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        // NETWORK_ERROR is one of the codes isRetryable accepts, so this path reports isRetryable
        // true along with the exception's message.
        fakeManager.setNextAgeSignalsException(
                new AgeSignalsException(AgeSignalsErrorCode.NETWORK_ERROR)
        );

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult ageSignalsResult) {
                        callback.onResult(
                                ageSignalsResult.installId(),
                                ageSignalsResult.userStatus(),
                                ageSignalsResult.ageLower()
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof AgeSignalsException) {
                            AgeSignalsException ase = (AgeSignalsException) e;
                            int code = ase.getErrorCode();
                            callback.onError(ase.getMessage(), isRetryable(code));
                        } else {
                            callback.onError(e.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Lets a caller exercise its retry handling; because the counter is static, the cycle carries
     * on across wrapper instances and callers.
     */
    public void testMultiError(final AgeSignalCallback callback) {
        // The check comes before the increment: with the counter at 0, 1 and 2 the call fails, and
        // on the fourth call, with the counter at 3, it succeeds and resets to 0. The cycle is
        // therefore three failures, then one adult result, then repeats.
        if (testErrorCount < 3) {
            testError(callback);
            testErrorCount++;
        } else {
            testAdult(callback);
            testErrorCount = 0;
        }
    }

    /**
     * Returns true for exactly five codes, NO_ERROR among them; every other error code counts as
     * not retryable.
     */
    private boolean isRetryable(int code) {
        return
                code == AgeSignalsErrorCode.INTERNAL_ERROR ||
                        code == AgeSignalsErrorCode.CLIENT_TRANSIENT_ERROR ||
                        code == AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE ||
                        code == AgeSignalsErrorCode.NETWORK_ERROR ||
                        code == AgeSignalsErrorCode.NO_ERROR;
    }
}
