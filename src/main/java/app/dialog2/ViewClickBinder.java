/*
 * Attaches one click listener to a view and, if it is a group, to every descendant, walking the
 * tree depth first. Callers reach it through a lazily created shared instance.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;

/**
 * 绑定布局中所有的View的点击事件
 */
public class ViewClickBinder {
    public static ViewClickBinder instance;

    public static ViewClickBinder getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (ViewClickBinder.class) {
                if (instance == null) {
                    instance = new ViewClickBinder();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定点击事件
     */
    public final void bindClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) return;
        view.setOnClickListener(onClickListener);
        if(view instanceof  ViewGroup){
            bindChildren((ViewGroup)view,onClickListener);
        }
    }

    /**
     * 绑定整个布局的点击事件，包括子View的
     */
    public final void bindChildren(ViewGroup viewGroup, View.OnClickListener onClickListener) {
        // Any exception ends the walk quietly, leaving the views visited so far bound and the rest
        // unbound.
        try {
            // Sets the group's own listener even though bindClickListener already did, because
            // nested groups are reached only through this recursive call.
            viewGroup.setOnClickListener(onClickListener);
            View temp;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                temp = viewGroup.getChildAt(i);
                if (temp instanceof ViewGroup) {
                    bindChildren((ViewGroup) temp, onClickListener);
                }
                else if (temp != null) {
                    temp.setOnClickListener(onClickListener);
                }
            }
        }
        catch (Exception e) {
        }
    }


    /**
     * 绑定控件的点击事件
     */
    public void bind(View root, View.OnClickListener onClickListener) {
        bindClickListener(root, onClickListener);
    }
}
