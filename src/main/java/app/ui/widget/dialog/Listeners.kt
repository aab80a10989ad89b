/*
 * Button callbacks for two dialogs. The ConfirmListener here has other methods than the one in
 * app.ui.dialog.listener, and the import decides which one a caller gets.
 */
package app.ui.widget.dialog

/** The agreement dialog's two buttons. */
interface ConfirmListener {
    fun onRefuse()
    fun onAgree()
}

/** A dialog with one button. */
interface SingleChooseListener {
    fun onChoose()
}
