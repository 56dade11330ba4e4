/*
 * Checks the dual-SIM telephony helpers against Robolectric's telephony shadows.
 * SettingsReaderFactory supplies a TelephonyInfo whose per-slot answers come from the subscription
 * API; it reports itself available with two active subscriptions and not with one.
 * IntSubscriptionSimInfo keeps a listener per slot, so one slot can stop without affecting the
 * other. BaseTelephonyInfo maps operator codes and aliases to carrier names.
 */
package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import telephony.IntSubscriptionSimInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsReaderFactoryTest {

    @Test
    public void answersPerSlotFromTheSubscriptionApi() {
        Application app = RuntimeEnvironment.getApplication();
        // Device IDs and subscriptions are read under READ_PHONE_STATE, so the permission is
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Each slot gets a different device ID, so matching slot 1's value proves the answers are
        // per slot.
        shadowOf(tm).setDeviceId(0, "860000000000001");
        shadowOf(tm).setDeviceId(1, "860000000000002");
        // Two active subscriptions, IDs 1 and 2, on slots 0 and 1.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));

        TelephonyInfo info = SettingsReaderFactory.getInstance(app);
        assertEquals("860000000000001", info.getDeviceId(0));
        assertEquals("860000000000002", info.getDeviceId(1));
        assertTrue(info.isAvailable());
    }

    /** A slot that stops listening gets no more signal strengths while the other slot listens on. */
    @Test
    public void slotThatStopsListeningGetsNoMoreSignalStrengths() {
        Application app = RuntimeEnvironment.getApplication();
        // Counts callbacks per listener: index 0 for slot 0 and index 1 for slot 1.
        int[] heard = new int[2];
        PhoneStateListener first = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                heard[0]++;
            }
        };
        PhoneStateListener second = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                heard[1]++;
            }
        };
        IntSubscriptionSimInfo info = new IntSubscriptionSimInfo(app);
        info.listen(first, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, 0);
        info.listen(second, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, 1);
        // LISTEN_NONE removes slot 0's listener and leaves slot 1's in place. The counters are
        // reset afterwards, so callbacks delivered while registering are not counted.
        info.listen(first, PhoneStateListener.LISTEN_NONE, 0);
        heard[0] = heard[1] = 0;
        // A new strength, delivered once the main looper idles, reaches only the listener still
        // registered, exactly once.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard[0]);
        assertEquals(1, heard[1]);
    }

    @Test
    public void oneSubscriptionIsNotDualSim() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.<SubscriptionInfo>asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo()));
        // A single active subscription is not dual SIM.
        assertFalse(SettingsReaderFactory.getInstance(app).isAvailable());
    }

    @Test
    public void operatorCodesMapToCarrierNames() {
        BaseTelephonyInfo info = new BaseTelephonyInfo(RuntimeEnvironment.getApplication());
        // Several codes and aliases map to the three carriers; an unknown code comes back
        // unchanged, and null gives an empty string.
        assertEquals("中国移动", info.toOperatorName("46007"));
        assertEquals("中国联通", info.toOperatorName("CUCC"));
        assertEquals("中国电信", info.toOperatorName("46011"));
        assertEquals("31026", info.toOperatorName("31026"));
        assertEquals("", info.toOperatorName(null));
    }
}
