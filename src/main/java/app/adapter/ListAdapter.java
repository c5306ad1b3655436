/*
 * A RecyclerView adapter over the public data list. onCreateViewHolder inflates the subclass's
 * layout for the view type and asks the subclass for a holder. onBindViewHolder passes the item
 * and its position to the holder and wires the row's tap.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter: each row inflates getLayoutId(viewType), is bound by its holder and reports taps. */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<ViewHolder<T>> {

    /**
     * Public and assignable. getItemCount counts a null list as zero rows.
     */
    public List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public abstract int getLayoutId(int viewType);

    public abstract ViewHolder<T> createViewHolder(View view, int viewType);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder<T> holder, int position) {
        T item = data.get(position);
        holder.bind(item, position);
        // A fresh listener is set on each bind and captures this item and position. The listener
        // field is read at tap time, so a listener set later still applies.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int index);
    }
}
