package zenrodor

import app.push.client.PushCallback
import logging.Log
import model.InitError
import storage.PrefsStorage

class ZenroDorInitCallback : PushCallback {

    private val tag = "ZenroDor"

    // Called once the push SDK is initialised, with the client id, if any.
    override fun onSuccess(cid: String?) {
        Log.logger.info(tag, "灵犀推送SDK初始化成功")
        // A null cid skips storing, so a previously saved client id is kept.
        cid?.let {
            PrefsStorage.instance.put("flutter.hmas_geTuiClientId", it)
            Log.logger.info(tag, "灵犀推送CID保存成功,result====>$it")
        }
    }

    // Called when initialising the push SDK fails.
    override fun onFailure(error: InitError?) {
        // A null error logs nothing.
        error?.let {
            Log.logger.log(tag, "灵犀推送SDK初始化失败------->${it.message}")
        }
    }
}
