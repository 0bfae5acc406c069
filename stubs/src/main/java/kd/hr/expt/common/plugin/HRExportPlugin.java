// Stand-in for the HR export plugin contract (host platform API): header callback.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    /** The header columns are about to be written; the formats may be changed. */
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }
}
