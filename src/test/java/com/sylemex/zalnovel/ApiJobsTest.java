package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import account.UserRegistrar;

import com.sylemex.everoulibrary.managers.UserManager;

import org.junit.Test;

/** Jobs of the account part served by the cloud API layer (api, app/requests, account). */
public class ApiJobsTest extends AppTestBase {

    /** Creating an account registers the e-mail on the server, which e-mails a code. */
    @Test
    public void createAccountRegistersEmail() throws Exception {
        String email = "new@example.com";
        // The registration's result is not used; the lambda returns null only because it has to
        // return a value.
        offMain(() -> {
            new UserRegistrar().registerUser(0, context, email, null);
            return null;
        });
        // Both the user row and an issued code are checked. The row alone would pass even if the
        // server stored the e-mail without sending a code.
        assertNotNull(cloud.state.users.get(email));
        assertNotNull(cloud.issuedCode(email));
    }

    /** An e-mail already registered is refused with the server's 501, which the app maps. */
    @Test
    public void createAccountWithKnownEmailIsRefused() throws Exception {
        String email = "known@example.com";
        // The e-mail exists before the call, so the registration meets an already-registered
        // address.
        cloud.state.newUser(email);
        try {
            offMain(() -> {
                new UserRegistrar().registerUser(0, context, email, null);
                return null;
            });
            // Reached only when registerUser returned normally.
            fail("a registered e-mail must be refused");
        } catch (UserManager.EmailAlreadyExistsException expected) {
            // The refusal leaves the existing user row in place.
            assertTrue(cloud.state.users.containsKey(email));
        }
    }
}
