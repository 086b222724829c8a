/*
 * Reads the code type, token and email from the launching intent once, when constructed. send()
 * returns them unchanged as an OK result, queues an invitations load task on the main looper and
 * finishes the host screen.
 */
package account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.tasks3.InvitationsLoadTask;

import com.sylemex.zalnovel.utils.ZalnovelActivity;

public final class ResultSender {
    public final int codeType;
    public final ResultHost host;
    public final String token;
    public final String email;
    public final UserRegistrar registrar;

    /**
     * The host must be a ZalnovelActivity; the intent extras are read once here, and code_type
     * defaults to 0.
     */
    public ResultSender(ResultHost host) {
        this.host = host;
        this.registrar = new UserRegistrar();
        Intent intent = ((ZalnovelActivity) host).getIntent();
        // A missing "code_type" extra gives 0, while a missing token or email stays null and is
        // passed back as null.
        this.codeType = intent.getIntExtra("code_type", 0);
        this.token = intent.getStringExtra("token");
        this.email = intent.getStringExtra("email");
    }

    public final void send() {
        Intent intent = new Intent();
        intent.putExtra("code_type", codeType);
        intent.putExtra("email", email);
        intent.putExtra("token", token);
        ((ZalnovelActivity) host).setResult(Activity.RESULT_OK, intent);
        // post() only queues the task, so it runs on a later main-loop turn, after finish() below
        // has already been requested.
        new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(23, host));
        ((ZalnovelActivity) host).finish();
    }
}
