/*
 * Base for dialogs built from a layout resource. The constructor removes the title and background,
 * inflates the subclass layout, routes clicks on every view in that layout to onViewClick, and
 * then lets the subclass set up its views. Width and height ratios are read only when the window
 * attaches, so they must be set before the dialog is shown.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.lansatec.libproject.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public View contentView;
    public int state;
    /**
     * A value of 0 (the default) means wrap content, exactly 1 means MATCH_PARENT, and any other
     * value is a fraction of screenHeight.
     */
    public float heightRatio;

    public BaseDialog(Context context) {
        super(context);
        // Order matters: initWindow requests no title, which Android requires before
        // setContentView runs in initView.
        initWindow();
        initView();
    }

    public void initWindow() {
        state = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置dialog无背景
    }

    public float screenHeight;
    public DisplayMetrics displayMetrics ;
    public Object tag;

    public void initView() {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        // getLayoutId and later initViews are subclass methods run inside this super constructor,
        // so subclass field initializers have not run yet.
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        tag = this.getClass().getSimpleName();
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // Every view in the layout, root included, gets this dialog as its click listener.
        // onViewClick therefore fires for any view tapped, with View.NO_ID for views that have no
        // id.
        ViewClickBinder.getInstance().bind(contentView, this);
        initViews();
    }

    public int gravity;

    /**
     * 设置窗口的Gravity
     */
    public BaseDialog setGravity(int gravity) {
        this.gravity = gravity;
        getWindow().setGravity(gravity);
        return this;
    }

    /**
     * The default of 1.0 is multiplied out to the full display width in pixels rather than
     * MATCH_PARENT, and 0 means wrap content.
     */
    public float widthRatio = 1.0f;

    public BaseDialog setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        return this;
    }

    public BaseDialog setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    /**
     * 不写viewById了
     */
    public <T extends View> T findView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public abstract void onViewClick(View view,int viewId);


    public BaseDialog bindClick(int viewId) {
        View view = findView(viewId);
        // An id not found in the layout is skipped. The listener set is the same one the binder
        // has already attached.
        if(view == null) return this;
        view.setOnClickListener(this);
        return this;
    }

    public BaseDialog bindClicks(int... viewIds) {
        for (int i = 0; viewIds != null && i < viewIds.length; i++) {
            bindClick(viewIds[i]);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view, view.getId());
    }

    /**
     * 0: 渐显, 1: 缩放, 2: 从下往上, 3: 从上往下
     */
    public void showWithAnimation(int animType) {
        Window dialogWindow = getWindow();
        // Each known type sets gravity and a window animation. Any other value shows the dialog
        // with its current gravity and animation unchanged.
        if (2==animType){
            setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom2top);
        }
        else if (3==animType){
            setGravity(Gravity.TOP);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_top2bottom);
        }
        else if (1==animType){
            setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_scale);
        }
        else if (0==animType){
            setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_alpha);
        }
        super.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // For example, a 1080-pixel-wide display with ratio 0.8 gives (int) 864.0 = 864 pixels.
        int  width = widthRatio == 0.0f ? ViewGroup.LayoutParams.WRAP_CONTENT :(int) (displayMetrics.widthPixels * widthRatio);
        // For example, ratio 0.5 with a screenHeight of 1920 captured in initView gives 960
        // pixels.
        int height = heightRatio == 0f?ViewGroup.LayoutParams.WRAP_CONTENT:(heightRatio==1?ViewGroup.LayoutParams.MATCH_PARENT:(int) (screenHeight * heightRatio));
        // Replaces the content view's layout params each time the window attaches, using display
        // sizes read at construction.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public DialogCallback callback;

    public BaseDialog setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }
}
