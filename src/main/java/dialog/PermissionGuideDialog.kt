/*
 * Inflates the guide layout with two buttons: cancel only closes the dialog, while open closes it
 * and then launches the system's notification settings.
 */
package dialog

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.mod_home.R
import permission.PermissionType

/** Tells the user why [perm] helps and opens the system page that grants it. */
class PermissionGuideDialog(private val perm: PermissionType) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_permission_guide, container, false)
        view.findViewById<View>(R.id.guide_open)!!.setOnClickListener {
            dismiss()
            val context = requireContext()
            // EXTRA_APP_PACKAGE names this app, so the settings screen opens on its own
            // notification page.
            startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            )
        }
        view.findViewById<View>(R.id.guide_cancel)!!.setOnClickListener { dismiss() }
        return view
    }
}
