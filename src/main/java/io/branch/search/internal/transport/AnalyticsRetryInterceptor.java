package io.branch.search.internal.transport;

import androidx.annotation.NonNull;

import okhttp3.internal.connection.RouteException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import io.branch.search.internal.AnalyticsManager;
import io.branch.search.internal.logger.api.BranchLogger;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Random;


import org.json.JSONObject;

/**
 * Sends the request, retrying by the TransportChannel policy, then records timing, size and retry
 * count to analytics or attaches them to the response.
 */
public class AnalyticsRetryInterceptor implements Interceptor {

    public final boolean attachAnalytics;
    @NonNull public final AnalyticsManager analytics;
    @NonNull public final TransportChannel retryPolicy;

    public AnalyticsRetryInterceptor(boolean attachAnalytics, @NonNull AnalyticsManager analytics,
                                     @NonNull TransportChannel policy) {
        this.attachAnalytics = attachAnalytics;
        this.analytics = analytics;
        this.retryPolicy = policy;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain c) throws IOException {
        Interceptor.Chain chain = c;
        Request req = chain.request();
        Request.Builder reqB = req.newBuilder();

        long t0 = System.currentTimeMillis();

        Exception ex = null;
        boolean retryAllowed = true;

        int apiCallLength = 0;
        int attempt = -1;

        Response resp = null;

        do {
            // attempt = 0 means first try, i.e. not a failure-retry
            attempt++;

            try {
                // close the previous result, if any
                if (resp != null) resp.close();

                // each time, add the retry header with this value
                reqB.removeHeader("X-Branch-Retry");
                // Exactly one retry header per attempt, numbered 0, 1, 2 and so on.
                reqB.addHeader("X-Branch-Retry", "" + attempt);

                // ex is reset whenever a response arrives, so only a failure on the last attempt
                // is rethrown.
                resp = chain.proceed(reqB.build());
                ex = null;

                apiCallLength += getApiCallSize(resp);

                // no retry allowed if retries are disabled, or if we've exhausted our retries.
                boolean canRetry = retryPolicy.retryDelay > 0 && attempt < retryPolicy.maxRetries;

                int code = resp.code();

                // these return codes signify a problem that warrants no-retry,
                // as do redirects
                boolean unrecoverableReturnCode = (400 <= code && code <= 404) || isRedirectStatus(code);

                // A 2xx, 400 to 404, or 300 to 308 stops the loop; any other status, such as 500,
                // retries while canRetry holds.
                if (!canRetry || (200 <= code && code <= 299) || unrecoverableReturnCode) {
                    retryAllowed = false;
                } else {
                    BranchLogger.logDebug("url :" + chain.request().url() + ", failed with " + code + ", attempting retry");
                    // The sleep happens only for a retried status code; the exception paths loop
                    // again without backing off.
                    try {
                        // pause, then attempt retry
                        Thread.sleep(backoffDelay(attempt, retryPolicy));
                    } catch (InterruptedException e) {
                        // continue with retry anyway
                    }
                }
            } catch (RouteException | SocketException | SocketTimeoutException e) {
                // Network and socket failures leave retryAllowed as it was, so they retry until
                // maxRetries.
                ex = e;
            } catch (RetryableFailure | CryptoUtil.EncryptionException e) {
                // EncryptionException extends IOException, so this catch must stay above the
                // IOException one or encryption failures would take that path.
                ex = e;
                retryAllowed = false;
            } catch (UnknownHostException | UnknownServiceException e) {
                ex = e;

                // retry only if the failure is not a cleartext usage error and the policy allows retrying
                retryAllowed = (ex.getMessage() == null || !ex.getMessage().toLowerCase().contains("cleartext"))
                        && retryPolicy.retryOnFailure();
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException is a RuntimeException, so this catch must come before
                // the IOException | RuntimeException one.
                ex = e;
                retryAllowed = !retryPolicy.failFast();
            } catch (IOException | RuntimeException e) {
                ex = e;

                // A "cancelled" request is an IOException. We shouldn't retry on it, unless
                // the policy allows retrying.
                if (ex instanceof IOException && ex.getMessage() != null
                        && ex.getMessage().toLowerCase().contains("cancel") && !retryPolicy.retryOnFailure()) {
                    retryAllowed = false;
                }

                // An EOF anywhere in the cause chain stops retrying under a fail-fast policy.
                if (isEofCause(ex) && retryPolicy.failFast()) {
                    retryAllowed = false;
                }
            } catch (Exception e) {
                // All other exceptions result in retrying only if the policy allows it.
                ex = e;
                retryAllowed = retryPolicy.retryOnFailure();
            }

            // Every path is capped here: with maxRetries 2, at most three calls are made, attempts
            // 0 to 2.
            retryAllowed &= attempt < retryPolicy.maxRetries;
        } while(retryAllowed);

        // Report analytics
        JSONObject reportPayload = RequestLogs.buildRequestLog(
                t0, System.currentTimeMillis(), apiCallLength, attempt, //NOTE: attempt == total-retries
                retryPolicy, req, resp, ex
        );

        // If the result is an error, re-throw the original error here
        if (ex instanceof RuntimeException) {
            // Failures are recorded before the original exception is rethrown.
            recordApiCalls(reportPayload);
            throw (RuntimeException) ex;
        }
        if (ex instanceof IOException) {
            recordApiCalls(reportPayload);
            throw (IOException) ex;
        }

        //noinspection ConstantConditions
        if (attachAnalytics) {
            // With attachAnalytics the payload travels in a response header and is not recorded
            // here.
            Response.Builder builder = resp.newBuilder();
            builder.addHeader("X-Branch-Analytics-Payload", reportPayload.toString());
            return builder.build();
        }

        recordApiCalls(reportPayload);
        return resp;
    }

