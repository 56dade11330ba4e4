/*
 * Answers per-slot SIM, call and device queries through TelephonyManager, caching the sub ids of
 * slots 0 and 1 at construction. listen keeps up to two listeners by subscription, holds one phone
 * state receiver registered while either listener is set and forwards only signal strength events
 * to TelephonyManager. The receiver reads no subscription from the broadcast; it compares the
 * broadcast's call state with each ready slot's current call state, notifies every slot that
 * matches and falls back to listener1 when none does. Only SIM_STATE_READY counts as ready.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class SubscriptionTelephonyInfoExtended extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // A slot that is not ready yields "" without querying its operator.
        if (!isSimReady(slotIndex)) {
            return "";
        }
        int subId = resolveSubId(slotIndex);
        String simOperator = invokeIntForString(telephonyManager, "getSimOperator", subId);

        String simOperatorName = "";
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007")
                    || simOperator.equalsIgnoreCase("CMCC")) {
                simOperatorName = "中国移动";
            } else if (simOperator.equals("46001") || simOperator.equalsIgnoreCase("CUCC")) {
                simOperatorName = "中国联通";
            } else if (simOperator.equals("46003") || simOperator.equals("46011")) {
                simOperatorName = "中国电信";
            } else {
                // An unrecognised non-null code is returned unchanged; null leaves "".
                simOperatorName = simOperator;
            }
        }
        return simOperatorName;
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        if (events != PhoneStateListener.LISTEN_NONE) {
            // Subscription 0 fills listener1; every other value fills listener2.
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
            // Only the signal strength bit goes to TelephonyManager; call state reaches listeners
            // through the receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subscription == 0) {
                listener1 = null;
            } else {
                listener2 = null;
            }
            // The slot was cleared above, so a listener the other slot still holds stays attached.
            if (listener != listener1 && listener != listener2) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            // registered prevents unregisterReceiver on a receiver that was never registered,
            // which Android rejects with IllegalArgumentException.
            if (registered && listener1 == null && listener2 == null) {
                registered = false;
                context.unregisterReceiver(stateReceiver);
            }

        }
    }

    private int subId1;
    private int subId2;

    public SubscriptionTelephonyInfoExtended(Context context) {
        super(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Sub ids cached once for getSimOperatorName; getCallState resolves its own.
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
            // Set once the broadcast state matches a slot, and it decides whether the fallback
            // below fires.
            boolean isNotifiedBySubId = false;

            // Match the broadcast state against each ready slot's call state
            int subId1CallState = -1;
            // -1 is never returned by parseCallState, so a slot that is not ready can never match.
            int subId2CallState = -1;
            // Each broadcast triggers a fresh system query for every ready slot.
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
            // Not an else: when both slots report the same state, e.g. both IDLE, both listeners
            // are notified.
            if (state == subId2CallState) {
                isNotifiedBySubId = true;
                if (listener2 != null) {
                    listener2.onCallStateChanged(state, incomingNumber);
                }
            }

            // When no ready slot matches, e.g. neither SIM is ready, listener1 gets the event by
            // default.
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
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Resolves the sub id on each call rather than using subId1 or subId2.
        return invokeIntResult(telephonyManager, "getCallState", getSubIdFromSlot(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        // SIM state by slot index; absent does not count as ready here.
        int simState = invokeIntResult(telephonyManager, "getSimState", slotIndex);
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        return invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
    }

    /**
     * listener1 serves slot 0 and listener2 every other subscription; the receiver reads both.
     */
    private PhoneStateListener listener1;
    private PhoneStateListener listener2;
    private boolean registered = false;
}
