/*
 * Answers per-slot SIM, call and device queries through TelephonyManager, caching the sub ids of
 * slots 0 and 1 at construction and leaving the code-to-name mapping to BaseTelephonyInfo's
 * toOperatorName. listen keeps up to two listeners by subscription, registers one phone state
 * receiver while either is set and passes only signal strength events to TelephonyManager. The
 * receiver compares the broadcast call state with each ready slot's current call state, notifies
 * every matching slot and falls back to listener1. Only SIM_STATE_READY counts as ready.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class SubscriptionTelephonyInfoSimple extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // A slot that is not ready gives "" without any operator query.
        if (!isSimReady(slotIndex)) {
            return "";
        }
        // Uses the sub id cached at construction; slots other than 0 and 1 give -1.
        int subId = resolveSubId(slotIndex);
        return toOperatorName(invokeIntForString(telephonyManager, "getSimOperator", subId));
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        if (events != PhoneStateListener.LISTEN_NONE) {
            // Subscription 0 fills listener1; any other value fills listener2, replacing the
            // previous one.
            if (subscription == 0) {
                listener1 = listener;
            } else {
                listener2 = listener;
            }

            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                context.registerReceiver(stateReceiver, filter, null, null);
                registered = true;
            }
            // Only the signal strength bit is passed on; call state is delivered through the
            // receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subscription == 0) {
                listener1 = null;
            } else {
                listener2 = null;
            }
            // The receiver is dropped before the TelephonyManager detach below, and neither step
            // depends on the other.
            if (listener1 == null && listener2 == null && registered) {
                registered = false;
                context.unregisterReceiver(stateReceiver);
            }
            // The slot is already cleared, so the listener is detached only if the other slot does
            // not also hold it.
            if (listener != listener1 && listener != listener2) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }

        }
    }

    private int subId1;
    private int subId2;

    public SubscriptionTelephonyInfoSimple(Context context) {
        super(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Sub ids read once here for getSimOperatorName; getCallState resolves its own each time.
        subId1 = getSubIdFromSlot(0);
        subId2 = getSubIdFromSlot(1);
    }

    private int resolveSubId(int slotIndex) {
        if (slotIndex == 0) {
            return subId1;
        } else if (slotIndex == 1) {
            return subId2;
        }
        // Any slot other than 0 or 1 gives -1.
        return -1;
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = parseCallState(stateExtra);
            // Records whether any slot matched, which decides the fallback below.
            boolean isNotifiedBySubId = false;

            // Match the broadcast state against each ready slot's call state
            int subId1CallState = -1;
            // parseCallState never returns -1, so a slot that is not ready can never match.
            int subId2CallState = -1;
            // Both ready slots are queried live on every broadcast.
            if (isSimReady(0)) {
                subId1CallState = getCallState(0);
            }
            if (isSimReady(1)) {
                subId2CallState = getCallState(1);
            }


            if (state == subId1CallState) {
                isNotifiedBySubId = true;
                if (listener1 != null) {
                    listener1.onCallStateChanged(state, incomingNumber);
                }
            }
            // Checked separately, so equal states on both slots, e.g. both IDLE, notify both
            // listeners.
            if (state == subId2CallState) {
                isNotifiedBySubId = true;
                if (listener2 != null) {
                    listener2.onCallStateChanged(state, incomingNumber);
                }
            }

            // When no ready slot matches, listener1 receives the event as the default.
            if (!isNotifiedBySubId && listener1 != null) {
                listener1.onCallStateChanged(state, incomingNumber);
            }


        }
    };

    /**
     * Case-insensitive EXTRA_STATE to CALL_STATE mapping, with CALL_STATE_IDLE for unknown text;
     * the argument must be non-null.
     */
    public int parseCallState(String stateString) {
        if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            return TelephonyManager.CALL_STATE_IDLE;
        } else if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            return TelephonyManager.CALL_STATE_RINGING;
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public int getSimState(int slotIndex) {
        return invokeIntResult(telephonyManager, "getSimState", slotIndex);
    }

    @Override
    public boolean isAvailable() {
        // True only if both slots are in SIM_STATE_READY.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Resolves the sub id for the slot on every call.
        return invokeIntResult(telephonyManager, "getCallState", getSubIdFromSlot(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        int simState = invokeIntResult(telephonyManager, "getSimState", slotIndex);
        // Absent SIMs do not count as ready here.
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        return invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
    }

    private PhoneStateListener listener1;
    private PhoneStateListener listener2;
    private boolean registered = false;
}
