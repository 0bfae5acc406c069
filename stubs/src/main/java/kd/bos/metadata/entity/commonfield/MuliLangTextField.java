// Stand-in for the platform's designed multilingual text field (host platform API): text per language.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends TextField {
}
