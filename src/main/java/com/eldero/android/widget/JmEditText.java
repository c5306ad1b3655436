/*
 * EditText with a rounded, bordered background, an optional left icon and an optional clear button
 * on the right. Both constructors call initAttributes, which reads the XML attributes, loads the
 * icons and builds the background once. onFocusChanged and onTextChanged show the clear icon only
 * while the field is focused and not empty. onTouchEvent treats a finger lift over that icon as a
 * request to empty the text.
 */
package com.eldero.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.eldero.android.jssdklib.R;

/**
 * description：一个带有圆角、描边、背景色，左、右带图标的EditText
 */
public class JmEditText extends AppCompatEditText {
    public Drawable leftIcon = null; //左图标
    public int leftIconId;
    public int leftIconWidth;
    public int leftIconHeight;

    public Drawable deleteIcon = null; //删除图标
    public int deleteIconId;
    public int deleteIconWidth;
    public int deleteIconHeight;
    public boolean hasDelete = true; //是否有删除图标 默认有

    public Paint paint = new Paint();
    public int backgroundColor;
    public int strokeColor;

    // 描边，四角一样
    public int strokeWidth;
    // 描边，分别设置四角
    public int leftStrokeWidth;
    public int topStrokeWidth;
    public int rightStrokeWidth;
    public int bottomStrokeWidth;

    public float cornerRadius;

    /**
     * No single-argument constructor exists, so the view is built with an AttributeSet, usually
     * from layout XML.
     */
    public JmEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public JmEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 初始化参数
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JmEditText);
        // -1 is the "no left icon" marker; initAttributes then skips initLeftIcon and leftIcon
        // stays null.
        leftIconId = typedArray.getResourceId(R.styleable.JmEditText_jm_left_icon, -1);
        leftIconWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_left_width, 0);
        leftIconHeight = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_left_height, 0);

        // Without the attribute the library's own delete drawable is used, so the clear icon
        // exists unless jm_hasDelete is false.
        deleteIconId = typedArray.getResourceId(R.styleable.JmEditText_jm_delete_icon, R.drawable.jm_edittext_delete_icon);
        deleteIconWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_delete_width, 0);
        deleteIconHeight = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_delete_height, 0);

        hasDelete = typedArray.getBoolean(R.styleable.JmEditText_jm_hasDelete, true);

        backgroundColor = typedArray.getColor(R.styleable.JmEditText_jm_background, Color.TRANSPARENT);
        strokeColor = typedArray.getColor(R.styleable.JmEditText_jm_strokeColor, 0xffEAEAEA);
        // A non-zero strokeWidth wins over the four per-side widths in applyBackground.
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_strokeWidth, 0);
        leftStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_left_strokeWidth, 0);
        topStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_top_strokeWidth, 0);
        rightStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_right_strokeWidth, 0);
        bottomStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.JmEditText_jm_bottom_strokeWidth, 0);
        cornerRadius = typedArray.getDimension(R.styleable.JmEditText_jm_cornerRadius, 0);
        // Every attribute is read before this, because the TypedArray must not be used after
        // recycle.
        typedArray.recycle();

        //初始化 左、右图标
        if (leftIconId != -1) {
            initLeftIcon();
        }
        if (hasDelete) {
            initDeleteIcon();
        }
        //设置背景色
        applyBackground();
    }

    //设置背景
    public final void applyBackground() {
        // The border is not a real stroke: the strokeColor rectangle is drawn under the fill, and
        // the fill is inset by the stroke widths. With strokeWidth 2, the fill shrinks 2 px on
        // each side and leaves a 2 px ring of strokeColor.
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setCornerRadius(cornerRadius);
        strokeDrawable.setColor(strokeColor);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(backgroundColor);

        Drawable[] drawables = {strokeDrawable, backgroundDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        //设置描边
        if (strokeWidth != 0) {
            layerDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        } else {
            // With every per-side width 0 the fill covers the stroke layer completely, so no
            // border shows.
            layerDrawable.setLayerInset(1, leftStrokeWidth, topStrokeWidth, rightStrokeWidth, bottomStrokeWidth);
        }
        setBackground(layerDrawable);
    }

    //初始化右快图标，即清除所有内容的标志图
    public final void initDeleteIcon() {
        // A width or height left at 0 falls back to the drawable's own size. For a 48x48 drawable
        // with only a width of 24 set, the bounds become 0,0,24,48.
        deleteIcon = getResources().getDrawable(deleteIconId);
        if (deleteIconWidth == 0) {
            deleteIconWidth = deleteIcon.getIntrinsicWidth();
        }
        if (deleteIconHeight == 0) {
            deleteIconHeight = deleteIcon.getIntrinsicHeight();
        }
        // Bounds must be set before use because setCompoundDrawables draws drawables at their
        // existing bounds.
        deleteIcon.setBounds(0, 0, deleteIconWidth, deleteIconHeight);
    }

    /**
     * 初始化左图标，即所输入类型图例
     */
    public final void initLeftIcon() {
        leftIcon = getResources().getDrawable(leftIconId);
        if (leftIconWidth == 0) {
            leftIconWidth = leftIcon.getIntrinsicWidth();
        }
        if (leftIconHeight == 0) {
            leftIconHeight = leftIcon.getIntrinsicHeight();
        }
        leftIcon.setBounds(0, 0, leftIconWidth, leftIconHeight);
        // Sets only the left slot; setDeleteIconVisible re-sets leftIcon each time so the left
        // icon is not lost.
        setCompoundDrawables(leftIcon, null, null, null);
    }

    /**
     * 当焦点改变时调用
     */
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (hasDelete) {
            // length() is used here because this callback gets no text; losing focus always hides
            // the icon.
            setDeleteIconVisible(focused && length() > 0);
        }
    }

    /**
     * 当文字改变时调用
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (hasDelete) {
            setDeleteIconVisible(hasFocus() && text.length() > 0);
        }
    }

    /**
     * 更新删除图标显示状态
     */
    private void setDeleteIconVisible(boolean visible) {
        // The right slot doubles as the visibility flag that onTouchEvent checks.
        setCompoundDrawables(leftIcon, null, visible ? deleteIcon : null, null);
    }

    /**
     * 处理删除图标点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The delete icon counts only while it is shown (the right compound drawable).
            Drawable endDrawable = getCompoundDrawables()[2];
            if (endDrawable != null) {
                float x = event.getX();
                // The hit test is horizontal only and takes the icon to sit flush against the
                // right padding. With width 600, paddingRight 20 and a 40 px icon, taps with x
                // from 540 to 580 clear the text.
                int iconLeft = getWidth() - getPaddingRight() - endDrawable.getBounds().width();
                int iconRight = getWidth() - getPaddingRight();
                if (x >= iconLeft && x <= iconRight) {
                    setText("");
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling also happen after a
        // clear.
        return super.onTouchEvent(event);
    }
}
