/*
 * Tracks two SIM slots on the default TelephonyManager and maps slot indexes to subscription ids
 * through SubscriptionManager.getSubId, called by reflection. listen keeps one listener per slot
 * and registers one phone-state broadcast receiver. For each broadcast, the receiver polls the
 * call state of each ready slot and notifies only the slots whose state exactly equals the
 * broadcast state. Exceptions inside the receiver are swallowed. Unsubscribing stops the stored
 * listener's platform callbacks, and once both slots are empty it removes the receiver.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * 通过 SubscriptionManager 的 subId 区分双卡.
 */
public class SubIdSimInfo extends BaseTelephonyInfo {
    private long firstSubId;
    private long secondSubId;
    private TelephonyManager defaultTelephonyManager;
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Any exception from parsing or polling, including from reflective calls, is caught
            // here instead of leaving onReceive.
            try {
                // The state extra must be present, or the broadcast is ignored. The incoming
                // number may be absent.
                if (!intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                    // 缺少相关数据
                    return;
                }

                String strState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                int state = parseCallState(strState);

                // callState0 and callState1 hold each slot's current call state, or -1 when the slot is not
                // ready. -1 never equals a parsed state, which is always 0 to 2.
                boolean isReady = isSimReady(0);
                int callState0 = -1;
                if (isReady) {
                    callState0 = getCallState(0);
                }
                isReady = isSimReady(1);
                int callState1 = -1;
                if (isReady) {
                    callState1 = getCallState(1);
                }

                // Each slot is notified only on an exact match with its polled state. A broadcast
                // that matches neither slot reaches no listener, and one that matches both reaches
                // both. Example: RINGING with slot 0 ringing and slot 1 idle fires only the first
                // listener.
                if (state == callState0 && firstListener != null) {
                    firstListener.onCallStateChanged(state, phoneNumber);
                }

                if (state == callState1 && secondListener != null) {
                    secondListener.onCallStateChanged(state, phoneNumber);
                }
            } catch (Exception e) {
                // 忽略
            }
        }
    };
    /**
     * One listener per slot, where null means not listening. The same object may be stored in both
     * slots.
     */
    private PhoneStateListener firstListener;
    private PhoneStateListener secondListener;
    /**
     * Keeps callReceiver from being registered or unregistered twice.
     */
    private boolean receiverRegistered = false;

    public SubIdSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        firstSubId = getSubId(0);
        secondSubId = getSubId(1);
    }

    @Override
    public void listen(PhoneStateListener listener, int flags, int subId) {
        // A nonzero flags value subscribes and zero unsubscribes. Any index other than 0 is
        // treated as the second slot.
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
            // Only the signal-strength bit reaches the platform, and call state comes through the
            // broadcast.
            if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subId == 0) {
                // Stops the listener stored for this slot, not the one passed in, unless the other
                // slot holds the same object.
                if (firstListener != null && firstListener != secondListener) {
                    defaultTelephonyManager.listen(firstListener, PhoneStateListener.LISTEN_NONE);
                }
                firstListener = null;
            } else {
                if (secondListener != null && secondListener != firstListener) {
                    defaultTelephonyManager.listen(secondListener, PhoneStateListener.LISTEN_NONE);
                }
                secondListener = null;
            }

            // When both slots are empty, the receiver is removed and the passed listener is also
            // stopped.
            if (firstListener == null && secondListener == null) {
                if (receiverRegistered) {
                    context.unregisterReceiver(callReceiver);
                }
                receiverRegistered = false;
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    public int parseCallState(String state) {
        // Maps the state string to a CALL_STATE constant, ignoring case, and unknown text gives 0
        // (idle). The caller ensures the extra exists before calling.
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

    public int getSubId(int slotId) {
        // Takes the first id in the array returned for the slot. Any failure, including a null or
        // empty array, is caught and leaves 0.
        int subId = 0;
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = int.class;
            Method methodGetInstance = cls.getMethod("getSubId", paramTypes);
            int[] subIds = (int[]) methodGetInstance.invoke(null, slotId);
            subId = subIds[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subId;
    }

    @Override
    public int getSimState(int subId) {
        return invokeIntResult(defaultTelephonyManager, "getSimState", subId);
    }

    @Override
    public String getSimOperatorName(int subId) {
        // The slot index is converted to a subscription id before the operator query.
        int id = getSubId(subId);
        String simCode = invokeIntForString(defaultTelephonyManager, "getSimOperator", id);
        if (simCode != null) {
            // Known codes, including the extra ones listed, become display names. Everything else,
            // and null, becomes an empty string.
            if (simCode.equals("46000") || simCode.equals("46002") || simCode.equals("46007")) {
                // 中国移动
                simCode = "中国移动";
            } else if (simCode.equals("46001") || simCode.equals("46009")) {
                // 中国联通
                simCode = "中国联通";
            } else if (simCode.equals("46003") || simCode.equals("46011")) {
                // 中国电信
                simCode = "中国电信";
            } else {
                simCode = "";
            }
        } else {
            simCode = "";
        }
        return simCode;
    }

    @Override
    public boolean isSimReady(int subId) {
        int simState = invokeIntResult(defaultTelephonyManager, "getSimState", subId);
        // An absent SIM counts as ready, so only states such as locked or unknown return false.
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
        // getCallState converts the slot to a subscription id, but isSimReady, used before it in
        // the receiver, passes the slot index unchanged.
        int id = getSubId(subId);
        return invokeIntResult(defaultTelephonyManager, "getCallState", id);
    }

}
