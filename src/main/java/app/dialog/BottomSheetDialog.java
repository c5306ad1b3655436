/*
 * Shows a bottom-aligned, full-width dialog whose content view slides up and fades in when shown,
 * and slides down and fades out before the real dismissal. Every setContentView overload records
 * the view in contentView, because both animations run on that view. The animating flag is set
 * while the exit animation runs, and dismiss returns early while it is set. BottomSheetBuilder
 * inflates the sheet layout, hides the title and its divider when no title is given, fills a
 * vertical list from the item array, and dismisses after a cancel tap or an item tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.roundwidget.JmRoundButton;
import com.eldero.android.widget.roundwidget.JmRoundTextView;

import java.util.Arrays;

import com.blankj.utilcode.util.StringUtils;

public class BottomSheetDialog extends Dialog {

    /**
     * Set to true by the exit animation's start callback and back to false by its end callback, so
     * calls to dismiss made in between are ignored.
     */
    public boolean animating = false;
    
    public View contentView;

    public BottomSheetDialog(Context context) {
        this(context, R.style.BottomSheet);
    }

    public BottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        if (animating) {
            return;
        }
        // The window is not closed here; Dialog.dismiss runs only once the exit animation has
        // ended.
        animateDismiss();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        contentView = view;
        super.setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Full width with bottom gravity anchors the window along the bottom edge of the
            // screen.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated without a parent and passed to the View overload, so contentView
        // is the same view the window shows.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        super.setContentView(contentView);
    }
    
    @Override
    public void show() {
        super.show();
        // The entrance starts after super.show, which creates the dialog and runs onCreate on the
        // first show.
        animateIn();
    }
    
    public final void animateDismiss() {
        if (contentView == null) {
            return;
        }
        // Y moves from 0 to 1 times the view's own height, so the sheet slides down by its full
        // height while alpha goes from 1 to 0.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        // Passing true makes both child animations use the set's interpolator, so the decelerate
        // curve applies to the slide and the fade.
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(trans);
        anim.addAnimation(alpha);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200L);
        // Fill-after keeps the view in its final state, moved down and transparent, until the
        // window is actually removed.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The real dismissal is posted to run after this callback returns, and it calls
                // Dialog.dismiss directly so this class's override is skipped; any exception it
                // throws is swallowed.
                contentView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            BottomSheetDialog.super.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(anim);
    }
    
    public final void animateIn() {
        if (contentView == null) {
            return;
        }
        // The entrance mirrors the exit: the view starts one own-height below its place and fully
        // transparent, then settles at rest over 200 ms.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(trans);
        anim.addAnimation(alpha);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200L);
        anim.setFillAfter(true);
        contentView.startAnimation(anim);
    }
    
    /**
     * Collects the title, the items and a listener, then builds a ready-to-show sheet.
     */
    public static class BottomSheetBuilder {

        public CharSequence title;
        public String[] items;
        public Context context;
        public OnItemClickListener listener;


        public BottomSheetBuilder(Context context) {
            this.context = context;

        }

        public BottomSheetBuilder setOnItemClickListener(OnItemClickListener l) {
            this.listener = l;
            return this;
        }

        public BottomSheetBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public BottomSheetBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * setItems must be called before create, because the array is wrapped by Arrays.asList,
         * which needs a non-null array.
         */
        public BottomSheetDialog create() {
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            dialog.setContentView(R.layout.jm_bottom_sheet_dialog);
            JmRoundTextView tvTitle = dialog.findViewById(R.id.dialog_tilte_tv);
            JmRoundButton btnCancel = dialog.findViewById(R.id.dialog_cancel_btn);
            RecyclerView rvList = dialog.findViewById(R.id.dialog_list_rv);
            View lineView = dialog.findViewById(R.id.dialog_line_view);
            // StringUtils.isEmpty treats both null and zero-length text as empty, so either one
            // hides the title and the line below it.
            tvTitle.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            lineView.setVisibility(!StringUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            tvTitle.setText(title);

            btnCancel.setOnClickListener((v) -> {
                dialog.dismiss();
            });

            rvList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // An empty title is passed as noTitle, which makes the adapter give the first row the
            // top layout itself.
            BottomSheetAdapter adapter = new BottomSheetAdapter(Arrays.asList(items), StringUtils.isEmpty(title));
            rvList.setAdapter(adapter);
            // The listener is optional; whether or not it is set, an item tap then dismisses the
            // sheet.
            adapter.setOnItemClickListener((item, index) -> {
                if (listener != null) {
                    listener.onItemClick(item, index);
                }
                dialog.dismiss();
            });
            return dialog;
        }


        /**
         * Called with the tapped string and its position in the items array.
         */
        public interface OnItemClickListener {
            
            public void onItemClick(String item, int position);
        }
    }

}
