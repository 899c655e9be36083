/*
 * Video player view built on JZVideoPlayerStandard that supplies R.layout.jz_layout_standard
 * through getLayoutId. Its constructors and each of the other overrides pass straight through to
 * the base class. onClick lets the base handle every click first.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.calsavia.easyfm.R;
import cn.jzvd.JZVideoPlayerStandard;

public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public int getLayoutId() {
        return R.layout.jz_layout_standard;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler has already run by this point for every view, the fullscreen button
        // included.
        if (v.getId() == R.id.fullscreen) {
            int screen = this.bIY;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    /**
     * This and each override below calls the base method with the same arguments and adds no
     * behaviour.
     */
    @Override
    public void Gh() {
        super.Gh();
    }

    @Override
    public void Gi() {
        super.Gi();
    }

    @Override
    public void Gj() {
        super.Gj();
    }

    @Override
    public void Gk() {
        super.Gk();
    }

    @Override
    public void Gl() {
        super.Gl();
    }

    @Override
    public void Gm() {
        super.Gm();
    }

    @Override
    public void Gn() {
        super.Gn();
    }

    @Override
    public void cr(int screen, int state) {
        super.cr(screen, state);
    }

    @Override
    public void cs(int screen, int state) {
        super.cs(screen, state);
    }

    @Override
    public void Go() {
        super.Go();
    }

    @Override
    public void Gp() {
        super.Gp();
    }
}
