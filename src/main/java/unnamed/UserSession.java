/*
 * Lazily created process-wide holder for the current user and server info. user starts as an empty
 * UserInfo, so ApiClient can read its id before login. session stays null until setSession is
 * called.
 */
package unnamed;

public class UserSession {
    private static UserSession instance;

    private ServerInfo session;
    private UserInfo user;

    private UserSession(){
        user = new UserInfo();
    }

    public static UserSession getInstance() {
        if(instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setSession(ServerInfo session){
        this.session = session;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    public ServerInfo getSession() {
        return session;
    }
}
