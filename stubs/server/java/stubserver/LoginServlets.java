/*
 * Part of the stand-in for the app's server (see AppServer): accounts, login, register, QQ openid
 * binding, password reset, and a user's collected and voted news ids.
 */
package stubserver;

class LoginServlets {

    static void register(AppServer server) {
    }
}
