/*
 * Passes each focus event to the modifier's notifyFocusEvent first, then lets the base node handle
 * the same event.
 */
package ui.focus.nodes

import ui.focus.FocusEvent
import ui.focus.FocusEventModifier

internal class FocusEventNode(
    initialParent: ModifierNodeParent?,
    modifier: FocusEventModifier,
) : ModifierNodeBase<FocusEventModifier>(modifier, initialParent) {
    override fun onFocusEvent(focusEvent: FocusEvent) {
        modifier.notifyFocusEvent(focusEvent)
        super.onFocusEvent(focusEvent)
    }
}
