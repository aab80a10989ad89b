/*
 * Callbacks that AppUtil.createChoiceDialog wires to its cancel and confirm buttons.
 */
package app.ui.dialog.listener

/** A choice dialog's cancel and confirm buttons. */
interface ConfirmListener {
    fun onCancel()
    fun onConfirm()
}
