/*
 * Binds a DrawerViewModel to a drawer pager: left mode, right mode and the drawer adapter are each
 * read from a LiveData and pushed to the pager. Setters and change callbacks only set bits in
 * dirtyFlags under the lock and request a rebind. executeBindings takes and clears the bits,
 * re-registers observers for the sources it reads and applies only the values whose bits are set.
 * Observer slots 0, 1 and 2 must agree between executeBindings and onFieldChange.
 */
package app.binding.home;

import android.view.View;

public class DrawerBinding extends AbstractDrawerBinding {

    /**
     * No id map: both slots are filled without id entries, and the constructor clears the tags on
     * both views.
     */
    public static final android.util.SparseIntArray viewIdMap = null;

    // bit 0: right mode, bit 1: adapter, bit 2: left mode, bit 3: viewModel, bit 4: full rebind
    public long dirtyFlags = -1;

    public DrawerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root layout at 0 and the pager at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIdMap));
    }
    public DrawerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 is right mode, 1 is adapter and 2 is left mode. These are the
        // indices that executeBindings() registers and onFieldChange dispatches on.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.zenbefen.android.lib_hogeview.view.HogeDrawerPager) bindings[1]
            );
        this.drawerRoot.setTag(null);
        this.drawerPager.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 is the full-rebind bit. It is part of every mask in executeBindings(), so the first pass
            // reads all three values.
            dirtyFlags = 0x10L;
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
        // Routes observer callbacks by registration slot; an unknown slot returns false.
        switch (localFieldId) {
        case 0 :
            return onRightModeChanged((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
        case 1 :
            return onAdapterChanged((androidx.lifecycle.MutableLiveData<drawer.DrawerAdapterItem>) object, fieldId);
        case 2 :
            return onLeftModeChanged((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    public final boolean onRightModeChanged(androidx.lifecycle.MutableLiveData<Integer> rightModeSource, int fieldId) {
        // Only the whole-value change id counts. Bit 0x1 passes only the 0x19 mask, so the next
        // pass re-reads and re-applies the right mode alone.
        if (fieldId == home.TabBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onAdapterChanged(androidx.lifecycle.MutableLiveData<drawer.DrawerAdapterItem> adapterSource, int fieldId) {
        // Bit 0x2 passes only 0x1a, so only setDrawerAdapter runs on the next pass.
        if (fieldId == home.TabBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onLeftModeChanged(androidx.lifecycle.MutableLiveData<Integer> leftModeSource, int fieldId) {
        // Bit 0x4 passes only 0x1c: 0x4 & 0x19 and 0x4 & 0x1a are both 0, so only the left mode is
        // refreshed.
        if (fieldId == home.TabBindingIds.all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the lock, so a change arriving during this pass sets
        // new bits for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        viewmodel.DrawerViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<Integer> rightModeSource = null;
        // These defaults are used when the view model or a source is missing: both modes 0 and a
        // null adapter.
        int rightMode = 0;
        androidx.lifecycle.LiveData<drawer.DrawerAdapterItem> adapterSource = null;
        drawer.DrawerAdapterItem adapter = null;
        androidx.lifecycle.LiveData<Integer> leftModeSource = null;
        int leftMode = 0;

        // 0x1f covers all five bits. Each inner mask is its own bit plus bit 3 (viewModel) and bit
        // 4 (full rebind), giving 0x19, 0x1a and 0x1c.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getRightDrawerMode()
                    rightModeSource = viewModel.getRightDrawerMode();
                }
                // Runs even when rightModeSource is null, so slot 0 always follows the current
                // viewModel's source.
                updateLiveDataRegistration(0, rightModeSource);

                // safeUnbox turns a null Integer into 0, so a mode LiveData holding no value
                // yields mode 0.
                if (rightModeSource != null) {
                    // read viewModel.getRightDrawerMode().getValue()
                    rightMode = safeUnbox(rightModeSource.getValue());
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDrawerAdapter()
                    adapterSource = viewModel.getDrawerAdapter();
                }
                // Also runs with a null source, keeping slot 1 on the current view model's adapter
                // source.
                updateLiveDataRegistration(1, adapterSource);

                if (adapterSource != null) {
                    // read viewModel.getDrawerAdapter().getValue()
                    adapter = adapterSource.getValue();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLeftDrawerMode()
                    leftModeSource = viewModel.getLeftDrawerMode();
                }
                // Also runs with a null source, so slot 2 tracks the current view model.
                updateLiveDataRegistration(2, leftModeSource);

                if (leftModeSource != null) {
                    // read viewModel.getLeftDrawerMode().getValue()
                    leftMode = safeUnbox(leftModeSource.getValue());
                }
            }
        }
        // Values are applied in the order left mode, right mode, then adapter. Each uses the same
        // mask as its read, so flags 0x8 from setViewModel apply all three.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.drawerPager.setLeftDrawerMode(leftMode);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.drawerPager.setRightDrawerMode(rightMode);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // A null adapter reaches the pager when the view model or its adapter source is
            // missing or empty.
            this.drawerPager.setDrawerAdapter(adapter);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts only the drawerViewModel id; other ids return false without touching state.
        if (home.TabBindingIds.drawerViewModel == variableId) {
            setViewModel((viewmodel.DrawerViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(viewmodel.DrawerViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 3 alone selects all three reads, because every mask contains it. Source
            // registration happens in the next pass of executeBindings(), not here.
            dirtyFlags |= 0x8L;
        }
        // Notifies and requests a rebind only after bit 3 is set, so the coming pass sees it.
        notifyPropertyChanged(home.TabBindingIds.drawerViewModel);
        super.requestRebind();
    }

}
