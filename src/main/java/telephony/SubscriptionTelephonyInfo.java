/*
 * Answers per-slot SIM, call and device queries through TelephonyManager, resolving the sub ids of
 * slots 0 and 1 once in the constructor and keeping them in subId1 and subId2. listen stores up to
 * two listeners by subscription, registers one phone state receiver on the first request and
 * unregisters it once both listeners are cleared; signal strength events go straight to
 * TelephonyManager. The receiver routes each broadcast to listener1 or listener2 by comparing its
 * subscription extra with the cached sub ids. A SIM counts as ready only in SIM_STATE_READY, and
 * getSimOperatorName returns "" for a slot that is not.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class SubscriptionTelephonyInfo extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        if (!isSimReady(slotIndex)) {
            return "";
        }
        // Uses the sub id cached at construction, so the value read then is used for the object's
        // whole life.
        int subId = resolveSubId(slotIndex);
        String simOperator = invokeIntForString(telephonyManager, "getSimOperator", subId);

        // Null gives ""; a listed code gives one of three names, and an unknown code such as "XYZ"
        // is returned unchanged.
        String simOperatorName = "";
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007")
                    || simOperator.equalsIgnoreCase("CMCC")) {
                simOperatorName = "中国移动";
            } else if (simOperator.equals("46001") || simOperator.equalsIgnoreCase("CUCC")) {
                simOperatorName = "中国联通";
            } else if (simOperator.equals("46003")) {
                simOperatorName = "中国电信";
            } else {
                simOperatorName = simOperator;
            }
        }
        return simOperatorName;
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        if (events != PhoneStateListener.LISTEN_NONE) {
            // Subscription 0 fills listener1 and any other value fills listener2, replacing
            // whatever was there.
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
            // Only the signal strength bit is passed to TelephonyManager; call state changes
            // arrive through the receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            // The slot is cleared first, so the check below sees whether the other slot still
            // holds this listener.
            if (subscription == 0) {
                listener1 = null;
            } else {
                listener2 = null;
            }
            // Detaches from TelephonyManager only when neither slot still holds the listener; e.g.
            // one listener in both slots stays attached after only slot 0 is cleared.
            if (listener != listener1 && listener != listener2) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            // The receiver is unregistered only if an earlier call with events set registered it.
            if (registered && listener1 == null && listener2 == null) {
                registered = false;
                context.unregisterReceiver(stateReceiver);
            }

        }
    }

    /**
     * Sub ids for slots 0 and 1, read once in the constructor and shared by getSimOperatorName and
     * the receiver.
     */
    private int subId1;
    private int subId2;

    public SubscriptionTelephonyInfo(Context context) {
        super(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
            // A missing extra reads as -1, which matches only if a cached sub id is also -1.
            int subscription = intent.getIntExtra("subscription", -1);
            // When subId1 and subId2 are equal, only listener1 is notified, because the else
            // branch never runs.
            if (subscription == subId1) {
                if (listener1 != null) {
                    listener1.onCallStateChanged(state, incomingNumber);
                }
            } else if (subscription == subId2) {
                if (listener2 != null) {
                    listener2.onCallStateChanged(state, incomingNumber);
                }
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
        // True only if both slots are in SIM_STATE_READY, so a single-SIM device gives false.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Resolves the sub id again on every call instead of using subId1 or subId2.
        return invokeIntResult(telephonyManager, "getCallState", getSubIdFromSlot(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        // SIM state is read by slot index, not by sub id.
        int simState = invokeIntResult(telephonyManager, "getSimState", slotIndex);
        // Only SIM_STATE_READY counts as ready.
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
    /**
     * Whether stateReceiver is currently registered; it lets a LISTEN_NONE call with nothing
     * registered skip unregisterReceiver.
     */
    private boolean registered = false;
}
