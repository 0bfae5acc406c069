// Stand-in for the platform's design element (host platform API): key and caption of a designed element.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public class AbstractElement {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
