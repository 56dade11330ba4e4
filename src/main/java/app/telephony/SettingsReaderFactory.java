package app.telephony;

import android.content.Context;
import android.os.Build;

import telephony.DsSimInfo;
import telephony.DualPhoneSimInfo;
import telephony.MSimSimInfo;
import telephony.SubscriptionSimInfo;

/**
 * Picks the TelephonyInfo variant for the device: the public subscription API from Android 7 on,
 * below that a vendor dual-SIM service that is present, else the single-SIM default.
 */
public class SettingsReaderFactory {

    public static TelephonyInfo getInstance(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SubscriptionSimInfo(context);
        }
        MSimSimInfo msim = new MSimSimInfo(context);
        if (msim.isManagerPresent()) {
            return msim;
        }
        DsSimInfo ds = new DsSimInfo(context);
        if (ds.isTelephonyAvailable()) {
            return ds;
        }
        DualPhoneSimInfo dualPhone = new DualPhoneSimInfo(context);
        if (dualPhone.areServicesPresent()) {
            return dualPhone;
        }
        return new DefaultTelephonyInfo(context);
    }
}
