/*
 * Start-up entry that records itself in instance, starts HomeActivity in a new task with no
 * transition animation and finishes itself before running HomeActivity's own onCreate. instance is
 * cleared on destroy.
 */
package com.zenbefen.android.mod_home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class MultiLangHomeActivity : HomeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the handoff, so instance is non-null until onDestroy.
        instance = this
        startHomeActivity(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    companion object {
        var instance: MultiLangHomeActivity? = null
            private set

        /**
         * 启动主页活动
         */
        private fun startHomeActivity(activity: Activity) {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            // 设置activity过渡动画
            activity.overridePendingTransition(
                com.zenbefen.android.lib_architecture.R.anim.no_anim,
                com.zenbefen.android.lib_architecture.R.anim.no_anim
            )
            // Finished right after the start, so only the new HomeActivity stays.
            activity.finish()

        }
    }


}
