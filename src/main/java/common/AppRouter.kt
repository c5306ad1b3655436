package common

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.zenbefen.android.comp_webview.startup.HogeWebViewInitializer

/** Opens the app's shared panels. */
object AppRouter {
    /**
     * The share panel for a page: its title and link (with description) to the apps that take text. When a share
     * it started ends, the page's shareTo hears how it went and, on success, its onShareSuccess.
     */
    fun openSharePanel(activity: Activity, data: MutableMap<String, Any?>) {
        val title = data["title"]?.toString().orEmpty()
        val link = (data["contentUrl"] ?: data["webLink"])?.toString().orEmpty()
        val text = listOfNotNull(title, data["desc"]?.toString(), link).filter { it.isNotEmpty() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, title)
        if (activity !is ComponentActivity) return activity.startActivity(chooser)
        ActivityResults.launch(activity, ActivityResultContracts.StartActivityForResult(), chooser) {
            val ok = it.resultCode == Activity.RESULT_OK
            HogeWebViewInitializer.shareToCallback?.onResult(if (ok) "分享成功" else "分享失败")
            if (ok) HogeWebViewInitializer.onShareSuccess?.onResult("分享成功")
        }
    }
}
