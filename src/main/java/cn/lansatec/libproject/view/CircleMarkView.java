/*
 * Draws a ring of tickCount radial tick marks in a square view, with an optional filled arc and
 * tip text near the top. Colours come from resources and the arc_color and line_height attributes,
 * which are read before the paints are built. startAnimation runs a java.util.Timer whose task
 * either moves a block of segmentSize active ticks around the ring (mode 0) or fills ticks one by
 * one (mode 1), and requests redraws from the timer thread. onDraw reads the same mode, animOffset
 * and progress fields. stopAnimation cancels the timer and resets that state to idle (mode -1);
 * detaching the view also calls it.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.lansatec.libproject.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆圈标记效果
 */
public class CircleMarkView extends View {

    /**
     * 圆周角度
     */
    public float fullAngle = 360;

    /**
     * 每个刻度线的高度
     */
    public int lineHeight = 40;

    /**
     * 刻度线个数
     */
    public int tickCount = 40;

    /**
     * 每个刻度角度
     */
    public float tickAngle = fullAngle / tickCount;

    /**
     * 圆圈半径
     */
    public int radius;

    /**
     * 刻度线画笔
     */
    public Paint tickPaint;

    /**
     * 默认灰色
     */
    public int inactiveColor;

    /**
     * 默认绿色
     */
    public int activeColor;

    /**
     * 提示信息
     */
    public String tipMsg;

    /**
     * 记录上一次提示信息
     */
    public String lastTipMsg;

    /**
     * 默认白色
     */
    public int textColor;

    /**
     * 文本画笔
     */
    public Paint textPaint;

    /**
     * 指示弧线半径
     */
    public int arcRadius;

    /**
     * 矩形
     */
    public RectF arcRect;

    /**
     * 弧线
     */
    public Paint arcPaint;

    /**
     * 文本x坐标
     */
    public int textX;

    /**
     * 文本y坐标
     */
    public int textY;

    /**
     * 默认红色
     */
    public int arcColor;

    /**
     * 轮替区间的刻度数
     */
    public final int segmentSize = 9;

    /**
     * 动画模式 -1：无 0：多刻度轮替 1：进度覆盖
     */
    public int mode = -1;

    /**
     * 动画帧偏移量（模式一）
     */
    public int animOffset = 0;

    /**
     * 覆盖进度
     */
    public int progress = 0;

    /**
     * 定时器
     */
    public Timer timer = null;

    /**
     * 定时任务
     */
    public TimerTask timerTask = null;

    /**
     * 动画运行标识
     */
    public boolean running = false;

    /**
     * 覆盖颜色
     */
    public int overrideColor = -1;

    /**
     * 是否使用覆盖颜色
     */
    public boolean useOverrideColor = false;

