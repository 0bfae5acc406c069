// Stand-in for the platform app design metadata (host platform API): the app's menus.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private final List<AppMenuElement> appMenus = new ArrayList<>();

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }
}
