// Stand-in for the platform's multilingual text property (host platform API): text per language.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
