/*
 * Binds two string LiveData values to a video ad layout: skipLabel becomes the skip view's text
 * through TextBindingAdapter.bindText, and enterAnimationPath becomes the animation view's source
 * through PagBindingAdapter.bindSource. Unlike the view-model bindings, each setter registers its
 * LiveData at once, stores it and sets its bit. Observer callbacks also set bits, and
 * executeBindings takes and clears the bits, then reads and applies only the values whose bits are
 * set.
 */
package app.binding.ui;

import android.view.View;

import com.zenbefen.android.lib_architecture.R;

public class VideoAdBinding extends AbstractVideoAdBinding {

    /**
     * The ids fill slots 3 to 6. Slots 0, 1 and 2 are the root, the skip view and the animation
     * view, whose tags the constructor clears.
     */
    public static final android.util.SparseIntArray viewIdMap;
    static {
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.video_container, 3);
        viewIdMap.put(R.id.advertisement, 4);
        viewIdMap.put(R.id.cl_enter, 5);
        viewIdMap.put(R.id.enter_text, 6);
    }

    // bit 0: skipLabel, bit 1: enterAnimationPath, bit 2: full rebind
    public long dirtyFlags = -1;

    public VideoAdBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Seven slots, read back as bindings[0] to bindings[6] in the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }
    public VideoAdBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields. Slot 0 observes skipLabel and slot 1 observes enterAnimationPath; onFieldChange
        // dispatches on the same indices.
        super(bindingComponent, root, 2
            , (com.zenbefen.android.lib_hogeview.view.HogeImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (org.libpag.PAGView) bindings[2]
            , (com.zenbefen.android.lib_hogeview.view.HogeTextView) bindings[6]
            , (com.zenbefen.android.lib_hogeview.view.HogeTextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[3]
            );
        this.rootLayout.setTag(null);
        this.enterAnimationView.setTag(null);
        this.skip.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only bit 2, the full-rebind bit. Both masks in executeBindings() include it, so the first
            // pass binds both labels.
            dirtyFlags = 0x4L;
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
        // Slots are the ones given to updateLiveDataRegistration in the setters; an unknown slot
        // returns false.
        switch (localFieldId) {
        case 0 :
            return onSkipLabelChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        case 1 :
            return onEnterAnimationPathChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onSkipLabelChanged(androidx.lifecycle.MutableLiveData<String> skipLabel, int fieldId) {
        // Only the whole-value change id counts. Bit 0x1 passes 0x5 but not 0x6, so only bindText
        // runs on the next pass.
        if (fieldId == architecture.VideoBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onEnterAnimationPathChanged(androidx.lifecycle.MutableLiveData<String> enterAnimationPath, int fieldId) {
        // Bit 0x2 passes 0x6 but not 0x5, so only the animation source is re-read and rebound.
        if (fieldId == architecture.VideoBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the lock, so bits set by a setter during this pass
        // stay for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is read once, so a setter that runs during the pass takes effect on the next
        // pass.
        androidx.lifecycle.MutableLiveData<String> skipLabel = this.skipLabel;
        java.lang.String skipLabelValue = null;
        androidx.lifecycle.MutableLiveData<String> enterAnimationPath = this.enterAnimationPath;
        java.lang.String enterAnimationPathValue = null;

        // 0x5 is bit 0 (skipLabel) plus bit 2 (full rebind).
        if ((dirtyFlags & 0x5L) != 0) {
            if (skipLabel != null) {
                // read skipLabel.getValue()
                skipLabelValue = skipLabel.getValue();
            }
        }
        // 0x6 is bit 1 (enterAnimationPath) plus bit 2 (full rebind).
        if ((dirtyFlags & 0x6L) != 0) {
            if (enterAnimationPath != null) {
                // read enterAnimationPath.getValue()
                enterAnimationPathValue = enterAnimationPath.getValue();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null enterAnimationPath, or one holding no value, passes a null source.
            pag.PagBindingAdapter.bindSource(this.enterAnimationView, enterAnimationPathValue);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // A null skipLabel, or one holding no value, passes null text.
            adapters.TextBindingAdapter.bindText(this.skip, skipLabelValue);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only these two ids are accepted; any other id returns false and changes nothing.
        if (architecture.VideoBindingIds.skipLabel == variableId) {
            setSkipLabel((androidx.lifecycle.MutableLiveData<String>) variable);
        }
        else if (architecture.VideoBindingIds.enterAnimationPath == variableId) {
            setEnterAnimationPath((androidx.lifecycle.MutableLiveData<String>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEnterAnimationPath(androidx.lifecycle.MutableLiveData<String> enterAnimationPath) {
        // Slot 1 must match the index that onFieldChange routes to onEnterAnimationPathChanged.
        updateLiveDataRegistration(1, enterAnimationPath);
        // Stored after registering, and bit 0x2 is set before the rebind request so the coming
        // pass reads the new value.
        this.enterAnimationPath = enterAnimationPath;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(architecture.VideoBindingIds.enterAnimationPath);
        super.requestRebind();
    }
    @Override
    public void setSkipLabel(androidx.lifecycle.MutableLiveData<String> skipLabel) {
        // Slot 0 must match the index that onFieldChange routes to onSkipLabelChanged.
        updateLiveDataRegistration(0, skipLabel);
        // Stored after registering, and bit 0x1 is set before the rebind request so the coming
        // pass rebinds the text.
        this.skipLabel = skipLabel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(architecture.VideoBindingIds.skipLabel);
        super.requestRebind();
    }

}
