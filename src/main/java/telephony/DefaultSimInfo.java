/*
 * Tracks call state and signal strength for two SIM slots on the standard telephony service.
 * listen stores one listener per slot and registers a single phone-state broadcast receiver. The
 * receiver reads the broadcast's subscription extra and forwards the parsed call state to the
 * listener whose subscription id matches; the ids for slots 0 and 1 are resolved at construction.
 * Signal strength goes straight to the platform listen call, and the receiver is unregistered once
 * both slots are cleared. SIM state, operator name, device id and call state queries pass method
 * names to inherited helpers on the default TelephonyManager.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

/**
 * Default implementation.
 */
public class DefaultSimInfo extends BaseTelephonyInfo {
    private TelephonyManager defaultTelephonyManager;
    /**
     * Subscription ids for slots 0 and 1 are assigned only in the constructor. The receiver
     * compares the broadcast's subscription extra against these stored values.
     */
    private int firstSubId;
    private int secondSubId;
    /**
     * One listener per slot, where null means that slot is not listening. The same listener object
     * may be stored in both slots.
     */
    private PhoneStateListener firstListener;
    private PhoneStateListener secondListener;
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String strState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = parseCallState(strState);

            // A broadcast without the subscription extra yields -1, and if neither stored id
            // equals it the broadcast is dropped. Example: extra 2 with firstSubId 2 reaches only
            // the first listener.
            int subId = intent.getIntExtra("subscription", -1);
            if (subId == firstSubId) {
                if (firstListener != null) {
                    firstListener.onCallStateChanged(state, phoneNumber);
                }
            } else if (subId == secondSubId) {
                if (secondListener != null) {
                    secondListener.onCallStateChanged(state, phoneNumber);
                }
            }
        }
    };
    /**
     * Keeps callReceiver from being registered or unregistered twice.
     */
    private boolean receiverRegistered = false;

    public DefaultSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        firstSubId = getSubIdFromSlot(0);
        secondSubId = getSubIdFromSlot(1);
    }

    @Override
    public void listen(PhoneStateListener listener, int flags, int subId) {
        // A nonzero flags value subscribes and zero unsubscribes. Index 0 is the first slot, and
        // any other index, not only 1, is treated as the second slot.
        if (flags != 0) {
            if (subId == 0) {
                firstListener = listener;
            } else {
                secondListener = listener;
            }

            // One receiver serves both slots, so it is registered only on the first subscribe.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                context.registerReceiver(callReceiver, filter, null, null);
                receiverRegistered = true;
            }
            // Only the signal-strength bit is passed to the platform. Call state reaches listeners
            // through the broadcast, and other bits in flags are not forwarded.
            if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subId == 0) {
                firstListener = null;
            } else {
                secondListener = null;
            }

            // The receiver stays registered while either slot still holds a listener.
            if (receiverRegistered && firstListener == null && secondListener == null) {
                receiverRegistered = false;
                context.unregisterReceiver(callReceiver);
            }
            // Stops telephony callbacks for the listener passed in this call, unless the other
            // slot still holds it.
            if (listener != firstListener && listener != secondListener) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Maps the broadcast state string to a CALL_STATE constant, ignoring case. Unrecognised text
     * gives 0, which equals CALL_STATE_IDLE. state must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public int parseCallState(String state) {
        int callState = 0;
        if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            callState = TelephonyManager.CALL_STATE_RINGING;
        }
        return callState;
    }

    @Override
    public int getSimState(int subId) {
        return invokeIntResult(defaultTelephonyManager, "getSimState", subId);
    }

    @Override
    public String getSimOperatorName(int subId) {
        // Known numeric codes and the text cmcc become display names. Any other non-null value is
        // returned unchanged, and null becomes an empty string.
        String simCode = invokeIntForString(defaultTelephonyManager, "getSimOperatorNameForPhone", subId);
        if (simCode != null) {
            if (simCode.equals("46000") ||
                    simCode.equals("46002") ||
                    simCode.equals("46007") ||
                    simCode.equalsIgnoreCase("cmcc")) {
                // 中国移动
                simCode = "中国移动";
            } else if (simCode.equals("46001")) {
                // 中国联通
                simCode = "中国联通";
            } else if (simCode.equals("46003")) {
                // 中国电信
                simCode = "中国电信";
            }
        } else {
            simCode = "";
        }
        return simCode;
    }

    @Override
    public boolean isSimReady(int subId) {
        int simState = invokeIntResult(defaultTelephonyManager, "getSimState", subId);
        // An absent SIM counts as ready, so only other states, such as locked or unknown, return
        // false.
        return simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean isAvailable() {
        // True only when both slots report absent or ready.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public String getDeviceId(int subId) {
        return invokeIntForString(defaultTelephonyManager, "getDeviceId", subId);
    }

    @Override
    public int getCallState(int subId) {
        // Unlike the other queries here, this one first converts the slot index to a subscription
        // id.
        return invokeLongReturnsIntAlt(defaultTelephonyManager, "getCallState", getSubIdFromSlot(subId));
    }

}
