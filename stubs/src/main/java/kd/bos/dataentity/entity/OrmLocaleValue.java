// Stand-in for the platform's stored multilingual value (host platform API): value of a multilingual field.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
