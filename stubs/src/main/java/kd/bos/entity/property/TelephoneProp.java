// Stand-in for the platform's telephone property (host platform API): a phone number as text.
package kd.bos.entity.property;

public class TelephoneProp extends TextProp {
}
