// Stand-in for the platform's attachment property (host platform API): attached files.
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
}
