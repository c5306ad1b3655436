/*
 * Dialog using the dialog_time_out layout, sized to its content. It forwards every click in the
 * layout, with the view's id, to the callback when one is set.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;

import cn.lansatec.libproject.R;

public class TimeOutDialog extends BaseDialog {
    public TimeOutDialog(Context context) {
        super(context);
        // Zero ratios make both dimensions wrap content when the window attaches.
        setRatios(0,0);
    }

    public final void setRatios(float widthRatio, float heightRatio) {
        setWidthRatio(widthRatio);
        setHeightRatio(heightRatio);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_time_out;
    }

    @Override
    public void initViews() {
        bindClicks(R.id.tv_cancle,R.id.tv_again);
    }

    @Override
    public void onViewClick(View view, int viewId) {
        if(callback!=null){
            callback.onDialogClick(this,viewId);
        }
    }
}
