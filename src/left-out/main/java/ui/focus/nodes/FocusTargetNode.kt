/*
 * Represents a focus target whose focus state and focused child are stored on its
 * FocusTargetModifier; this node only reads and writes them there. setFocusState stores a value
 * and then reports it to the parent through dispatchFocusState, while reset and deactivate report
 * the stored state again without changing it. On detach the node hands focus on before the base
 * detach runs: it either makes the owner's focus manager clear focus or works out a new state from
 * the next active focus node. findActiveFocusNode lets a search coming up from a child pass over
 * deactivated targets.
 */
package ui.focus.nodes

import traversal.findChildFocusNode
import ui.focus.FocusEvent
import ui.focus.FocusState
import ui.focus.FocusStateValue
import ui.focus.FocusTargetModifier

internal class FocusTargetNode(
    initialParent: ModifierNodeParent?,
    modifier: FocusTargetModifier,
) : ModifierNodeBase<FocusTargetModifier>(modifier, initialParent) {

    val focusState: FocusStateValue
        get() = modifier.focusState

    val focusChildNode: FocusTargetNode?
        get() = modifier.focusChildNode

    override fun onAttach() {
        super.onAttach()
        // Links the modifier back to this node after the base attach, so code that holds only the
        // modifier can reach the node.
        modifier.node = this
    }

    override fun onDeactivate() {
        super.onDeactivate()
        dispatchFocusState(focusState)
    }

    override fun onReset() {
        super.onReset()
        dispatchFocusState(focusState)
    }

    override fun onDetach() {
        val layoutNode = this.layoutNode
        when (focusState) {
            FocusStateValue.Active, FocusStateValue.Captured -> {
                val focusManager = layoutNode.owner?.focusManager
                // forcedClear is passed for both Active and Captured. With no owner or no focus
                // manager, the safe calls skip the clear.
                focusManager?.clearFocus(forcedClear = true)
            }
            FocusStateValue.Deactivated -> {
                // Deactivated: the parent is told the next active node's state, or Inactive if no
                // node is found, and this node's stored state is left unchanged.
                val nextNode = wrapped.findActiveFocusNode(false)
                        ?: findChildFocusNode(layoutNode)

                val newState = nextNode?.focusState ?: FocusStateValue.Inactive

                dispatchFocusState(newState)
            }
            FocusStateValue.ActiveParent, FocusStateValue.DeactivatedParent -> {
                val nextNode = wrapped.findActiveFocusNode(false)
                        ?: findChildFocusNode(layoutNode)

                // This node's child link is repointed even when nextNode is null, which clears
                // it.
                val activeChild = this.findFocusedChild()
                // Nothing changes unless findFocusedChild finds a focused child.
                if (activeChild != null) {
                    modifier.focusChildNode = nextNode
                    if (nextNode != null) {
                        // Dispatch the next active node's focus state
                        dispatchFocusState(nextNode.focusState)
                    } else {
                        // With no next node, a parent state drops to its plain form: ActiveParent
                        // becomes Inactive and DeactivatedParent becomes Deactivated.
                        val newState = when (focusState) {
                            FocusStateValue.ActiveParent -> FocusStateValue.Inactive
                            FocusStateValue.DeactivatedParent -> FocusStateValue.Deactivated
                            else -> focusState
                        }
                        setFocusState(newState)
                    }
                }
            }
            FocusStateValue.Inactive -> {}
        }
        // The base detach runs only after the handoff above, so every dispatch in this method
        // happens before it.
        super.onDetach()
    }

    /**
     * These empty overrides do not call super, so focus events and focus changes stop at this
     * node.
     */
    override fun onFocusEvent(focusEvent: FocusEvent) {}

    override fun onFocusChanged(focusState: FocusState) {}

    fun setFocusState(newValue: FocusStateValue) {
        modifier.focusState = newValue
        dispatchFocusState(newValue)
    }

    fun dispatchFocusState(newValue: FocusState) {
        // The report is dropped while the node is detached, when the modifier has dispatch turned
        // off, or when there is no parent.
        if (isAttached && modifier.dispatchEnabled) {
            parent?.onFocusChanged(newValue)
        }
    }

    /**
     * Stores the child link only and reports nothing to the parent.
     */
    fun setFocusChildNode(newValue: FocusTargetNode?) {
        modifier.focusChildNode = newValue
    }

    override fun findFocusTargetNode(): FocusTargetNode = this

    override fun findActiveFocusNode(fromChild: Boolean): FocusTargetNode? {
        val deactivated = when (modifier.focusState) {
            FocusStateValue.Active,
            FocusStateValue.ActiveParent,
            FocusStateValue.Captured,
            FocusStateValue.Inactive -> false
            FocusStateValue.Deactivated, FocusStateValue.DeactivatedParent -> true
        }
        // Only a deactivated state reached from a child defers to the base search. For example,
        // DeactivatedParent with fromChild=true goes to super, while Inactive, or any state with
        // fromChild=false, returns this node.
        return if (deactivated && fromChild) super.findActiveFocusNode(fromChild) else this
    }
}
