package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.data.User;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1.1 (start and route the first screen) and 2.1 (log in with an e-mailed access code). */
public class AppStartTest extends AppTestBase {

    @Test
    public void startWithoutUserOpensLogin() {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithEmailedCodeStoresUser() throws Exception {
        String email = "ana@example.com";
        cloud.state.newUser(email);
        UserLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((CheckBox) login.findViewById(R.id.checkboxTerms)).setChecked(true);
        login.findViewById(R.id.btnRequestCode).performClick();
        until(() -> cloud.issuedCode(email) != null);

        ((EditText) login.findViewById(R.id.etAccessCode)).setText(cloud.issuedCode(email));
        login.findViewById(R.id.btnAccess).performClick();
        until(() -> User.loadCurrentUser(context) != null);
        User user = User.loadCurrentUser(context);
        assertNotNull(user);
        assertEquals(email, user.email);
    }
}
