/*
 * Static helpers for utilcode's SPUtils preferences, toasts, intents, click listeners and a
 * two-button dialog. Many members are aliases that forward to one implementation. Changing
 * putString, fillIntentArguments, setClickListeners or showToast therefore changes all of their
 * aliases too.
 */
package common.util

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import app.ui.dialog.listener.ConfirmListener
import com.blankj.utilcode.util.SPUtils
import com.win.fish.R
import com.zensatra.base.application.BaseApplication

/** Saves a string under [key] in the app's preferences. */
fun saveString(key: String, value: String?) = AppUtil.putString(key, value)

/**
 * Writes to SPUtils directly rather than going through AppUtil.
 */
fun saveBoolean(key: String, value: Boolean) = SPUtils.getInstance().put(key, value)

object AppUtil {

    // Throws until BaseApplication.onCreate has set instance.
    fun getApp(): Application = BaseApplication.instance

    fun getString(key: String): String = SPUtils.getInstance().getString(key)

    fun getSpString(key: String) = getString(key)

    fun getBoolean(key: String, default: Boolean) = SPUtils.getInstance().getBoolean(key, default)

    // A null value is stored as an empty string, so a later read cannot tell it apart from an
    // empty input.
    fun putString(key: String, value: String?) = SPUtils.getInstance().put(key, value ?: "")

    fun saveString(key: String, value: String?) = putString(key, value)

    fun putSpString(key: String, value: String?) = putString(key, value)

    fun putValue(key: String, value: String?) = putString(key, value)

    fun getResString(id: Int): String = getApp().getString(id)

    fun setClickListeners(listener: View.OnClickListener, vararg views: View?) {
        // Null views are skipped, so optional views can be passed as they are.
        views.forEach { it?.setOnClickListener(listener) }
    }

    fun setOnClickListeners(listener: View.OnClickListener, vararg views: View?) = setClickListeners(listener, *views)

    fun fillIntentArguments(intent: Intent, vararg extras: Pair<String, Any?>) {
        // bundleOf accepts only types a Bundle can hold, such as strings, primitives and
        // Serializable objects; anything else throws IllegalArgumentException.
        intent.putExtras(bundleOf(*extras))
    }

    fun fillExtras(intent: Intent, vararg extras: Pair<String, Any?>) = fillIntentArguments(intent, *extras)

    fun putExtras(intent: Intent, vararg extras: Pair<String, Any?>) = fillIntentArguments(intent, *extras)

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showErrorToast(context: Context, message: String?) = showToast(context, message)

    fun showErrorMessage(context: Context, message: String?) = showToast(context, message)

    /** The query parameters of "a/b?x=1&y=2". */
    fun parseUrl(url: String): UrlEntity {
        // With no ? the query is empty; its single empty piece is filtered out, so the map is
        // empty. A piece without = maps to an empty value, and "a=1=2" maps a to "1=2". A repeated
        // key keeps its last value.
        val query = url.substringAfter('?', "")
        val params = query.split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        return UrlEntity(params)
    }

    class UrlEntity(val params: Map<String, String>)

    /** A two-button dialog (dialog_choosemessage) whose buttons call [listener]. */
    fun createChoiceDialog(
        context: Context, message: String, cancelText: String, confirmText: String, listener: ConfirmListener
    ): Dialog {
        val dialog = Dialog(context, R.style.chooseDialog)
        val view = View.inflate(context, R.layout.dialog_choosemessage, null)
        view.findViewById<TextView>(R.id.tv_content).text = message
        view.findViewById<TextView>(R.id.choose_dialog_tv_cancel).apply {
            text = cancelText
            // Neither button dismisses the dialog, and the dialog is returned unshown. The
            // listener must dismiss it, and the caller must show it.
            setOnClickListener { listener.onCancel() }
        }
        view.findViewById<TextView>(R.id.choose_dialog_tv_confirm).apply {
            text = confirmText
            setOnClickListener { listener.onConfirm() }
        }
        dialog.setContentView(view)
        return dialog
    }
}
