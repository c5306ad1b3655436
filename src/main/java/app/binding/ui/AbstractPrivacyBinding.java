/*
 * Holds the privacy dialog layout's views as final fields, each set once by the constructor. A
 * concrete subclass finds the views in the inflated root and passes them in, along with the
 * binding component and the local field count that ViewDataBinding takes.
 */
package app.binding.ui;

import android.view.View;

/**
 * Views of the privacy-consent dialog: the content panel, its title, the policy text, and the
 * confirm and close buttons. It declares no variables.
 */
public abstract class AbstractPrivacyBinding extends androidx.databinding.ViewDataBinding {
    public final com.zenbefen.android.lib_hogeview.view.HogeButton close;
    public final com.zenbefen.android.lib_hogeview.view.HogeButton confirm;
    /**
     * A ConstraintLayout guideline from the layout. It draws nothing and only anchors constraints.
     */
    public final androidx.constraintlayout.widget.Guideline guideline0;
    public final androidx.constraintlayout.widget.ConstraintLayout mainContent;
    /**
     * The policy text sits in a WebView, not in a text view.
     */
    public final android.webkit.WebView privacyContent;
    public final com.zenbefen.android.lib_hogeview.view.HogeTextView title;

    public AbstractPrivacyBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_hogeview.view.HogeButton close
        , com.zenbefen.android.lib_hogeview.view.HogeButton confirm
        , androidx.constraintlayout.widget.Guideline guideline0
        , androidx.constraintlayout.widget.ConstraintLayout mainContent
        , android.webkit.WebView privacyContent
        , com.zenbefen.android.lib_hogeview.view.HogeTextView title
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.close = close;
        this.confirm = confirm;
        this.guideline0 = guideline0;
        this.mainContent = mainContent;
        this.privacyContent = privacyContent;
        this.title = title;
    }

}
