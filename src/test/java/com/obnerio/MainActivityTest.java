/*
 * Tests that the package's launch intent opens MainActivity with component "ObneRio" and that
 * key-down events are consumed and emitted to JavaScript as TV_KEY_EVENT with their key code and
 * action. Key-up and back events are expected to emit nothing. A second test expects a key pressed
 * before any React context exists to be consumed and only logged under "TVKey". Emitted events are
 * read from the JS calls recorded by the current React context.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.bridge.JavaOnlyMap;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchOpensReactRootAndForwardsRemoteKeyDownsToJs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnerio");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("ObneRio", activity.getMainComponentName());
        List<List<Object>> jsCalls = ((MainApplication) activity.getApplication()).getReactNativeHost()
            .getReactInstanceManager().getCurrentReactContext().getJSCalls();

        int[] forwarded = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
        for (int keyCode : forwarded) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Exactly three calls: the key-up and back events add none.
        assertEquals(forwarded.length, jsCalls.size());
        for (int i = 0; i < forwarded.length; i++) {
            List<Object> call = jsCalls.get(i);
            assertEquals("emit", call.get(0));
            assertEquals("TV_KEY_EVENT", call.get(1));
            // Action 0 equals KeyEvent.ACTION_DOWN.
            assertEquals(Map.of("keyCode", forwarded[i], "action", 0), ((JavaOnlyMap) call.get(2)).toHashMap());
        }
    }

    @Test
    public void keyBeforeReactContextIsOnlyLogged() {
        // Without setup() onCreate never runs, so no React context exists yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(ShadowLog.getLogsForTag("TVKey").get(0).msg.startsWith("sendKeyEvent failed"));
    }
}
