// Stand-in for the HR import completion event (host platform API): extension params of the run.
package kd.hr.impt.common.plugin;

public class AfterImportCompleteArgs {

    private final String extParams;

    public AfterImportCompleteArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }
}
