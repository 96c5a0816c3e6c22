package jp.jalnevex.websmile;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.login.AuthLogic;
import mypage.MyPageServer;

/**
 * The MyPage stand-in (stubs/mypage) where the test settings point, and a ticket from it.
 */
public final class MyPage {

    public static final String EMAIL = "taro@sample-corp.example";
    public static final String PASSWORD = "taro-pass";

    public static HttpServer start() throws IOException {
        return MyPageServer.start(URI.create(Conf.get().API_DOMAIN).getPort(), Paths.get("stubs/mypage/users.properties"));
    }

    /** Logs in through the app's AuthLogic and returns the ticket the server issued. */
    public static String ticket() {
        AuthLogic authLogic = new AuthLogic();
        authLogic.init(EMAIL, PASSWORD, "");
        return authLogic.auth().getString("ticket");
    }
}
