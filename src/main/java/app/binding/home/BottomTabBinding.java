/*
 * Binds a BottomTabViewModel to a tab view: the icon LiveData goes through
 * TabBindingAdapter.bindDrawable and the tab adapter LiveData goes to setAdapter. Changes are
 * tracked as bits in dirtyFlags. setViewModel, invalidateAll and the two change callbacks only set
 * bits and request a rebind. executeBindings later takes and clears the bits under the lock,
 * re-registers the LiveData observers and pushes the values to the view. The slot numbers used for
 * observer registration must stay in step with onFieldChange.
 */
package app.binding.home;

import android.view.View;

import com.zenbefen.android.mod_home.R;

public class BottomTabBinding extends AbstractBottomTabBinding {

    /**
     * Maps the bumpImageView id to slot 2 of the bindings array; slots 0 and 1 are the root and
     * the tab view, filled without id entries, and the constructor clears the tags on those two
     * views.
     */
    public static final android.util.SparseIntArray viewIdMap;
    static {
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.bumpImageView, 2);
    }

    // bit 0: icon, bit 1: adapter, bit 2: viewModel, bit 3: full rebind
    public long dirtyFlags = -1;

    public BottomTabBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: root at 0, tab view at 1 and bump image at 2, matching the casts in the
        // next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }
    public BottomTabBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: slot 0 is the icon and slot 1 is the tab adapter, matching
        // onFieldChange and executeBindings().
        super(bindingComponent, root, 2
            , (com.zenbefen.android.lib_hogeview.view.BottomTabView) bindings[1]
            , (com.zenbefen.android.lib_hogeview.view.HogeImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.tabView.setTag(null);
        this.tabRoot.setTag(null);

        setRootTag(root);
        // Replaces the initial -1 with only the full-rebind bit, so the first executeBindings()
        // pass reads both sources and carries no other bits.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 3 is the full-rebind bit, and both masks in executeBindings() contain it.
            dirtyFlags = 0x8L;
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
        // Slot numbers come from the updateLiveDataRegistration calls in executeBindings(); an
        // unknown slot leaves the flags alone and returns false.
        switch (localFieldId) {
        case 0 :
            return onIconChanged((androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable>) object, fieldId);
        case 1 :
            return onAdapterChanged((androidx.lifecycle.MutableLiveData<tab.TabAdapter<com.zenbefen.android.lib_architecture.model.Tabbar>>) object, fieldId);
        }
        return false;
    }
    public final boolean onIconChanged(androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> iconSource, int fieldId) {
        // Only the whole-value change id marks the icon dirty; any other fieldId returns false
        // with no bit set. Bit 0x1 makes the next pass re-read only the icon: 0x1 & 0xd is 1 while
        // 0x1 & 0xe is 0.
        if (fieldId == home.TabBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onAdapterChanged(androidx.lifecycle.MutableLiveData<tab.TabAdapter<com.zenbefen.android.lib_architecture.model.Tabbar>> adapterSource, int fieldId) {
        // The same rule applies to the adapter: bit 0x2 passes mask 0xe but not 0xd, so only
        // setAdapter runs on the next pass.
        if (fieldId == home.TabBindingIds.all) {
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
        // Copies and zeroes the flags under the lock, so a change reported while this pass runs
        // sets fresh bits for a later pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Reads the field once, so the whole pass works on one view model.
        viewmodel.BottomTabViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<tab.TabAdapter<com.zenbefen.android.lib_architecture.model.Tabbar>> adapterSource = null;
        tab.TabAdapter<com.zenbefen.android.lib_architecture.model.Tabbar> adapter = null;
        androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> iconSource = null;
        android.graphics.drawable.Drawable icon = null;

        // 0xf covers all four bits. 0xd is icon, viewModel and full rebind; 0xe is adapter,
        // viewModel and full rebind. Flags 0x4 from setViewModel pass both.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getIcon()
                    iconSource = viewModel.getIcon();
                }
                // Called even when iconSource is null, so slot 0 follows the current view model's
                // source even when it has none.
                updateLiveDataRegistration(0, iconSource);

                if (iconSource != null) {
                    // read viewModel.getIcon().getValue()
                    icon = iconSource.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTabAdapter()
                    adapterSource = viewModel.getTabAdapter();
                }
                updateLiveDataRegistration(1, adapterSource);

                if (adapterSource != null) {
                    // read viewModel.getTabAdapter().getValue()
                    adapter = adapterSource.getValue();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // A null view model or an empty LiveData passes a null adapter. In this pass the
            // adapter is applied before the icon.
            this.tabView.setAdapter(adapter);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Uses the same 0xd mask as the read, so icon is null here only when the view model or
            // its source is missing or empty.
            adapters.TabBindingAdapter.bindDrawable(this.tabView, icon);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the bottomTabViewModel id is accepted; any other id returns false and leaves the
        // binding unchanged.
        if (home.TabBindingIds.bottomTabViewModel == variableId) {
            setViewModel((viewmodel.BottomTabViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(viewmodel.BottomTabViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 2 selects both reads. The new sources are registered only when executeBindings() next runs.
            dirtyFlags |= 0x4L;
        }
        // Notifies and requests a rebind after the bit is set, so the pass that follows sees bit
        // 2.
        notifyPropertyChanged(home.TabBindingIds.bottomTabViewModel);
        super.requestRebind();
    }

}
