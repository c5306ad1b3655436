/*
 * Base of a ListAdapter row: it keeps the inflated view, and subclasses fill it in bind.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a {@link ListAdapter}. */
public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
