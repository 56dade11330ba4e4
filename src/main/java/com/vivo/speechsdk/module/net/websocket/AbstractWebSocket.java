/*
 * Manages one websocket connection's bit-flag state and, when the handshake fails, retries it and
 * may move it between the selector's default and backup hosts. connect picks the request, possibly
 * rewritten to a host that HostStatusManager reports as available, and hands it to the subclass's
 * doConnect. The subclass then reports back through onConnectFailed or onConnectSuccess.
 * onConnectFailed either reconnects inline on the calling thread, after an optional 500 ms sleep,
 * or gives up. One tracker record per instance describes the outcome. connect does not reset the
 * retry counters or the report flag, so they carry over between connects.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.core.event.EventReporter;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.NetworkError;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.module.net.utils.HostStatusManager;
import com.vivo.speechsdk.module.net.utils.NetUtils2;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbstractWebSocket {

    // Single state (only one state value can be valued at the same time)
    public static final int STATE_NOT_YET_CONNECTED = 0 << 0;
    /**
     * States are single bits, so checkState can test several at once with an OR mask; for example
     * checkState(STATE_OPEN | STATE_IDLE) is true in either state.
     */
    public static final int STATE_HAND_SHAKE = 1 << 0;
    public static final int STATE_OPEN = 1 << 1;
    public static final int STATE_IDLE = 1 << 2;
    public static final int STATE_ACTIVE = 1 << 3;
    public static final int STATE_ERROR = 1 << 4;
    public static final int STATE_CLOSING = 1 << 5;
    public static final int STATE_CLOSED = 1 << 6;

    /**
     * Return codes of onConnectFailed; CONNECT_FAILED_RECONNECT means a reconnect was already
     * started inside that call.
     */
    public static final int CONNECT_FAILED_DEFAULT = 0; // by default
    public static final int CONNECT_FAILED_RECONNECT = 1; // if want to reconnect

    /**
     * Volatile so that isHealthy and checkState, which read it without the lock, see writes made
     * by setState on other threads.
     */
    protected volatile int state = STATE_NOT_YET_CONNECTED;

    /**
     * Pause before retrying on the same host.
     */
    private static final int RETRY_DELAY_MS = 500;
    /**
     * Once this many failures have been counted without a host switch, the next failure switches
     * host.
     */
    private static final int MAX_RESET_RETRIES = 2;
    /**
     * retryCount values 0 to 3 pass the check in onConnectFailed, so at most four reconnects
     * happen per instance.
     */
    private static final int MAX_RETRY_COUNT = 4;
    private int retryCount = 0;
    private int resetRetryCount = 0;
    protected boolean reportDisabled = false;
    /**
     * Set once a tracker record has been uploaded; any later result for this instance is dropped.
     */
    private boolean reported = false;

    private Throwable lastError;

    private Request currentRequest;
    /**
     * The request as it was before the first host switch since the last connect; the final failure
     * record reports this host.
     */
    private Request previousRequest;
    private WebSocketListener listener;

    private boolean retryEnable;

    /**
     * Set only by the first connect on this instance, while it is still 0, so reported durations
     * span every reconnect and any later connect.
     */
    private long connectStartTime;
    private IDataTracker tracker;
    private IHostSelector hostSelector;

    public AbstractWebSocket(boolean retryEnable, IHostSelector hostSelector) {
        this.tracker = (IDataTracker) ModuleManager.getInstance().getService("Tracker", null);
        this.reportDisabled = ModuleManager.getInstance().getSpeechContext().isTrackerDisabled();
        this.retryEnable = retryEnable;
        this.hostSelector = hostSelector;
    }

    /**
     * Returns at once if the thread was interrupted, for example during sleepFor, so an
     * interrupted wait ends the retry chain. Otherwise it resets the state and reissues
     * currentRequest through doConnect, posting the same 10000 event as connect.
     */
    private void reconnect() {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        setState(STATE_NOT_YET_CONNECTED);
        EventReporter.getInstance().post(10000, currentRequest.url().toString());
        doConnect(currentRequest, listener);
    }

    protected synchronized int getState() {
        return state;
    }

    protected int getRetryCount() {
        return retryCount;
    }

    /**
     * When host switching is on and the request targets the selector's default or backup host, the
     * host is replaced with the one HostStatusManager reports as available. An empty answer keeps
     * the request as given. Custom hosts, and every host when no selector is set, are used
     * unchanged.
     */
    public void connect(Request request, WebSocketListener listener) {
        if (connectStartTime == 0L) {
            connectStartTime = SystemClock.elapsedRealtime();
        }
        // A new connect starts with no remembered pre-switch request.
        previousRequest = null;

        String host = request.url().host();

        if (NetUtils2.isHostSwitchEnabled() && !isCustomHost(host)) {
            String availableHost = HostStatusManager.getInstance().getAvailableHost(hostSelector);
            if (!TextUtils.isEmpty(availableHost)) {
                currentRequest = rebuildRequest(request, availableHost);
            } else {
                currentRequest = request;
            }
        } else {
            currentRequest = request;
        }

        this.listener = listener;
        EventReporter.getInstance().post(10000, currentRequest.url().toString());
        doConnect(currentRequest, listener);
    }

    public abstract void doConnect(Request request, WebSocketListener listener);

    /**
     * Only the error, closing and closed states count as unhealthy; not-yet-connected and
     * handshake count as healthy.
     */
    public boolean isHealthy() {
        return state != STATE_ERROR && state != STATE_CLOSED && state != STATE_CLOSING;
    }

    public abstract long connectTimeout();

    public Request request() {
        return currentRequest;
    }

    /**
     * Retries only while retry is enabled, less than connectTimeout() has passed since
     * connectStartTime, the state still has the handshake bit and retryCount is below four.
     * Example, with the default host failing without a reset message: the first two failures raise
     * resetRetryCount to 1 and 2 and sleep 500 ms each; the third switches to the backup host; the
     * fourth sleeps and retries the backup. The fifth finds retryCount at 4, reports a final
     * failure and returns CONNECT_FAILED_DEFAULT.
     */
    public int onConnectFailed(Throwable th) {
        long connectTime = SystemClock.elapsedRealtime() - connectStartTime;
        String host = request().url().host();
        lastError = th;

        if (retryEnable && connectTime < connectTimeout() && checkState(STATE_HAND_SHAKE) && retryCount < MAX_RETRY_COUNT) {
            // Without a selector no retry is made and retryCount is not raised.
            if (hostSelector == null) {
                return CONNECT_FAILED_DEFAULT;
            }
            retryCount ++;
            // Default and backup hosts go through the reset and switch logic; a custom host is
            // retried unchanged after a pause.
            if (!isCustomHost(host)) {
                handleConnectFailure(th.getMessage());
            } else {
                sleepFor(RETRY_DELAY_MS);
                reconnect();
            }
            // If the thread was interrupted during the sleep or the reconnect, the default code is
            // returned so the caller does not expect a reconnect.
            if (Thread.currentThread().isInterrupted()) {
                return CONNECT_FAILED_DEFAULT;
            }
            return CONNECT_FAILED_RECONNECT;
        }

        // Reached when retries are used up or not allowed; a final record is sent only if the
        // state is still in handshake and nothing has been reported yet.
        if (retryEnable && checkState(STATE_HAND_SHAKE) && !reported) {
            reportResult(NetworkError.getProfessionalNetworkCodeByThrowable(lastError), 1, 0);
        }

        return CONNECT_FAILED_DEFAULT;
    }

    /**
     * Marks a default or backup host as available for later connects, then reports success with
     * the code derived from lastError, the most recent earlier failure of this instance, if there
     * was one.
     */
    public void onConnectSuccess() {
        String host = currentRequest.url().host();
        if (!isCustomHost(host)) {
            HostStatusManager.getInstance().markHostAvailable(currentRequest.url().host());
        }

        if (retryEnable) {
            reportResult(
                    NetworkError.getProfessionalNetworkCodeByThrowable(lastError),
                    0,
                    SystemClock.elapsedRealtime() - connectStartTime
            );
        }
    }

    /**
     * Switches host once two failures have been counted without a switch, or at once when the
     * message contains "Connection reset" on the default host. Otherwise it counts the failure and
     * pauses. Either way it then reconnects.
     */
    private void handleConnectFailure(String errorMessage) {
        String host = request().url().host();
        if (resetRetryCount >= MAX_RESET_RETRIES
                || (errorMessage != null && errorMessage.contains("Connection reset")
                && host.contains(hostSelector.defaultHost()))) {
            resetRetryCount = 0;
            // Keeps the first pre-switch request, so switching back later does not overwrite it.
            if (previousRequest == null) {
                previousRequest = currentRequest;
            }
            currentRequest = switchHost(hostSelector);
        } else {
            resetRetryCount ++;
            sleepFor(RETRY_DELAY_MS);
        }
        reconnect();
    }

    /**
     * Writing the value already held is ignored.
     */
    protected synchronized void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
    }

    /**
     * True if any bit of the given mask is set in the current state.
     */
    public boolean checkState(int state) {
        return (this.state & state) != 0;
    }

    /**
     * Empty hosts, and every host when no selector is set, count as custom, which turns off host
     * switching and availability marking for them.
     */
    private boolean isCustomHost(String host) {
        if (TextUtils.isEmpty(host) || hostSelector == null) {
            return true;
        }
        return !host.equals(hostSelector.defaultHost()) && !host.equals(hostSelector.backupHost());
    }

    /**
     * Returns an empty string for a null response, but null when there is no body or reading it
     * throws IOException.
     */
    protected String readBody(Response httpResponse) {
        if (httpResponse == null) {
            return "";
        }

        ResponseBody responseBody = null;
        String body = null;
        try {
            responseBody = httpResponse.body();
            if (responseBody != null) {
                body = responseBody.string();
            }
        } catch (IOException ignored) {
        }
        return body;
    }

    /**
     * Only the URL's host changes; the scheme, path, query and headers come from the original
     * request.
     */
    private Request rebuildRequest(Request originalRequest, String availableHost) {
        return originalRequest.newBuilder().url(originalRequest.url().newBuilder().host(availableHost).build()).build();
    }

    /**
     * Restores the interrupt flag so that reconnect and onConnectFailed can see the interruption
     * and stop retrying.
     */
    private void sleepFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Toggles between the default and backup hosts by substring match on the current host; any
     * other host is returned unchanged.
     */
    private Request switchHost(IHostSelector hostSelector) {
        Request request = request();
        String host = request.url().host();
        if (host.contains(hostSelector.defaultHost())) {
            request = request.newBuilder().url(request.url().newBuilder().host(hostSelector.backupHost()).build()).build();
        } else if (host.contains(hostSelector.backupHost())) {
            request = request().newBuilder().url(request.url().newBuilder().host(hostSelector.defaultHost()).build()).build();
        }
        return request;
    }

    /**
     * Uploads at most one record per instance, and none when there is no tracker or tracking is
     * disabled; final is 1 for a failure and 0 for success.
     */
    private synchronized void reportResult(int errorCode, int isFinal, long connTime) {
        if (tracker == null || reportDisabled) {
            return;
        }

        if (reported) {
            return;
        }

        HashMap<String, String> record = new HashMap<String, String>();

        record.put("retry", String.valueOf(retryCount));

        if (isFinal != 0 && previousRequest != null) {
            record.put("host", String.valueOf(getHostType(previousRequest.url().host())));
        } else {
            record.put("host", String.valueOf(getHostType(currentRequest.url().host())));
        }

        record.put("net", String.valueOf(NetUtils2.getNetworkType(ModuleManager.getInstance().getSpeechContext().getContext())));
        record.put("dur", String.valueOf(connTime));
        record.put("errcode", String.valueOf(errorCode));
        record.put("final", String.valueOf(isFinal));

        tracker.upload(9, record);
        reported = true;
    }

    // host type code reported to the tracker
    private int getHostType(String host) {
        if (TextUtils.isEmpty(host)) {
            return 3;
        }

        // The longer prefixes are tested first, because a host starting with aispeech-ali also
        // starts with aispeech.
        if (host.startsWith("aispeech-ali") || host.startsWith("asr-ali-v2")) {
            return 1;
        } else if (host.startsWith("aispeech") || host.startsWith("asr-v2")) {
            return 0;
        } else if (host.startsWith("tts")) {
            return 2;
        }
        return 3;
    }
}
