/*
 * Square loading spinner that draws twelve round-capped spokes whose opacity rises around the
 * circle, and turns the pattern 30 degrees per frame. A repeating ValueAnimator steps frame from 0
 * to 11 every 600 ms. Its listener stores the value and invalidates, and onDraw rotates the spokes
 * by frame times 30. Attaching or becoming visible starts the animator; detaching or being hidden
 * cancels it and drops it.
 */
package com.eldero.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.eldero.android.jssdklib.R;

import com.blankj.utilcode.util.SizeUtils;

public class JmLoadingView extends View {

    //画笔
    public Paint paint;
    //尺寸，即整个View的大小，注意：!!!这个View的尺寸始终是正方形，因为加载动画都是转圈动画
    public int size;
    //颜色
    public int color;
    //用来绘制动画的帧数
    public int frame = 0;
    //执行动画
    public ValueAnimator animator;
    //动画更新监听器
    public ValueAnimator.AnimatorUpdateListener updateListener = animation -> updateFrame(animation);

    public JmLoadingView(Context context) {
        this(context, null);
    }

    public JmLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JmLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.JmLoadingView);
        // Defaults to 32dp when the attribute is absent; onMeasure reports this value as both
        // width and height.
        size = ta.getDimensionPixelSize(R.styleable.JmLoadingView_loading_view_size, SizeUtils.dp2px(32.0F));
        color = ta.getInt(R.styleable.JmLoadingView_android_color, Color.WHITE);
        ta.recycle();

        //初始化画笔
        initPaint();
    }

    /**
     * 测量 loadingView 大小
     * @param widthMeasureSpec  宽度测量规约
     * @param heightMeasureSpec 高度测量规约
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这个View 的宽高始终一致
        setMeasuredDimension(size, size);
    }

    /**
     * 执行绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer save lets restoreToCount undo the rotate and translate calls that drawSpinner
        // stacks on the canvas.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //每一帧转过30度
        drawSpinner(canvas, frame * 30);

        canvas.restoreToCount(count);
    }

    /**
     * 绘制转圈动画
     */
    public final void drawSpinner(Canvas canvas, int degree) {
        // Both sizes scale with the view. For size 96 the spokes are 8 px thick and 16 px long.
        int strokeWidth = size / 12;
        int length = size / 6;
        paint.setStrokeWidth(strokeWidth);
        //这个旋转角度就是需要绘制的线的排布角度（可类比时钟），由提供的参数决定
        canvas.rotate(degree, size / 2, size / 2);
        canvas.translate(size / 2, size / 2);

        //画布变换到准备绘制线条的位置
        for (int i = 0; i < 12; i++) {
            // 360 / 12 is integer 30, so the twelve turns add up to a full circle.
            canvas.rotate(360 / 12);
            // Alpha climbs from 21 for the first spoke to 255 for the last, which gives the fading
            // tail.
            paint.setAlpha((int) ((i + 1) * 255f / 12));
            //一根线的中点在圆心上
            canvas.translate(0, (-size / 2) + (strokeWidth / 2));
            canvas.drawLine(0, 0, 0, length, paint);
            canvas.translate(0, (size / 2) - (strokeWidth / 2));
        }
    }

    /**
     * 更新进度属性
     */
    private void updateFrame(ValueAnimator animator) {
        // ofInt produces Integer values, so this cast matches the animator built in
        // startAnimation.
        frame = (int) animator.getAnimatedValue();
        //重绘
        invalidate();
    }

    /**
     * 初始化画笔
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        //抗锯齿
        paint.setAntiAlias(true);
        //线条两端的样式为圆头
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 12 - 1);
            animator.addUpdateListener(updateListener);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else {
            // A running animator is left as it is, so repeated calls from attach and visibility
            // changes don't restart the cycle.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.removeAllUpdateListeners();
            // 取消
            animator.cancel();
            // Nulling the field makes the next startAnimation build a fresh animator with the
            // listener attached again.
            animator = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        // Only a new layout is asked for, because onMeasure and drawSpinner both read size.
        requestLayout();
    }
}
