/*
 * Lets the user set screen brightness with a slider while the window can show over the lock
 * screen. initView finds the slider and sets the window flags. initData must run after it: it
 * gives the slider a 0–255 range and attaches a listener that passes each value to
 * setScreenBrightness and stores it in the application's shared temporary data. It then seeds the
 * slider with the current system brightness, which runs the listener once whenever that value
 * differs from the slider's current progress.
 */
package cn.calsavia.easyfm.activity;

import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;

/**
 * 护眼模式
 */

public class NightModeActivity extends BaseActivity {

    private SeekBar brightnessBar;

    @Override
    public void initView() {
        brightnessBar = findViewById(R.id.sb_light);
        // These two flags let this window appear over the keyguard instead of behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    @Override
    public void initData() {
        // 255 is the top of the system SCREEN_BRIGHTNESS scale that getSystemBrightness reads, so
        // slider positions map one to one onto that value.
        brightnessBar.setMax(255);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setScreenBrightness(i);
                EZFMApplication.getInstance().getTempData().setBrightness(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        int defSystemBrightness = getSystemBrightness();
        brightnessBar.setProgress(defSystemBrightness);
    }

    /**
     * 获取系统当前亮度，取不到时为 125
     */
    private int getSystemBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_night_mode;
    }
}
