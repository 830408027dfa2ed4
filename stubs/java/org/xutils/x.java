/*
 * Stand-in for xUtils 3's entry point (org.xutils, not served by the registry): holds the
 * Application and opens the app's SQLite databases.
 */
package org.xutils;

import android.app.Application;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.xutils.db.DbManagerImpl;
import org.xutils.ex.DbException;

public final class x {

    private x() {
    }

    public static Application app() {
        // This stub throws at once when init was not called; xUtils first tries to build a mock
        // Application and throws only if that fails.
        if (Ext.app == null) {
            throw new IllegalStateException("x.Ext.init(Application) was not called");
        }
        return Ext.app;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) throws DbException {
        return DbManagerImpl.getInstance(app(), daoConfig);
    }

    public static class Ext {
        private static Application app;

        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }

        public static void setDefaultHostnameVerifier(HostnameVerifier hostnameVerifier) {
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        }
    }

    private static HttpManager httpManager;
    private static ImageManager imageManager;

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager(app());
        }
        return imageManager;
    }
}
