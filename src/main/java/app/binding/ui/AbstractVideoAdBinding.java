/*
 * Base for a video ad layout binding with two bound string LiveData values, one for the skip label
 * and one for the path of the enter animation. The constructor forwards setup to ViewDataBinding
 * and keeps seven views from a subclass. The subclass setters store the LiveData fields, register
 * them as observed sources and request a rebind.
 */
package app.binding.ui;

import android.view.View;

public abstract class AbstractVideoAdBinding extends androidx.databinding.ViewDataBinding {
    public final com.zenbefen.android.lib_hogeview.view.HogeImageView adImage;
    public final androidx.constraintlayout.widget.ConstraintLayout clEnter;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    public final org.libpag.PAGView enterAnimationView;
    public final com.zenbefen.android.lib_hogeview.view.HogeTextView enterText;
    public final com.zenbefen.android.lib_hogeview.view.HogeTextView skip;
    public final android.widget.RelativeLayout videoContainer;
    // variables
    public androidx.lifecycle.MutableLiveData<String> enterAnimationPath;
    public androidx.lifecycle.MutableLiveData<String> skipLabel;


    /**
     * Subclasses pass the views in this parameter order, which differs from the slot order in
     * their bindings array; VideoAdBinding passes slots 4, 5, 0, 2, 6, 1 and 3.
     */
    public AbstractVideoAdBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_hogeview.view.HogeImageView adImage
        , androidx.constraintlayout.widget.ConstraintLayout clEnter
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , org.libpag.PAGView enterAnimationView
        , com.zenbefen.android.lib_hogeview.view.HogeTextView enterText
        , com.zenbefen.android.lib_hogeview.view.HogeTextView skip
        , android.widget.RelativeLayout videoContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adImage = adImage;
        this.clEnter = clEnter;
        this.rootLayout = rootLayout;
        this.enterAnimationView = enterAnimationView;
        this.enterText = enterText;
        this.skip = skip;
        this.videoContainer = videoContainer;
    }
    public abstract void setEnterAnimationPath(androidx.lifecycle.MutableLiveData<String> enterAnimationPath);
    public abstract void setSkipLabel(androidx.lifecycle.MutableLiveData<String> skipLabel);

}
