// Stand-in for the platform's app info (host platform API): name, number and home page of an app.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {

    private final String number;
    private final LocaleString name;
    private final String homeNum;

    public AppInfo(String number, LocaleString name, String homeNum) {
        this.number = number;
        this.name = name;
        this.homeNum = homeNum;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    /** Number of the app's home page form. */
    public String getHomeNum() {
        return homeNum;
    }
}
