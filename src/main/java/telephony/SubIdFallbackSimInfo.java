/*
 * Tracks two SIM slots on the default TelephonyManager and maps slot indexes to subscription ids
 * through SubscriptionManager.getSubId, called by reflection. listen keeps one listener per slot
 * and registers a single phone-state broadcast receiver. The receiver polls each ready slot's call
 * state and routes the broadcast state to the second slot only on an exact match. Anything that
 * cannot be tied to slot 1 goes to slot 0. Unsubscribing stops the platform callbacks of the
 * listener stored for that slot, and once both slots are empty it removes the receiver.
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
 * 通过 subId 区分双卡, 无法归属到第二张卡的通话状态交给第一张卡.
 */
public class SubIdFallbackSimInfo extends BaseTelephonyInfo {

    private long firstSubId;
    private long secondSubId;
    private TelephonyManager defaultTelephonyManager;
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

            // callState0 and callState1 hold each slot's current call state, or -1 when the slot is not
            // ready.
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

            // Slot 0 is notified when its own state matches or when slot 1's state does not.
            // Example: RINGING with slot 0 idle and slot 1 ringing notifies only the second
            // listener. When slot 1 is not ready (-1), the first listener gets every broadcast.
            if ((state == callState0 || state != callState1) && firstListener != null) {
                firstListener.onCallStateChanged(state, phoneNumber);
            }

            // The second slot is notified only when its polled state exactly matches the broadcast
            // state.
            if (state != callState1 || secondListener == null) {
            } else {
                secondListener.onCallStateChanged(state, phoneNumber);
            }
        }
    };
    private boolean receiverRegistered = false;

    public SubIdFallbackSimInfo(Context context) {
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
                // 监听 phone 状态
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
            // stopped, whether or not it was stored.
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
        // (idle). state must be non-null.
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
        // Returns -1 when the lookup throws or returns a null array. An empty array throws inside
        // the try and also leaves -1.
        int subId = -1;
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = int.class;
            Method methodGetInstance = cls.getMethod("getSubId", paramTypes);
            int[] subIds = (int[]) methodGetInstance.invoke(null, slotId);
            if (subIds != null) {
                subId = subIds[0];
            }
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
            // Known codes become display names. Everything else, and null, becomes an empty
            // string.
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
        // An absent SIM counts as ready, so only other states return false.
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
        // Passes the subscription id, which is -1 when the lookup failed.
        int id = getSubId(subId);
        return invokeIntResult(defaultTelephonyManager, "getCallState", id);
    }

}
