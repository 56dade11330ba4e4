/*
 * Reports SIM and call information for two slots using the public SubscriptionManager API and
 * per-subscription TelephonyManager instances. When READ_PHONE_STATE is granted, the constructor
 * takes the first two active subscriptions as slots 0 and 1 and creates a TelephonyManager bound
 * to each. Otherwise it falls back to an inherited slot-to-id lookup and leaves those
 * per-subscription managers null. listen and getCallState prefer the per-subscription managers and
 * fall back to the default manager or a reflective call. Only a SIM in the READY state counts as
 * ready here.
 */
package telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import java.util.List;

import app.telephony.BaseTelephonyInfo;

public class SubscriptionSimInfo extends BaseTelephonyInfo {
    /**
     * -1 until resolved; subIdForSlot also returns -1 for any slot other than 0 and 1.
     */
    private int subId0 = -1;
    private int subId1 = -1;
    private TelephonyManager defaultTelephonyManager;
    /**
     * Non-null only when the active subscription list had an entry at that position; listen and
     * getCallState fall back when it is null.
     */
    private TelephonyManager telephonyForSub0;
    private TelephonyManager telephonyForSub1;
    private SubscriptionManager subscriptionManager;
    private PhoneStateListener listenerSlot0;
    private PhoneStateListener listenerSlot1;

    /**
     * createForSubscriptionId, used below, needs API level 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public SubscriptionSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        subscriptionManager = (SubscriptionManager) context
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Without READ_PHONE_STATE the active list is not read, and ids come from the inherited
        // getSubIdFromSlot.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            List<SubscriptionInfo> subscriptions = subscriptionManager
                    .getActiveSubscriptionInfoList();
            if (subscriptions != null
                    && subscriptions.size() > 0) {
                // Position in the active list, not the physical slot, decides which id becomes
                // slot 0 and which slot 1.
                subId0 = subscriptions.get(0).getSubscriptionId();
                telephonyForSub0 = defaultTelephonyManager
                        .createForSubscriptionId(subId0);
                // With a single active subscription, subId1 stays -1 and telephonyForSub1 stays
                // null.
                if (subscriptions.size() > 1) {
                    subId1 = subscriptions.get(1).getSubscriptionId();
                    telephonyForSub1 = defaultTelephonyManager
                            .createForSubscriptionId(subId1);
                }
            } else {
                subId0 = getSubIdFromSlot(0);
                subId1 = getSubIdFromSlot(1);
            }
        } else {
            subId0 = getSubIdFromSlot(0);
            subId1 = getSubIdFromSlot(1);
        }
    }

    private int subIdForSlot(int slotId) {
        if (slotId == 0) {
            return subId0;
        }
        if (slotId == 1) {
            return subId1;
        }
        return -1;
    }

    @Override
    public String getSimOperatorName(int slot) {
        // Returns empty unless the slot's SIM is fully READY.
        if (!isSimReady(slot)) {
            return "";
        }
        // The cached subscription id is passed, so a slot without a resolved id sends -1.
        String operator = invokeIntForString(defaultTelephonyManager, "getSimOperator",
                subIdForSlot(slot));
        return toOperatorName(operator);
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slot) {
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (slot == 0) {
                listenerSlot0 = listener;
                // Slot 0 falls back to the default manager when no per-subscription manager
                // exists; slot 1 has no such fallback, so its listener is only stored.
                if (telephonyForSub0 != null) {
                    telephonyForSub0.listen(listener, events);
                } else {
                    defaultTelephonyManager.listen(listener, events);
                }
            } else {
                listenerSlot1 = listener;
                if (telephonyForSub1 != null) {
                    telephonyForSub1.listen(listener, events);
                }
            }
        } else {
            if (slot == 0) {
                listenerSlot0 = null;
                if (telephonyForSub0 != null) {
                    telephonyForSub0.listen(listener, PhoneStateListener.LISTEN_NONE);
                } else {
                    defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            } else {
                listenerSlot1 = null;
                if (telephonyForSub1 != null) {
                    telephonyForSub1.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isAvailable() {
        // With permission, availability means at least two active subscriptions; without it, both
        // slots must report READY.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            List<SubscriptionInfo> subscriptions = subscriptionManager
                    .getActiveSubscriptionInfoList();
            return subscriptions != null && subscriptions.size() > 1;
        } else {
            return isSimReady(0) && isSimReady(1);
        }
    }

    @Override
    public int getSimState(int slot) {
        return invokeIntResult(defaultTelephonyManager, "getSimState", slot);
    }

    @Override
    public boolean isSimReady(int slot) {
        int simState = invokeIntResult(defaultTelephonyManager, "getSimState", slot);
        // Only READY counts; an absent SIM is not ready here.
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slot) {
        return invokeIntForString(defaultTelephonyManager, "getDeviceId", slot);
    }

    @Override
    public int getCallState(int slot) {
        // Prefers the per-subscription manager; otherwise, and for slots other than 0 and 1, the
        // id is resolved afresh and getCallState is invoked reflectively on the default manager.
        if (slot == 0) {
            if (telephonyForSub0 != null) {
                return telephonyForSub0.getCallState();
            }
        } else if (slot == 1) {
            if (telephonyForSub1 != null) {
                return telephonyForSub1.getCallState();
            }
        }
        int subId = getSubIdFromSlot(slot);
        return invokeIntResult(defaultTelephonyManager, "getCallState", subId);
    }
}
