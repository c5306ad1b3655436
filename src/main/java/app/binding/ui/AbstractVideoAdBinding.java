package app.binding.ui;

import android.view.View;

/**
 * Holds the video ad views and the two label variables. Subclasses supply the setters and the
 * dirty-flag bookkeeping.
 */
public abstract class AbstractVideoAdBinding extends androidx.databinding.ViewDataBinding {
    public final com.zenbefen.android.lib_hogeview.view.HogeImageView adImage;
    public final androidx.constraintlayout.widget.ConstraintLayout clEnter;
    public final androidx.constraintlayout.widget.ConstraintLayout videoContainer;
    public final org.libpag.PAGView videoView;
    public final com.zenbefen.android.lib_hogeview.view.HogeTextView secondaryText;
    public final com.zenbefen.android.lib_hogeview.view.HogeTextView enterText;
    public final android.widget.RelativeLayout videoFrame;
    // variables
    public androidx.lifecycle.MutableLiveData<String> adLabel;
    public androidx.lifecycle.MutableLiveData<String> enterLabel;


    /**
     * _localFieldCount is the number of observable slots the subclass registers. VideoAdBinding
     * passes 2, one per label.
     */
    public AbstractVideoAdBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_hogeview.view.HogeImageView adImage
        , androidx.constraintlayout.widget.ConstraintLayout clEnter
        , androidx.constraintlayout.widget.ConstraintLayout videoContainer
        , org.libpag.PAGView videoView
        , com.zenbefen.android.lib_hogeview.view.HogeTextView secondaryText
        , com.zenbefen.android.lib_hogeview.view.HogeTextView enterText
        , android.widget.RelativeLayout videoFrame
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adImage = adImage;
        this.clEnter = clEnter;
        this.videoContainer = videoContainer;
        this.videoView = videoView;
        this.secondaryText = secondaryText;
        this.enterText = enterText;
        this.videoFrame = videoFrame;
    }
    /**
     * Implementations must register the new value in its slot before storing it, so later changes
     * reach onFieldChange.
     */
    public abstract void setAdLabel(androidx.lifecycle.MutableLiveData<String> adLabel);
    public abstract void setEnterLabel(androidx.lifecycle.MutableLiveData<String> enterLabel);

}
