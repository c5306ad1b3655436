/*
 * Binds the privacy dialog layout, which has no variables or observed values. The constructor maps
 * seven views, hands six of them to AbstractPrivacyBinding, keeps the root as rootLayout and then
 * calls invalidateAll. executeBindings only clears dirtyFlags, so the single pass after
 * construction leaves hasPendingBindings false.
 */
package app.binding.ui;

import android.view.View;

import com.zenbefen.android.lib_architecture.R;

public class PrivacyDialogBinding extends AbstractPrivacyBinding {

    /**
     * Six ids fill slots 1 to 6; slot 0, the root, has no id entry.
     */
    public static final android.util.SparseIntArray viewIdMap;
    static {
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.main_content, 1);
        viewIdMap.put(R.id.title, 2);
        viewIdMap.put(R.id.privacy_content, 3);
        viewIdMap.put(R.id.confirm, 4);
        viewIdMap.put(R.id.close, 5);
        viewIdMap.put(R.id.guideline0, 6);
    }
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public long dirtyFlags = -1;

    public PrivacyDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }
    public PrivacyDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields. The views are passed as close, confirm, guideline, main content, web
        // view and title, which are slots 5, 4, 6, 1, 3 and 2.
        super(bindingComponent, root, 0
            , (com.zenbefen.android.lib_hogeview.view.HogeButton) bindings[5]
            , (com.zenbefen.android.lib_hogeview.view.HogeButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.webkit.WebView) bindings[3]
            , (com.zenbefen.android.lib_hogeview.view.HogeTextView) bindings[2]
            );
        // Assigned after super() returns, because the constructor call must come first; its tag is
        // then cleared.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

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
        // No observed fields, so nothing ever reports a change.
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
        return true;
    }

}
