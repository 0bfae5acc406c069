// Stand-in for the platform's languages (host platform API): language codes.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
