/*
 * Looks up the four views of the inflated layout once, by id, and exposes them as final fields.
 * The layout has no variables or observed fields, so every binding hook here answers false or does
 * nothing.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.hoge.webview_java.framework.external.HogeWebView;
import com.zenbefen.android.comp_webview.R;
import com.zenbefen.android.lib_hogeview.view.ActionBar;

/** Binding of layout_web (no variables): the panel, its title bar, progress bar and web container. */
public class LayoutWebBinding extends ViewDataBinding {
    public final ConstraintLayout container;
    public final ActionBar actionBar;
    public final ProgressBar progressBar;
    public final HogeWebView webContainer;

    public LayoutWebBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observed local fields, the ones onFieldChange would otherwise be
        // told about.
        super(bindingComponent, root, 0);
        container = root.findViewById(R.id.container);
        actionBar = root.findViewById(R.id.action_bar);
        progressBar = root.findViewById(R.id.progress_bar);
        webContainer = root.findViewById(R.id.web_container);
        // Tags the root with this binding so the data binding library can find it again from the
        // view.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells the caller that no variable with this id exists here.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
