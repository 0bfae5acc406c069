// Stand-in for the platform's designed multi-select combo field (host platform API): several item values.
package kd.bos.metadata.entity.commonfield;

public class MulComboField extends ComboField {
}
