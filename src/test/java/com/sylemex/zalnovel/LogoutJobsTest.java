package com.sylemex.zalnovel;

import static org.junit.Assert.assertNull;

import android.view.View;

import app.data.User;

import com.sylemex.zalnovel.user.NewUserLandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2.7: log out from this phone. */
public class LogoutJobsTest extends AppTestBase {

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        signIn("marta@example.com");
        String apiKey = cloud.state.users.get("marta@example.com").getString("apikey");
        NewUserLandingActivity landing = Robolectric.buildActivity(NewUserLandingActivity.class).setup().get();
        landing.logout(new View(landing));
        until(() -> User.loadCurrentUser(context) == null);

        assertNull(cloud.state.userByKey(apiKey));
    }
}
