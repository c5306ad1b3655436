/*
 * Reports the clicked view's id for a dialog of type D.
 */
package app.dialog2;

import android.app.Dialog;

public interface DialogCallback<D extends Dialog> {
    public void onDialogClick(D dialog, int viewId);
}
