/*
 * Checks that Spdt resolves the current flavour and its own LogPathGetter implementation. It also
 * checks that LiveKitAppidManager takes its starting channel from that flavour and derives the
 * matching appid, scene id and business name. YYActivityManager is initialised with the
 * application before the manager is touched. Setting a channel changes every value read afterwards
 * and stores the channel's name in LiveKitPref under LIVEKIT_CURRENT_CHANNEL.
 */
package com.yy.mobile.uniondif;

import static org.junit.Assert.*;

import android.app.Application;

import com.teldafen.mobile.spdt.Spdt;
import com.teldafen.mobile.spdt.annotation.VIVO;
import com.yy.mobile.config.LogPathGetter;
import com.yy.mobile.config.VivoLogPathGetter;
import com.yy.mobile.util.activity.YYActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlavourTest {
    @Test
    public void vivoFlavourPicksItsActualsAndChannel() {
        assertTrue(Spdt.currentFlavor() instanceof VIVO);
        assertTrue(Spdt.of(LogPathGetter.class) instanceof VivoLogPathGetter);

        Application app = RuntimeEnvironment.getApplication();
        YYActivityManager.INSTANCE.init(app);
        LiveKitAppidManager m = LiveKitAppidManager.INSTANCE;
        assertEquals(LiveKitAppidManager.CHANNEL.VIVOPRODUCT, m.getCurChannel());
        assertEquals(1253056048, m.getLiveKitAppid());

        // Switching the channel switches the appid, scene id and business name together.
        m.setCurChannel(LiveKitAppidManager.CHANNEL.OPPOTEST);
        assertEquals(LiveKitAppidManager.CHANNEL.OPPOTEST, m.getCurChannel());
        assertEquals(1077247693, m.getLiveKitAppid());
        assertEquals(1050, m.getLiveKitSceneid());
        assertEquals("yym236and", m.getLiveKitBizname());
        // The stored value is the enum constant's name.
        assertEquals("OPPOTEST", LiveKitPref.Companion.getInstance().getString("LIVEKIT_CURRENT_CHANNEL", null));
    }
}
