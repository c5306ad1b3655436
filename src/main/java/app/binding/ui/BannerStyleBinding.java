/*
 * Binds the banner layout, which has no variables or observed values. The constructor maps six
 * views, clears the tag on the root drag container and calls invalidateAll. executeBindings only
 * clears dirtyFlags, so hasPendingBindings becomes false after the first pass.
 */
package app.binding.ui;

import android.view.View;

import com.zenbefen.android.lib_architecture.R;

public class BannerStyleBinding extends AbstractBannerBinding {

    /**
     * Slots 1 to 5 come from these ids; slot 0 is the root drag container, filled without an id
     * entry.
     */
    public static final android.util.SparseIntArray viewIdMap;
    static {
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.sliderStyle, 1);
        viewIdMap.put(R.id.snackbar_close, 2);
        viewIdMap.put(R.id.banner, 3);
        viewIdMap.put(R.id.indicator, 4);
        viewIdMap.put(R.id.tiledStyle, 5);
    }

    public long dirtyFlags = -1;

    public BannerStyleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: one per mapped id plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdMap));
    }
    public BannerStyleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so onFieldChange always returns false and executeBindings() only clears the flag.
        super(bindingComponent, root, 0
            , (com.youth.banner.Banner) bindings[3]
            , (com.zenbefen.android.lib_hogeview.custom.InterceptDragFrameLayout) bindings[0]
            , (com.youth.banner.indicator.RectangleIndicator) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (com.zenbefen.android.lib_hogeview.view.HogeImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            );
        // Only the root needs its tag cleared; the other five views are found by id.
        this.dragContainer.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag, and any nonzero value makes hasPendingBindings() report pending work.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and stores nothing, since this binding has no variables.
        return true;
    }

}
