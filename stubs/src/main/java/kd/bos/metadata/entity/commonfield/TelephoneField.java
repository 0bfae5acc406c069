// Stand-in for the platform's designed telephone field (host platform API): a phone number.
package kd.bos.metadata.entity.commonfield;

public class TelephoneField extends Field<Object> {
}
