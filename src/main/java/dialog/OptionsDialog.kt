package dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/** One line of an [OptionsDialog]: its text and what choosing it does. */
class DialogOption(val text: String, val action: () -> Unit)

/** A list of options with a cancel line under them (the caller places the window). */
class OptionsDialog(
    activity: Activity,
    private val options: MutableList<DialogOption>,
    private val cancelText: String
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        options.forEach { option -> list.addView(line(option.text) { option.action() }) }
        list.addView(line(cancelText) { dismiss() })
        setContentView(list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun line(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        textSize = 16f
        setPadding(0, 40, 0, 40)
        setOnClickListener { onClick() }
    }
}
