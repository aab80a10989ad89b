/*
 * Holds one process-wide Typeface, null until some caller assigns it.
 */
package app.ui.main

import android.graphics.Typeface

object FontHolder {
    var font: Typeface? = null
}
