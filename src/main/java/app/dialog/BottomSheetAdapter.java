/*
 * Supplies the rows of a bottom-sheet list of strings, choosing one of four row layouts from each
 * row's position and from whether a title sits above the list. getItemViewType picks a type
 * constant, getLayoutId turns it into a layout resource, and every type shares ItemViewHolder,
 * which writes the string into a single text view.
 */
package app.dialog;

import android.view.View;

import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.roundwidget.JmRoundTextView;

import java.util.List;

import app.adapter.ListAdapter;
import app.adapter.ViewHolder;

public class BottomSheetAdapter extends ListAdapter<String> {
    
    /**
     * These constants must stay distinct, because getLayoutId tells the layouts apart only by
     * comparing against them.
     */
    public final int typeDefault = 0;
    public final int typeTop = 1;
    public final int typeBottom = 2;
    public final int typeSingle = 3;
    
    public boolean noTitle;

    public BottomSheetAdapter(List<String> items, boolean noTitle) {
        data = items;
        this.noTitle = noTitle;
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == typeDefault) {
            return R.layout.jm_bottom_sheet_item;
        } else if (viewType == typeTop) {
            return R.layout.jm_bottom_sheet_item_top;
        } else if (viewType == typeBottom) {
            return R.layout.jm_bottom_sheet_item_bottom;
        } else if (viewType == typeSingle) {
            return R.layout.jm_bottom_sheet_item_single;
        } else {
            // An unknown type yields 0, which is not a layout resource.
            return 0;
        }
    }

    // Without a title the first item takes the rounded top itself
    @Override
    public int getItemViewType(int position) {
        if (noTitle) {
            // A lone item is checked first because position 0 would otherwise count as both top
            // and bottom.
            if (data.size() == 1) {
                return typeSingle;
            }
            if (position == 0) {
                return typeTop;
            } else if (position == data.size() - 1) {
                return typeBottom;
            }
        } else {
            // With a title above the list, only the last row differs, so a one-item list gets
            // typeBottom; without a title, three items give top, default and bottom.
            if (position == data.size() - 1) {
                return typeBottom;
            }
        }
        return typeDefault;
    }
    
    @Override
    public ViewHolder<String> createViewHolder(View view, int viewType) {
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends ViewHolder<String> {

        public JmRoundTextView textView;


        public ItemViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.bottom_sheet_item_tv);
        }

        @Override
        public void bind(String item, int position) {
            textView.setText(item);
        }
    }
    
}
