// Stand-in for the platform's entity-object picker plugin (runner machinery): `bos_entityobject` list honouring custom param `bizappids`.
package standin;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class EntityObjectF7Plugin extends AbstractListPlugin {

    /** Custom param `bizappids` (JSON array of app ids) limits the list to entities of those apps (by `bizappid`); empty = no limit. */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String ids = getView().getFormShowParameter().getCustomParam("bizappids");
        List<String> appIds = ids == null ? null : JSON.parseArray(ids, String.class);
        if (appIds != null && !appIds.isEmpty()) {
            e.getQFilters().add(new QFilter("bizappid_id", "in", appIds));
        }
    }
}
