package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.android.activity.ResponderActivity;

@RunWith(AppProcessRunner.class)
public class LoginTest {
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void signingInOnlineOpensTheMainScreen() {
        Journeys.toLoginForm(host, server.url);
        Activity shown = Journeys.signIn(host, "alice", "alice-pass");
        System.out.println(host.visibleTexts());
        assertEquals(ResponderActivity.class, shown.getClass());
    }
}
