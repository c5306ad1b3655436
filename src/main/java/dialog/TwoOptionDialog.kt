/*
 * Builds an AlertDialog of two list items and a negative button; every way out goes through
 * answer, which passes one code to onChoice.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.comp_webview.R

/** A bottom choice of two options and cancel; answers "option1", "option2" or "cancel". */
class TwoOptionDialog(
    private val option1: String,
    private val option2: String,
    private val onChoice: (String) -> Unit,
) : DialogFragment() {

    /**
     * Set on the first answer so onChoice runs at most once, even if a tap and a cancel both
     * arrive.
     */
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(option1, option2)) { _, which -> answer(if (which == 0) "option1" else "option2") }
            .setNegativeButton(R.string.web_dialog_cancel) { _, _ -> answer("cancel") }
            .create()

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        // A back press or an outside touch cancels without any button, and still answers cancel.
        answer("cancel")
    }

    private fun answer(code: String) {
        if (answered) return
        answered = true
        onChoice(code)
    }
}
