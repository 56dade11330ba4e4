/*
 * Starts MediaButtonService and ShortcutService directly through Robolectric's service controller
 * and checks what each re-broadcasts, using the broadcasts the application records. A media-button
 * start whose action is the music-service command is sent on with its cmd_command value as the
 * action. An empty command, or any other action, sends nothing. A shortcut start is sent on with
 * its action and none of its extras, and a start with no action sends nothing.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.wellelor.happyboy.service.MediaButtonService;
import com.wellelor.happyboy.service.ShortcutService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The media-button and shortcut relays re-broadcast what they are started with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelayServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts() {
        // The list grows in order within one test, so counts include every earlier start in that
        // test.
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void mediaButtonCommandIsRelayedAsItsAction() {
        Intent command = new Intent("com.wellelor.boyradioplayer.musicservicecommand").putExtra("cmd_command", "cmd_pause");
        // Flags 0 and start id 1; each later start uses a new id.
        Robolectric.buildService(MediaButtonService.class, command).create().startCommand(0, 1);
        assertEquals("cmd_pause", broadcasts().get(0).getAction());

        // An empty command, or another action, relays nothing.
        Robolectric.buildService(MediaButtonService.class,
                new Intent("com.wellelor.boyradioplayer.musicservicecommand").putExtra("cmd_command", "")).create().startCommand(0, 2);
        Robolectric.buildService(MediaButtonService.class, new Intent("other").putExtra("cmd_command", "cmd_next")).create().startCommand(0, 3);
        // Still one broadcast, so neither of the last two starts sent anything.
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void shortcutIsRelayedWithItsActionOnly() {
        Intent start = new Intent("baoyi.happyboy.action.music.switch").putExtra("extra", 1);
        Robolectric.buildService(ShortcutService.class, start).create().startCommand(0, 1);
        // A bare intent with no action.
        Robolectric.buildService(ShortcutService.class, new Intent()).create().startCommand(0, 2);
        assertEquals(1, broadcasts().size());
        assertEquals("baoyi.happyboy.action.music.switch", broadcasts().get(0).getAction());
        // The integer extra on the start intent is not carried over.
        assertTrue(broadcasts().get(0).getExtras() == null);
    }
}
