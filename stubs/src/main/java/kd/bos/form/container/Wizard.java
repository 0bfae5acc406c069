// Stand-in for a wizard (host platform API): the step shown.
package kd.bos.form.container;

import java.util.Map;

public class Wizard extends Container {
    public void setWizardCurrentStep(Map<String, Object> step) { log("step " + step.get("currentStep") + " " + step.get("currentStatus")); }
}
