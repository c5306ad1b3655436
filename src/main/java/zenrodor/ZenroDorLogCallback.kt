/*
 * Logs push registration and incoming messages to the app logger under the ZenroDor tag, and skips
 * null arguments.
 */
package zenrodor

import android.content.Context
import com.zenrodor.core.ZenroDorMessage
import logging.Log
import platform.MessageCallback
import platform.PushPlatform

class ZenroDorLogCallback : MessageCallback {

    private val tag = "ZenroDor"

    override fun onRegisterSucceed(context: Context?, pushPlatform: PushPlatform?) {
        pushPlatform?.let {
            Log.logger.info(tag, it.toString())
        }
    }

    /**
     * This method only logs the message; it does not display or route it.
     */
    override fun onMessage(context: Context?, zenroDorMessage: ZenroDorMessage?) {
        zenroDorMessage?.let {
            Log.logger.info(tag, it.toString())
        }
    }
}
