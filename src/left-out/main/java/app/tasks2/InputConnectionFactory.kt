/*
 * Builds a BaseInputConnection for the host presenter's view, passing false for full-editor mode.
 */
package app.tasks2

import android.view.inputmethod.BaseInputConnection

class InputConnectionFactory(val host: ReservationsCalendarPresenter) :
    () -> BaseInputConnection {
    override fun invoke(): BaseInputConnection {
        return BaseInputConnection(host.view, false)
    }
}
