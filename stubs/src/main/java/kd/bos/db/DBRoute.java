// Stand-in for the host platform: names the database a statement goes to; here there is one.
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
