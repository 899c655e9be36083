/*
 * Base activity that adds a per-window brightness setter to the lifecycle-aware activity the
 * screens extend.
 */
package cn.calsavia.easyfm.activity;

import android.view.WindowManager;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity whose Rx streams can be tied to its lifecycle
 * with bindToLifecycle().
 */
public abstract class DefaultActivity extends RxAppCompatActivity {

    /**
     * Sets this window's brightness from a value of 0 to 255, the range of the system setting.
     */
    public void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Scales 0..255 onto the window's 0..1 range; for example, 128 gives about 0.5. Only this
        // window changes, and the value is not range-checked.
        params.screenBrightness = brightness / 255f;
        getWindow().setAttributes(params);
    }
}
