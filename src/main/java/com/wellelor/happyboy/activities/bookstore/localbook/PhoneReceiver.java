/*
 * Turns phone-call activity into onCallStarted and onCallEnded callbacks. An outgoing-call
 * broadcast reports a start directly. Any other broadcast registers stateListener with
 * TelephonyManager, which then reports ringing or off-hook as a start and idle as an end.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {

    private PhoneCallCallback callback;

    // 回调接口
    public interface PhoneCallCallback {
        void onCallStarted();  // 电话开始
        void onCallEnded();    // 电话结束
    }

    /**
     * Leaves callback null, so every event is dropped.
     */
    public PhoneReceiver() {
    }

    public PhoneReceiver(PhoneCallCallback callback) {
        this.callback = callback;
    }

    /**
     * Ringing followed by off-hook calls onCallStarted twice for one answered call, so callers
     * should tolerate repeats.
     */
    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 电话挂断
                    if (PhoneReceiver.this.callback != null) {
                        PhoneReceiver.this.callback.onCallEnded();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 电话响铃和接通
                    if (PhoneReceiver.this.callback != null) {
                        PhoneReceiver.this.callback.onCallStarted();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // 外拨电话
            if (callback != null) {
                callback.onCallStarted();
            }
        } else {
            // 来电监听
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registers the same listener object on each non-outgoing broadcast.
            manager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
