/*
 * Copies the name input's whole text into the adapter's groupName after every edit, so the adapter
 * keeps the latest typed name; the other two hooks do nothing.
 */
package app.invitation.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class ProfileTextWatcher implements TextWatcher {
    public final InvitationGroupCreationAdapter owner;
    public final InvitationGroupCreationAdapter.GroupCreationViewHolder holder;

    public ProfileTextWatcher(InvitationGroupCreationAdapter owner, InvitationGroupCreationAdapter.GroupCreationViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    public void afterTextChanged(Editable editable) {
        String name = this.holder.nameInput.getText().toString();
        this.owner.groupName = name;
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