    public CircleMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initPaints because arcPaint takes its colour from arcColor.
        readAttributes(attrs, 0, 0);
        initPaints();
    }

    public CircleMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr, 0);
        initPaints();
    }

    /**
     * 属性赋值
     * @param attrs 属性集合
     * @param defStyleAttr 默认风格
     * @param resId 资源id
     */
    @SuppressWarnings("all")
    public final void readAttributes(AttributeSet attrs, int defStyleAttr, int resId) {
        // line_height is read as a pixel size with a default of 14 px, which replaces the field's
        // initial 40; arc_color falls back to a colour resource.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CircleMarkView, defStyleAttr, resId);
        lineHeight = ta.getDimensionPixelSize(R.styleable.CircleMarkView_line_height, 14);
        arcColor = ta.getColor(R.styleable.CircleMarkView_arc_color, getResources().getColor(R.color.color_f44e58));
        ta.recycle();
    }

    /**
     * 初始化画笔
     */
    public final void initPaints() {
        // 色调
        inactiveColor = getResources().getColor(R.color.color_a0a0a0);
        activeColor = getResources().getColor(R.color.color_44d7b6);
        textColor = getResources().getColor(android.R.color.white);

        // 刻度线画笔
        tickPaint = new Paint();
        // The colour set here is only a start value, because drawTicks picks a colour for every
        // tick.
        tickPaint.setStrokeWidth(6);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(inactiveColor);

        // 文本文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(4);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        // CENTER alignment makes textX the middle of the text, so drawTip can place it at the
        // view's centre.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(18));

        // 弧线画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(4);
        arcPaint.setColor(arcColor);
        // With FILL and useCenter false, drawArc fills the area between the arc and its chord
        // rather than stroking a line.
        arcPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置是否使用覆盖色
     * @param color 覆盖色
     * @param use 是否使用
     */
    public void setOverrideColor(int color, boolean use) {
        // Takes effect on the next draw, because nothing is invalidated here. When use is true
        // every tick takes overrideColor in any mode, but -1 falls back to inactiveColor.
        this.useOverrideColor = use;
        this.overrideColor = color;
    }

    /**
     * 初始化定时器
     */
    public final void initTimer() {
        // Returns while running so the scheduled task is not replaced. Timer and task are created
        // only when stopAnimation has set them to null, because a cancelled Timer or TimerTask
        // cannot be scheduled again.
        if (running) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so redraws go through postInvalidate. In mode 0
                    // animOffset runs from 0 to tickCount inclusive: with 40 ticks it goes 39, 40,
                    // then back to 0.
                    if (mode == 0) {
                        animOffset++;
                        if (animOffset > tickCount) {
                            animOffset = 0;
                        }
                        postInvalidate();
                    } else if (mode == 1) {
                        // In mode 1, progress tickCount shows every tick active. The next step
                        // gives tickCount + 1, which ends the animation and redraws all ticks
                        // inactive through stopAnimation(true).
                        progress++;
                        if (progress > tickCount) {
                            progress = 0;
                            stopAnimation(true);
                        } else {
                            postInvalidate();
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the timer so its thread stops posting redraws for a view that has left the
        // window.
        stopAnimation(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidate() {
        // On the main thread the view is invalidated at once; from any other thread the redraw is
        // posted to the UI thread, so setTipMsg and setRadius work from any thread.
        Looper mainLooper = Looper.getMainLooper();
        Thread thread = Thread.currentThread();
        if (mainLooper.getThread() == thread) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square view from the smaller spec size, whatever the spec mode: specs 301 × 500
        // give radius 150 and a 300 × 300 view.
        int minScreenSize = Math.min(widthSpecSize, heightSpecSize);
        radius = minScreenSize / 2;
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawTicks(canvas);
        drawTip(canvas);
    }

    /**
     * 绘制刻度
     * @param canvas 画布
     */
    public final void drawTicks(Canvas canvas) {
        canvas.save();
        // With the origin at the centre, each tick is a line from the rim point (0, radius) inward
        // by lineHeight / 2. That point is the bottom of the circle before any rotation.
        canvas.translate(radius, radius);
        if (mode != -1) {
            // While animating, a half turn moves tick 0 from the bottom to the top.
            canvas.rotate(180);
        }

        // Each pass turns the canvas clockwise by tickAngle (360 / 40 = 9 degrees with the
        // defaults), so index i lies i × tickAngle from tick 0.
        for (int index = 0; index < tickCount; index++) {
            if (useOverrideColor) {
                if (overrideColor != -1) {
                    tickPaint.setColor(overrideColor);
                } else {
                    tickPaint.setColor(inactiveColor);
                }
            } else {
                if (mode == 1) {
                    // 模式二：进度覆盖
                    if (index < progress) {
                        // Colours the first progress ticks: progress 0 shows none and progress 40
                        // shows all.
                        tickPaint.setColor(activeColor);
                    } else {
                        tickPaint.setColor(inactiveColor);
                    }
                } else if (mode == 0){
                    // 模式一：多刻度轮替
                    if (animOffset + segmentSize >= tickCount) {
                        // When the block runs past the last index it wraps to the start. With 40
                        // ticks and animOffset 35 the block ends at 44, so indices 0..3 and 35..39
                        // are active, nine in all.
                        if (index >= 0 && index < animOffset + segmentSize - tickCount) {
                            tickPaint.setColor(activeColor);
                        } else if (index >= animOffset && index < animOffset + segmentSize) {
                            tickPaint.setColor(activeColor);
                        } else {
                            tickPaint.setColor(inactiveColor);
                        }
                    } else {
                        // Without a wrap, animOffset 10 makes indices 10..18 active.
                        if (index >= animOffset && index < animOffset + segmentSize) {
                            tickPaint.setColor(activeColor);
                        } else {
                            tickPaint.setColor(inactiveColor);
                        }
                    }
                } else {
                    // In idle mode (-1) every tick is drawn inactive.
                    tickPaint.setColor(inactiveColor);
                }
            }
            canvas.drawLine(0, radius, 0, radius - (lineHeight / 2), tickPaint);
            canvas.rotate(tickAngle);
        }
        canvas.restore();
    }

    /**
     * 绘制提示信息
     * @param canvas 画布
     */
    public final void drawTip(Canvas canvas) {
        // A null or empty tip draws nothing, so clearing the message hides both the arc and the
        // text.
        if (!TextUtils.isEmpty(tipMsg)) {
            lastTipMsg = tipMsg;
            canvas.save();
            // The arc's oval is the view inset by lineHeight on every side. The arc starts at -30
            // degrees and sweeps -120, so it spans the top from the two o'clock to the ten o'clock
            // position.
            arcRect = new RectF(lineHeight, lineHeight, radius * 2 - lineHeight, radius * 2 - lineHeight);
            canvas.drawArc(arcRect, -30, -120, false, arcPaint);
            textX = radius;
            arcRadius = radius - lineHeight / 2;
            // With radius 200 and lineHeight 40, arcRadius is 180 and the baseline lies at 200 -
            // 90 - spToPx(14).
            textY = radius - (int) (arcRadius * 0.5) - spToPx(14);
            canvas.drawText(tipMsg, textX, textY, textPaint);
            canvas.restore();
        }
    }

    /**
     * 开始动画
     * @param mode 模式 0：多刻度轮替 1：进度覆盖
     * @param interval 刻度播放间隔时间（毫秒）
     */
    public synchronized void startAnimation(final int mode, int interval) {
        // Calls made while running are ignored, so a new mode or interval needs stopAnimation
        // first.
        if (running) {
            return;
        }
        this.progress = 0;
        this.mode = mode;
        initTimer();
        running = true;
        // The first step runs at once, then every interval milliseconds. Timer rejects an interval
        // that is not positive.
        timer.schedule(timerTask, 0, interval);
    }

    /**
     * 停止动画
     * @param restore 是否重绘
     */
    public synchronized void stopAnimation(boolean restore) {
        // Synchronized with startAnimation because it is called from the UI thread, from
        // onDetachedFromWindow and from the timer thread when mode 1 ends.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        running = false;
        mode = -1;
        progress = 0;
        animOffset = 0;
        if (restore) {
            // postInvalidate is used because this may run on the timer thread.
            postInvalidate();
        }
    }

    /**
     * 将sp转化为px
     * @param spValue sp
     */
    public final int spToPx(float spValue) {
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 18 sp at scaledDensity 2.75
        // gives 49.5 + 0.5 = 50.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 设置提示文字
     * @param tipMsg 提示文字
     */
    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
        invalidate();
    }

    /**
     * 设置圆圈半径大小
     * @param radius 圆圈半径
     */
    public void setRadius(int radius) {
        this.radius = radius;
        // Idle mode draws the ticks unrotated and inactive on the next frame. The radius holds
        // only until onMeasure computes it again.
        mode = -1;
        invalidate();
    }

}
