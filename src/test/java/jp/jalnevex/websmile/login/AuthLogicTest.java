/*
 * Robolectric tests of AuthLogic, the login call, and of ErrorLogic, the refusal dialog. Each
 * login runs against a throwaway HTTP server on the API port that returns a fixed answer. The
 * tests check how transport failures, bad bodies, an interrupted caller and a refusal map to a
 * result and an error dialog.
 */
package jp.jalnevex.websmile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;

import jp.jalnevex.websmile.R;
import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.data.JsonWrapper;

@RunWith(RobolectricTestRunner.class)
public class AuthLogicTest {

    /**
     * A bare activity is enough to read strings and show dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String message(AlertDialog.Builder builder) {
        // Showing the builder creates the dialog, so its message can be read through the shadow.
        return shadowOf(builder.show()).getMessage().toString();
    }

    private static HttpHandler answer(int status, String body) {
        return exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so non-ASCII bodies get
            // the right Content-Length.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
    }

    /** Logs in against a server on the API's port with this handler, or against none. */
    private AuthLogic authAgainst(HttpHandler handler) throws IOException {
        // With a null handler nothing listens on the port, so the connection is refused.
        HttpServer server = null;
        if (handler != null) {
            server = HttpServer.create(new InetSocketAddress("localhost", URI.create(Conf.get().API_DOMAIN).getPort()), 0);
            server.createContext("/", handler);
            server.start();
        }
        AuthLogic authLogic = new AuthLogic();
        authLogic.init("a@b", "c", "");
        // The server is stopped right after auth() returns, which only works because auth() runs
        // the request on the calling thread.
        authLogic.auth();
        if (server != null) {
            server.stop(0);
        }
        return authLogic;
    }

    @Test
    public void failedAnswersGiveNetworkErrorDialog() throws IOException {
        String network = activity.getString(R.string.login_network_error_message);
        // Three cases: no server, status 500 with a valid body, and status 200 with HTML. Each
        // gives JSON_FORMAT_ERROR, no wrapper, and the network-error message.
        for (AuthLogic authLogic : new AuthLogic[] {authAgainst(null), authAgainst(answer(500, "{\"ret\":true}")),
                authAgainst(answer(200, "<html></html>"))}) {
            assertEquals(AuthLogic.AuthResult.JSON_FORMAT_ERROR, authLogic.authResult);
            assertNull(authLogic.jsonWrap);
            assertEquals(network, message(authLogic.getErrorMessageDialog(activity)));
        }

        // Parseable JSON without "ret" still counts as a format error, but the wrapper is kept for
        // the caller.
        AuthLogic withoutRet = authAgainst(answer(200, "{\"err_code\":\"E1\"}"));
        assertEquals(AuthLogic.AuthResult.JSON_FORMAT_ERROR, withoutRet.authResult);
        assertNotNull(withoutRet.jsonWrap);

        // The caller is interrupted while the server is still answering.
        Thread.currentThread().interrupt();
        AuthLogic interrupted = authAgainst(exchange -> {
            LockSupport.parkNanos(1_000_000_000L);
            answer(200, "{\"ret\":true}").handle(exchange);
        });
        // Clearing the interrupt flag keeps it from leaking into later code on this thread.
        Thread.interrupted();
        assertEquals(AuthLogic.AuthResult.SERVER_CONNECTED_ERROR, interrupted.authResult);
        assertEquals(network, message(interrupted.getErrorMessageDialog(activity)));

        // A well-formed refusal gives no dialog from AuthLogic.
        assertNull(authAgainst(answer(200, "{\"ret\":false}")).getErrorMessageDialog(activity));
    }

    @Test
    public void errorLogicStripsTagsAndIgnoresSuccess() throws Exception {
        ErrorLogic errorLogic = new ErrorLogic();
        JsonWrapper refused = new JsonWrapper("{\"ret\":false,\"err_message\":\"a<br>b<b>c</b>\"}");
        // Tags are stripped: "a<br>b<b>c</b>" becomes "abc".
        assertEquals("abc", message(errorLogic.getErrorMessageDialog(activity, refused)));
        // A success reply yields no dialog.
        assertNull(errorLogic.getErrorMessageDialog(activity, new JsonWrapper("{\"ret\":true}")));
    }
}
