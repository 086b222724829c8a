/*
 * Keeps this node in the observerNodes of at most one FocusObserver at a time: reset and
 * deactivate move it to the modifier's current observer, and detach removes it from whichever
 * observer held it.
 */
package ui.focus.nodes

import ui.focus.FocusObserver
import ui.focus.ObserverModifier

internal class ObserverNode(
    initialParent: ModifierNodeParent?,
    modifier: ObserverModifier,
) : ModifierNodeBase<ObserverModifier>(modifier, initialParent) {

    var observer: FocusObserver? = null

    override fun onReset() {
        super.onReset()
        setObserver(modifier.observer)
    }

    override fun onDeactivate() {
        super.onDeactivate()
        setObserver(modifier.observer)
    }

    override fun onDetach() {
        setObserver(null)
        super.onDetach()
    }

    fun setObserver(newObserver: FocusObserver?) {
        observer?.observerNodes?.remove(this)
        observer = newObserver
        newObserver?.observerNodes?.add(this)
    }
}
