// Stand-in for the HR import plugin contract (host platform API): callbacks of one import run.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    /** The import start page has loaded. */
    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    /** A batch of rows is about to be saved. */
    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

    /** The whole import has finished. */
    default void afterImportComplete(AfterImportCompleteArgs args) {
    }
}
