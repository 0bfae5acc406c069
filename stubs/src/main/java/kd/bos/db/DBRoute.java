// Stand-in for the platform's database route (host platform API): which database a statement goes to (one store here).
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
