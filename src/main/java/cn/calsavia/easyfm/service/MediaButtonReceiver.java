/*
 * Turns media-button key presses into the app broadcasts "N_PLAY", "N_NEXT" and "N_PRE", acting
 * only on key-down events so a press is handled once. Headset-hook presses share static timestamps
 * to tell a single press from a double one.
 */
package cn.calsavia.easyfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver  extends BroadcastReceiver {
    /**
     * Static because Android creates a new receiver instance for each broadcast, so the time of
     * the last press must outlive the instance.
     */
    static long previousClickTime;
    /**
     * Starts at class-load time, so a hook press within 500 ms of the class loading already counts
     * as a double press.
     */
    static long lastClickTime = System.currentTimeMillis();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        String action = intent.getAction();
        if(action == null)
            return;
        if(action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(event == null)
                return;
            int action1 = event.getAction();
            int keyCode;
            if (action1 == KeyEvent.ACTION_DOWN) {
                keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // a second press within 500 ms counts as a double click
                        previousClickTime = lastClickTime;
                        lastClickTime = System.currentTimeMillis();
                        // Presses at 10,000 ms and 10,300 ms are 300 ms apart, which sends N_NEXT;
                        // a third press at 11,000 ms is 700 ms after the second and sends N_PLAY.
                        if(lastClickTime - previousClickTime < 500) {
                            context.sendBroadcast(new Intent("N_NEXT"));
                            System.out.println("clickTwice");
                        }else {
                            context.sendBroadcast(new Intent("N_PLAY"));
                            System.out.println("clickOnce");
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        context.sendBroadcast(new Intent("N_PLAY"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.sendBroadcast(new Intent("N_NEXT"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.sendBroadcast(new Intent("N_PRE"));
                        break;
                }
            }
        }
    }
}
