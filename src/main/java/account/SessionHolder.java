/*
 * Holds a login host stored in two fields, an invitation helper, and an invitation that stays null
 * until something sets it.
 */
package account;

import com.sylemex.sentiolibrary.models.Invitation;

public final class SessionHolder {
    public final LoginHost loginHost;
    public final LoginHost context;
    public final InvitationHelper helper;
    public Invitation invitation;

    public SessionHolder(LoginHost host) {
        this.loginHost = host;
        this.context = host;
        helper = new InvitationHelper();
    }
}
