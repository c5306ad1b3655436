/*
 * Binds the splash pager layout, which has no variables or observed values. The constructor maps
 * the views, clears the root's tag and runs invalidateAll. Each executeBindings pass only clears
 * dirtyFlags, after which hasPendingBindings turns false.
 */
package app.binding.home;

import android.view.View;

import com.zenbefen.android.mod_home.R;

public class SplashPagerBinding extends AbstractSplashPagerBinding {

    /**
     * Maps custom_splash_view to slot 1; slot 0 is the root bouncing layout, filled without an id
     * entry.
     */
    public static final android.util.SparseIntArray viewIdMap;
    static {
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.custom_splash_view, 1);
    }

    public long dirtyFlags = -1;

    public SplashPagerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots, matching the casts of bindings[0] and bindings[1] in the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIdMap));
    }
    public SplashPagerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields and no variables, so after the first pass executeBindings() only clears the flag.
        super(bindingComponent, root, 0
            , (com.zenbefen.android.lib_architecture.interceptor.launcher.custom.CustomSplashPagerLayout) bindings[1]
            , (com.zenbefen.android.lib_hogeview.custom.BouncingRelativeLayout) bindings[0]
            );
        this.bouncingLayout.setTag(null);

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
        // No observed fields, so no change is ever reported.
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
