package common

import android.app.Activity
import android.content.Intent

/** Opens the app's shared panels. */
object AppRouter {
    /** The share panel for a page: its title and link (with description) to the apps that take text. */
    fun openSharePanel(activity: Activity, data: MutableMap<String, Any?>) {
        val title = data["title"]?.toString().orEmpty()
        val link = (data["contentUrl"] ?: data["webLink"])?.toString().orEmpty()
        val text = listOfNotNull(title, data["desc"]?.toString(), link).filter { it.isNotEmpty() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, title))
    }
}
