package ui.focus.nodes

import ui.focus.KeyEventWrapper
import ui.focus.KeyInputModifier

internal class KeyInputNode(
    initialParent: ModifierNodeParent?,
    modifier: KeyInputModifier,
) : ModifierNodeBase<KeyInputModifier>(modifier, initialParent) {
    override fun onAttach() {
        super.onAttach()
        modifier.node = this
    }

    override fun findKeyInputNode(): KeyInputNode = this

    /**
     * Bubbles outward: this node handles first, then its parent key input node. A missing handler,
     * a null result or false all count as not handled.
     */
    fun dispatchKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        val result = modifier.onKeyEvent?.invoke(KeyEventWrapper(keyEvent))
        if (result == true) {
            return true
        }

        // Otherwise pass the event on to the next key input node.
        val nextNode = findParentKeyInputNode()
        return nextNode?.dispatchKeyEvent(keyEvent) ?: false
    }

    /**
     * Runs in the opposite order to dispatchKeyEvent: the outermost node previews first, and this
     * node is asked only if no outer node consumed the event.
     */
    fun dispatchPreviewKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        // The next key input node gets the first chance to handle the event.
        val nextResult = findParentKeyInputNode()?.dispatchPreviewKeyEvent(keyEvent)
        if (nextResult == true) {
            return true
        }

        val thisResult = modifier.onPreviewKeyEvent?.invoke(KeyEventWrapper(keyEvent))
        return thisResult ?: false
    }
}
