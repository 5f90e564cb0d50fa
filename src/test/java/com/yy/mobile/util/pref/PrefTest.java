/*
 * Checks that the four YSharedPref singletons are separate stores. Unset keys return the given
 * default, or 0 from getInt without one, and each store keeps its own values after all are written
 * under the same keys. The app context and activity manager are set before any pref is obtained.
 */
package com.yy.mobile.util.pref;

import static org.junit.Assert.*;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.guid.GuidPref;
import com.yy.mobile.uniondif.LiveKitPref;
import com.yy.mobile.util.activity.YYActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    @Test
    public void eachPrefIsItsOwnStoreWithDefaults() {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        YYActivityManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        YSharedPref[] prefs = {GuidPref.instance(), PatchPref.instance(), CommonPref.instance(),
                LiveKitPref.Companion.getInstance()};
        for (YSharedPref p : prefs) {
            assertEquals("d", p.getString("pt_s", "d"));
            assertEquals(7, p.getInt("pt_i", 7));
            assertEquals(0, p.getInt("pt_i"));
        }
        for (int i = 0; i < prefs.length; i++) {
            // Each store gets distinct values (v0 and 1, v1 and 2, and so on), so a shared backing
            // store would show up as mismatched reads below.
            prefs[i].putString("pt_s", "v" + i);
            prefs[i].putInt("pt_i", i + 1);
        }
        for (int i = 0; i < prefs.length; i++) {
            assertEquals("v" + i, prefs[i].getString("pt_s", "d"));
            assertEquals(i + 1, prefs[i].getInt("pt_i", 7));
        }
    }
}
