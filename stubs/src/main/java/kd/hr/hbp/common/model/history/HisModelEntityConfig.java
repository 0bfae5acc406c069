// Stand-in for the HR history-model entity config (host platform API): marks an entity as versioned.
package kd.hr.hbp.common.model.history;

public class HisModelEntityConfig {
}
