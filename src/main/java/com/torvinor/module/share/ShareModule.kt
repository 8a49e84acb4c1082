package com.torvinor.module.share

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

/**
 * The share module: owns the "share_" calls and hands them to ShareHandler, which reads
 * share_config.json at app start. A game call is answered through FrameworkHandler.callback, a
 * call from another module (the web view's "web") through moduleCallback to that module.
 */
object ShareModule : BaseModule() {

    override fun appOnCreate(app: Application) {
        ShareHandler.getInstance().init(app)
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke:$funcName,params:$params")
        // Unlisted names are ignored.
        when (funcName) {
            ShareConst.FuncName.SHARE -> ShareHandler.getInstance().share("", funcName, params)
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("share module call :from module name $fromModuleName , function name $funcName , params $params")
        when (funcName) {
            ShareConst.FuncName.SHARE -> ShareHandler.getInstance().share(fromModuleName, funcName, params)
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String = ""

    override fun moduleCallReturn(funcName: String, params: String?): String = ""

    override fun init() {
    }

    override fun setDevParams(params: String?) {
    }

    override fun attachBaseContext(base: Context, params: String?) {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onRestart() {
    }

    override fun onDestroy() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onBackPressed() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
    }
}
