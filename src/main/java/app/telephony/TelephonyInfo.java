/*
 * Declares per-SIM telephony queries and controls, each taking a card or subscription id;
 * BaseTelephonyInfo and DefaultTelephonyInfo implement it, the latter ignoring that id.
 */
package app.telephony;

import android.telephony.PhoneStateListener;

public interface TelephonyInfo {

    String getDeviceId(int cardId);

    String getSimOperatorName(int cardId);

    int getSimState(int cardId);

    boolean isSimReady(int cardId);

    int getCallState(int cardId);

    

    boolean isAvailable();

    void listen(PhoneStateListener listener, int events, 
            int flags);

  void setMobileDataEnabled(boolean enabled);
}
