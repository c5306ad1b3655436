package zenrodor

import android.content.Context
import com.zenrodor.core.ZenroDorMessage
import logging.Log

class ZenroDorLogCallback : bh.j_2 {

    private val tag = "ZenroDor"

    /**
     * A null platform or message is ignored; otherwise its toString is logged.
     */
    override fun a(context: Context?, pushPlatform: bh.k_2?) {
        pushPlatform?.let {
            Log.logger.info(tag, it.toString())
        }
    }

    override fun b(context: Context?, zenroDorMessage: ZenroDorMessage?) {
        zenroDorMessage?.let {
            Log.logger.info(tag, it.toString())
        }
    }
}
