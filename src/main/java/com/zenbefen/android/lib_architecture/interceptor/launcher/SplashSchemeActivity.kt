/*
 * Creating the activity binds the splash layout, then reads consent from ModuleRegistry and either
 * enters at once or shows the consent dialog. enterApp is the one exit shared by the direct path
 * and the confirm button, and declining finishes without it.
 */
package com.zenbefen.android.lib_architecture.interceptor.launcher

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.databinding.DataBindingUtil
import app.binding.home.SplashPagerBinding
import app.binding.ui.PrivacyDialogBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.R
import fd.ModuleRegistry
import scheme.SchemeOpener

/**
 * The launcher (route /launcher/splashScheme, extra "urlScheme"): the splash, the privacy-consent
 * dialog until consent is given, then the consent-gated initializers, home, and the link if one
 * came with the start.
 */
class SplashSchemeActivity : AppCompatActivity() {

    private lateinit var binding: SplashPagerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.layout_splash_pager)
        // Consent recorded on an earlier start skips the dialog entirely.
        if (ModuleRegistry.isPrivacyAgreed()) {
            enterApp()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        val dialog = AppCompatDialog(this)
        val privacy: PrivacyDialogBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.dialog_privacy, null, false)
        // The privacy text is an HTML string resource, loaded with no base URL.
        privacy.privacyContent.loadDataWithBaseURL(
            null, getString(R.string.privacy_content), "text/html", "utf-8", null
        )
        privacy.confirm.setOnClickListener {
            dialog.dismiss()
            // Consent is recorded before enterApp runs, so the next start takes the direct path.
            ModuleRegistry.agreePrivacy()
            enterApp()
        }
        // Declining leaves the app: nothing that needs consent has run.
        privacy.close.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        // Not cancelable, so back or a tap outside cannot dismiss it; only confirm or close leaves
        // it.
        dialog.setCancelable(false)
        dialog.setContentView(privacy.root)
        dialog.show()
        // Width is 85% of the screen, e.g. 1080 px gives 918 px; height wraps the content.
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun enterApp() {
        ARouter.getInstance().build("/home/default").navigation(this)
        // The link opens only when the extra is present and non-empty; otherwise home opens alone.
        intent.getStringExtra("urlScheme")?.takeIf { it.isNotEmpty() }?.let {
            SchemeOpener.open(it, this)
        }
        // Finishing removes the splash, so back from home does not return to it.
        finish()
    }
}
