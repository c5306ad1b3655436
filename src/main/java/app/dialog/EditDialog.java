/*
 * Shows a centered dialog 80% of the screen wide, with an optional title, message and text input,
 * and up to two buttons. EditDialogBuilder stores the texts and listeners; create inflates the
 * layout, hides the empty parts, and calls updateButtons to choose which buttons and dividers
 * appear and which background each button gets. A button click passes a fixed index, the button's
 * label and the current input text to that button's listener, then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.JmEditText;

import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;

public class EditDialog extends Dialog {

    public View contentView;


    public EditDialog(Context context) {
        this(context, R.style.BottomSheet);
    }

    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        contentView = view;
        super.setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // On a screen 1080 px wide, this gives a window width of 864 px.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated without a parent and routed through the View overload, so
        // contentView matches what the window shows.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        super.setContentView(contentView);
    }

    /**
     * The setters only store values; no view is touched until create runs.
     */
    public static class EditDialogBuilder {

        public EditDialogBuilder(Context context) {
            this.context = context;

            // buttonTexts gets one entry for each button setter call, and updateButtons decides
            // the layout from its size.
            buttonTexts = new ArrayList<>();
        }

        public CharSequence title, message, hint, positiveText, negativeText;

        /**
         * Set only by withInput, and controls whether the edit text is visible.
         */
        public boolean hasInput = false;
        public Context context;
        public List<CharSequence> buttonTexts;
        public NegativeButtonListener negativeListener;
        public PositiveButtonListener positiveListener;
        /**
         * These view fields are filled by create and read by updateButtons, so updateButtons can
         * only run after create has looked them up.
         */
        public Button positiveButton;
        public Button negativeButton;
        public View horizontalDivider;
        public View verticalDivider;


        public EditDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public EditDialogBuilder setNegativeButton(CharSequence text, NegativeButtonListener listener) {
            this.negativeText = text;
            // The label is both stored in its own field and counted in buttonTexts.
            buttonTexts.add(text);
            this.negativeListener = listener;
            return this;
        }

        public EditDialogBuilder setPositiveButton(CharSequence text, PositiveButtonListener listener) {
            this.positiveText = text;
            buttonTexts.add(text);
            this.positiveListener = listener;
            return this;
        }

        public EditDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Without this call the input field stays hidden.
         */
        public EditDialogBuilder withInput() {
            hasInput = true;
            return this;
        }

        public EditDialog create() {
            EditDialog dialog = new EditDialog(context);
            // The layout's ids are looked up on the dialog right after inflation, and every lookup
            // below assumes they exist.
            dialog.setContentView(R.layout.jm_dialog);

            TextView tvTitle = dialog.findViewById(R.id.dialog_tilte_tv);
            TextView tvContent = dialog.findViewById(R.id.dialog_msg_tv);

            positiveButton = dialog.findViewById(R.id.dialog_positive_btn);
            negativeButton = dialog.findViewById(R.id.dialog_negative_btn);
            horizontalDivider = dialog.findViewById(R.id.dialog_horizontal_divier_view);
            verticalDivider = dialog.findViewById(R.id.dialog_vertical_divier_view);

            JmEditText etInput = dialog.findViewById(R.id.dialog_et);

            tvTitle.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            tvTitle.setText(title);
            tvContent.setVisibility(StringUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            tvContent.setText(message);
            etInput.setVisibility(hasInput ? View.VISIBLE : View.GONE);
            // hint has no setter here; it is read from the public field and may be null.
            etInput.setHint(hint);

            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
            // Runs after the labels are set, because it checks positiveText and negativeText to
            // choose the button that stays.
            updateButtons();

            // The positive button reports index 0, the negative one index 1
            positiveButton.setOnClickListener((v) -> {
                if (positiveListener != null) {
                    // The input text is read at click time, even when the input field is hidden.
                    positiveListener.onButtonClick(0, positiveText.toString(), etInput.getText().toString());
                }
                dialog.dismiss();
            });
            negativeButton.setOnClickListener((v) -> {
                if (negativeListener != null) {
                    negativeListener.onButtonClick(1, negativeText.toString(), etInput.getText().toString());
                }
                dialog.dismiss();
            });
            return dialog;
        }

        public final void updateButtons() {
            // When no button setter was called, both buttons and both dividers are hidden and the
            // dialog has no buttons.
            if (buttonTexts == null || buttonTexts.size() == 0) {
                horizontalDivider.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                return;
            } else {
                horizontalDivider.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }
            // With one button, the one whose label is non-empty stays and gets the full-width
            // background; for example, only setNegativeButton("Cancel") leaves positiveText null,
            // so the positive button is hidden.
            if (buttonTexts.size() == 1) {
                verticalDivider.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(positiveText)) {
                    negativeButton.setVisibility(View.GONE);
                    positiveButton.setBackgroundResource(R.drawable.jm_dialog_button_selector);
                }
                if (!StringUtils.isEmpty(negativeText)) {
                    positiveButton.setVisibility(View.GONE);
                    negativeButton.setBackgroundResource(R.drawable.jm_dialog_button_selector);
                }
            } else if (buttonTexts.size() == 2) {
                verticalDivider.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.jm_dialog_button_left_selector);
                negativeButton.setBackgroundResource(R.drawable.jm_dialog_button_right_selector);
            }
        }

        /**
         * which is always 1 for this listener, the negative button's index.
         */
        public interface NegativeButtonListener {
            public void onButtonClick(int which, String buttonText, String value);
        }

        public interface PositiveButtonListener {
            public void onButtonClick(int which, String buttonText, String value);
        }

    }
}
