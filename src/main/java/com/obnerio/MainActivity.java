package com.obnerio;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the activity always starts fresh after being
        // recreated.
        super.onCreate(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are forwarded; the matching key-up events go to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // 上一首/下一首 — 发送给JS，由JS控制播放器
                sendKeyEvent(keyCode);
                return true;
                // Directional and confirm keys are also consumed, so native focus movement does
                // not happen and JS must handle navigation.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:    // 遥控器确认键
                sendKeyEvent(keyCode);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                sendKeyEvent(keyCode);
                return true; // 拦截，交给JS处理
            case KeyEvent.KEYCODE_BACK:
                // 返回键交给系统处理
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Emits the TV_KEY_EVENT event to JS. Before the React context exists, the null context throws
     * and the key press is only logged, then lost.
     */
    private void sendKeyEvent(int keyCode) {
        try {
            WritableMap params = Arguments.createMap();
            params.putInt("keyCode", keyCode);
            params.putInt("action", KeyEvent.ACTION_DOWN);
            ReactContext context = getReactInstanceManager().getCurrentReactContext();
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("TV_KEY_EVENT", params);
        } catch (Exception e) {
            Log.e("TVKey", "sendKeyEvent failed: " + e.getMessage());
        }
    }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "ObneRio";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. We use {@link
   * DefaultReactActivityDelegate} which allows you to enable New Architecture with a single boolean
   * flags {@link DefaultNewArchitectureEntryPoint#getFabricEnabled()}
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }
}
