/*
 * Loads the app's settings once from a properties resource in this package and exposes them as
 * final public fields of one lazily created instance; get() is synchronized so that callers racing
 * on the first call share that instance.
 */
package jp.jalnevex.websmile.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * アプリの設定. conf.properties (このクラスと同じパッケージ) から一度だけ読み込む.
 */
public class Conf {

    private static Conf conf;

    public final String APPLICATION_KEY;
    public final String CLIENT_KEY;
    public final String PROJECT_NUMBER;
    public final String API_DOMAIN;
    public final String DOMAIN;

    public static synchronized Conf get() {
        if (conf == null) {
            conf = new Conf();
        }
        return conf;
    }

    private Conf() {
        Properties p = new Properties();
        try (InputStream in = Conf.class.getResourceAsStream("conf.properties")) {
            p.load(in);
        } catch (IOException e) {
            // A read failure becomes unchecked, so the first get() call throws and the instance
            // stays unset.
            throw new IllegalStateException(e);
        }
        // A key missing from the file leaves its field null.
        APPLICATION_KEY = p.getProperty("APPLICATION_KEY");
        CLIENT_KEY = p.getProperty("CLIENT_KEY");
        PROJECT_NUMBER = p.getProperty("PROJECT_NUMBER");
        API_DOMAIN = p.getProperty("API_DOMAIN");
        DOMAIN = p.getProperty("DOMAIN");
    }
}
