/*
 * Robolectric checks of HouseKeeperActivity's login gate. With UserSettings.userInfo null, the
 * activity starts UserLoginActivity and finishes itself. After StoreTesting.signIn, it stays open,
 * and its massage_stat and financial_manager buttons start StatisticalHomeActivity and
 * FinancialManagerActivity.
 */
package com.wellelor.happyboy.activities.housekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The housekeeper hub: a login gate, then the two sides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HouseKeeperActivityTest {

    /**
     * userInfo is a static field, so clearing it after each check stops a signed-in state from
     * leaking into later checks.
     */
    @After
    public void signOut() {
        UserSettings.userInfo = null;
    }

    @Test
    public void withoutUserOpensLoginAndCloses() {
        // Cleared explicitly as well, so this check does not depend on which check ran before it.
        UserSettings.userInfo = null;
        HouseKeeperActivity activity = Robolectric.buildActivity(HouseKeeperActivity.class).setup().get();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserReachesBothSides() {
        StoreTesting.signIn(RuntimeEnvironment.getApplication(), "u1");
        HouseKeeperActivity activity = Robolectric.buildActivity(HouseKeeperActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so the second button's check sees
        // only the intent that button started.
        activity.findViewById(R.id.massage_stat).performClick();
        assertEquals(StatisticalHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.financial_manager).performClick();
        assertEquals(FinancialManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