    /**
     * Treats 300 through 308 inclusive as redirects.
     */
    public final boolean isRedirectStatus(int responseCode) {
        return 300 <= responseCode && responseCode <= 308;
    }

    public final boolean isEofCause(Throwable ex) {
        boolean isEof = false;

        // go down the "causedby" chain
        while (!isEof && ex != null) {
            isEof = ex instanceof EOFException;
            ex = ex.getCause();
        }

        return isEof;
    }

    public final void recordApiCalls(JSONObject reportPayload) {
        analytics.recordEvent("api_calls", reportPayload, false);
    }

    /**
     * Precondition: retryDelay must be at least 2, since nextInt rejects a bound of 0. With
     * retryDelay 1000 and attempt 0: 2^1 × 1000 = 2000, minus jitter 0 to 499, gives 1501 to 2000
     * ms; attempt 4 gives 32000, capped to 30000 before jitter.
     */
    public final int backoffDelay(int retryAttempt, @NonNull TransportChannel retryPolicy) {
        // jitter (randomness): up to 50% of the base delay, subtracted from the delay
        int jitter = new Random().nextInt(retryPolicy.retryDelay / 2) /* 50% range */;

        // attempt= base^1*delay-jitter, base^2 etc, capped at 30 seconds
        return (int) Math.min(Math.pow(2.0, retryAttempt + 1) * retryPolicy.retryDelay, 30000.0) - jitter;
    }

    /**
     * A missing, empty or non-numeric X-Branch-API-Call-Size counts as 0; only the parse failure
     * is logged.
     */
    public final long getApiCallSize(@NonNull Response response) {
        String runningTotal = response.header("X-Branch-API-Call-Size", null);
        if (null == runningTotal || runningTotal.isEmpty()) {
            return 0;
        }

        try {
            return Long.parseLong(runningTotal);
        } catch (NumberFormatException e) {
            analytics.logMessageError("AnalyticsAndRetryInterceptor.getApiCallSize", runningTotal, e);
            return 0;
        }
    }
}
