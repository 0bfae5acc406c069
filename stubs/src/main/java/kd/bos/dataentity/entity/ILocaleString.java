// Stand-in for the platform's multilingual text interface (host platform API): text in the current language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
