/*
 * Draws a black disc that fills a square view, then erases a centred circle of innerRadius from
 * it. The result is a black ring with a transparent hole whose size setInnerRadius controls.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import cn.lansatec.libproject.R;

/**
 * 圆
 */
public class CircleView extends View {

    public int radius;

    /**
     * Zero until setInnerRadius is called, so by default no hole is cut.
     */
    public float innerRadius = 0;

    public Paint backgroundPaint;

    public Paint clearPaint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     *  初始化画笔
     */
    public final void initPaints() {
        // A software layer gives the view its own bitmap, so the CLEAR mode below erases only this
        // view's pixels and lets what lies beneath show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(pdf);
        clearPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(4);
        backgroundPaint.setColor(getResources().getColor(R.color.color_black));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int minScreenSize = Math.min(widthSpecSize, heightSpecSize);
        // The smaller spec size is halved to give the radius of a square view: 400 × 250 gives
        // radius 125.
        radius = minScreenSize / 2;
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawCircles(canvas);
    }

    /**
     * 绘制圆形
     * @param canvas 画布
     */
    public final void drawCircles(Canvas canvas) {
        canvas.save();
        canvas.translate(radius, radius);
        canvas.drawCircle(0, 0, radius, backgroundPaint);
        canvas.restore();
        canvas.save();
        canvas.translate(radius, radius);
        // Must come after the disc, since CLEAR removes the black already drawn inside
        // innerRadius. A hole larger than radius erases the whole disc.
        canvas.drawCircle(0, 0, innerRadius,clearPaint);
        canvas.restore();
    }

    /**
     * 设置圆圈内部半径大小
     * @param innerRadius 半径
     */
    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        invalidate();
    }

    /**
     * 设置圆圈半径大小
     * @param radius 圆圈半径
     */
    public void setRadius(int radius) {
        // The value holds only until the next onMeasure computes it again.
        this.radius = radius;
        invalidate();
    }

}
