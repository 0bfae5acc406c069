// Stand-in for the platform's resource texts (host platform API): returns the given text, %1$s filled from args.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself (no translation here), formatted with the args when there are any. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text == null || args == null || args.length == 0 ? text : String.format(text, args);
    }
}
