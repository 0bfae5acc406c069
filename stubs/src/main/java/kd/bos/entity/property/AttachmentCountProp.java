// Stand-in for the platform's attachment count property (host platform API): number of attachments.
package kd.bos.entity.property;

public class AttachmentCountProp extends FieldProp {
}
