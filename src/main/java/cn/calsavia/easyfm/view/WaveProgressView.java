/*
 * Draws a shape taken from the view's background, filled with a moving wave up to a progress
 * level, with a line of text on top. Each frame createWaveBitmap builds a view-sized bitmap, fills
 * a wave path below mWaveLevel, composites the background bitmap over it with PorterDuff modes and
 * draws the text. mWaveLevel returns to the bottom on each measure and eases toward the height
 * fraction set by animateProgress. A Handler loop invalidates every mFrameDelay ms while
 * needsNextFrame holds; attach restarts it and detach cancels it.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class WaveProgressView extends View {

    /** 波浪振幅 **/
    private float mWaveAmplitude = 20;
    /** 波浪波长 **/
    private float mWaveLength = 100;
    /** 波浪颜色 16进制 **/
    private String mWaveColor = "#5be4ef";
    /** 波浪移动速度 **/
    private int mWaveSpeed = 30;

    /** 文字 **/
    private String mText = "";
    /**
     * Parsed with Color.parseColor on every frame, so it must be a string that method accepts.
     */
    private String mTextColor = "#FFFFFF";
    /** 文字大小 **/
    private int mTextSize = 20;

    /** 画波浪的 **/
    private Paint mWavePaint;
    /** 画文字的 **/
    private Paint mTextPaint;

    /** 最大值 **/
    private int mMaxProgress = 100;
    /** 实际显示的进度 **/
    private int mShowProgress = 0;

    /** 偏移量 **/
    private float mOffset = 0f;

    /** 波的水平面 0为最上面，控件高度为最下面 **/
    private float mWaveLevel;

    /** 宽范围 **/
    private int mWidth;
    /** 高范围 **/
    private int mHeight;

    /** 画波浪的path **/
    private Path mWavePath;
    /** 波浪一共占多少个周期 **/
    private static final int PERIOD_COUNT = 3;
    private static final int MSG_INVALIDATE = 1911;
    /** 每帧消息间隔时间单位毫秒 **/
    private int mFrameDelay = 1000/100;

    /** 用于生成波浪的主体图像 **/
    private Bitmap mMaskBitmap;

    /**
     * Each frame message redraws and, while needsNextFrame holds, queues the next one mFrameDelay
     * ms later, which is 1000 / 100 = 10 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
                if (needsNextFrame()) {
                    mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, mFrameDelay);
                }
            }
        }
    };


    /**
     * 动态设置水波进度和文字
     */
    public void animateProgress(int progress, String msg) {
        this.mShowProgress = progress;
        this.mText = msg;
        // Starts the loop after 100 ms; the next createWaveBitmap picks up the new target level.
        mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, 100);
    }

    private boolean needsNextFrame() {
        // mWaveLevel counts down from the top, so 1 or more means the water has not reached the
        // top. The loop stops only once progress equals the maximum and the level is within 1 px
        // of the top.
        return mShowProgress != mMaxProgress || mWaveLevel >= 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dropping pending messages first keeps a reattach from running two chains at once.
        mHandler.removeMessages(MSG_INVALIDATE);
        if (needsNextFrame()) {
            mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, mFrameDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(MSG_INVALIDATE);
        super.onDetachedFromWindow();
    }

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public void setTextStyle(String textColor, int textSize) {
        this.mTextColor = textColor;
        this.mTextSize = textSize;
    }

    /**
     * 设置波浪形状，波浪振幅，波浪波长
     */
    public void setWaveShape(float mWaveAmplitude,float mWaveLength) {
        this.mWaveAmplitude = mWaveAmplitude;
        // Stored halved because the path uses mWaveLength as a quarter period: a requested length
        // of 100 becomes 50, so each full wave spans 4 × 50 = 200 px.
        this.mWaveLength = mWaveLength/2;
    }

    /**
     * 设置水波颜色
     */
    public void setWaveColor(String waveColor) {
        this.mWaveColor = waveColor;
    }

    public void setmWaveSpeed(int mWaveSpeed) {
        this.mWaveSpeed = mWaveSpeed;
    }

    private void init() {
        if (getBackground() == null) {
            // A background is required because it becomes the mask that shapes the wave.
            throw new IllegalArgumentException(String.format("background is null."));
        }
        this.mMaskBitmap = toBitmap(getBackground());

        mWavePath = new Path();
        mWavePaint = new Paint();
        //设置抗锯齿
        mWavePaint.setAntiAlias(true);
        //仅实心填充
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setFilterBitmap(true);
        // SRC_OUT on a fresh transparent bitmap leaves the wave pixels as drawn, since nothing
        // lies beneath them yet.
        mWavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Each measure puts the water back at the bottom, so a new layout replays the rise from
        // empty.
        mWaveLevel = mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMaskBitmap != null) {
            canvas.drawBitmap(createWaveBitmap(), 0, 0, null);
        }

    }

    /**
     * 创建波浪图像
     */
    private Bitmap createWaveBitmap() {
        mWavePaint.setColor(Color.parseColor(mWaveColor));
        mTextPaint.setColor(Color.parseColor(mTextColor));
        mTextPaint.setTextSize(mTextSize);

        /** 创建一个和View一样大的画布 **/
        Paint mSrcOutLinePaint = new Paint();
        mSrcOutLinePaint.setAntiAlias(true);
        Bitmap finalMaskBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas waveCanvas = new Canvas(finalMaskBitmap);

        // Target level in pixels from the top: height 200, max 100 and progress 30 give 200 × 70 /
        // 100 = 140. mMaxProgress must be nonzero.
        int progressOffest = mHeight * (mMaxProgress - mShowProgress) / mMaxProgress;
        if (mWaveLevel > progressOffest) {
            // Moves one tenth of the remaining distance per frame (200, 194, 188.6 … toward 140)
            // and only ever rises.
            mWaveLevel = mWaveLevel - (mWaveLevel - progressOffest) / 10;
        }
        mWavePath.reset();
        mWavePath.moveTo((0 - mOffset), mWaveLevel);

        int parseWidth = ((int) mWaveLength * 4);

        // One iteration is one period of 4 × mWaveLength. A quadratic curve reaches half its
        // control offset, so amplitude 20 gives peaks of 10 px. Width 300 with length 100 gives
        // (300 / 400 + 1) × 3 = 3 periods, or 1200 px, which covers any offset.
        for (int i = 0, size = mWidth / parseWidth + 1; i < size * PERIOD_COUNT; i++) {
            mWavePath.quadTo((i * 4 + 1) * mWaveLength - mOffset, mWaveLevel - mWaveAmplitude, (i * 4 + 2) * mWaveLength
                    - mOffset, mWaveLevel);
            mWavePath.quadTo((i * 4 + 3) * mWaveLength - mOffset, mWaveLevel + mWaveAmplitude, (i * 4 + 4) * mWaveLength
                    - mOffset, mWaveLevel);
        }

        // Shifts the wave by 100 / 30 ≈ 3.3 px per frame by default, wrapping at one period.
        mOffset += mWaveLength / mWaveSpeed;
        mOffset %= mWaveLength * 4;
        // 填充矩形到底部
        mWavePath.lineTo(mWidth, mHeight);
        mWavePath.lineTo(0, mHeight);
        mWavePath.close();

        waveCanvas.drawPath(mWavePath, mWavePaint);

        int minWidth = Math.min(mWidth, mHeight);
        // Scaled to a square of the smaller side and drawn at the top-left; it replaces
        // mMaskBitmap, so later frames rescale the scaled copy.
        mMaskBitmap = Bitmap.createScaledBitmap(mMaskBitmap, minWidth, minWidth, false);

        // DST_ATOP takes the mask's alpha everywhere: wave color where the wave was drawn, mask
        // color elsewhere.
        mSrcOutLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        waveCanvas.drawBitmap(mMaskBitmap, 0, 0, mSrcOutLinePaint);

        // mHeight / 2 is the text's baseline, so the text sits just above the vertical centre.
        waveCanvas.drawText(mText, mWidth / 2, mHeight / 2, mTextPaint);
        return finalMaskBitmap;
    }

    /**
     * 将Drawable转Bitmap
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // Other drawables are drawn at their intrinsic size, which must be positive for
            // createBitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // With no mask, onDraw draws nothing.
            return null;
        }
    }
}
