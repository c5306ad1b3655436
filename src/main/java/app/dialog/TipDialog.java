/*
 * Shows a full-width, tip-style dialog with an optional indicator above an optional message.
 * TipDialogBuilder holds a type code and a message; createDialog inflates the layout and adds
 * child views to contentWrap in this order: a white 32 dp loading view for type 1, an icon for
 * types 2 to 4, then the message text if it is non-empty. build produces a cancelable dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.JmLoadingView;

import com.blankj.utilcode.util.SizeUtils;

public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        this(context, R.style.TipDialog);
    }

    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the width is changed here; the gravity comes from the theme.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    public static class TipDialogBuilder {

        public Context context;
        public CharSequence message;

        // 0 text only, 1 loading, 2 done, 3 error, 4 info
        public int type = 0;

        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        public TipDialogBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public TipDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public TipDialog build() {
            return createDialog(true);
        }

        /**
         * Type codes outside 1 to 4 add no indicator, so the dialog then shows only the message,
         * if one is set.
         */
        public TipDialog createDialog(boolean cancelable) {
            TipDialog dialog = new TipDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.jm_tip_dialog_layout);

            ViewGroup wrapper = dialog.findViewById(R.id.contentWrap);
            if (type == 1) {
                JmLoadingView loadingView = new JmLoadingView(context);
                loadingView.setColor(Color.WHITE);
                // dp2px converts 32 dp to pixels for the current screen density.
                loadingView.setSize(SizeUtils.dp2px(32));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingView.setLayoutParams(layoutParams);
                wrapper.addView(loadingView);
            } else if (type == 2 || type == 3 || type == 4) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                if (type == 2) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jm_tip_done_icon));
                } else if (type == 3) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jm_tip_error_icon));
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jm_tip_info_icon));
                }
                wrapper.addView(imageView);

            }
            // A null or empty message adds no text view, so type 0 with no message leaves the
            // wrapper empty.
            if (message != null && message.length() > 0) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 12 dp top margin separates the text from the indicator above it; type 0 adds
                // no indicator, so it gets no margin.
                if (type != 0) {
                    layoutParams.topMargin = SizeUtils.dp2px(12);
                }
                textView.setLayoutParams(layoutParams);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER);
                // Longer messages are cut at two lines and end in an ellipsis.
                textView.setMaxLines(2);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setText(message);
                wrapper.addView(textView);
            }

            return dialog;
        }
    }

}
