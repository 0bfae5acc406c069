// Stand-in for the platform developer (ISV) service (host platform API): the current developer id.
package kd.bos.servicehelper;

public class ISVServiceHelper {

    /** The developer id comes from system property `standin.isv` (default "standin"). */
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("standin.isv", "standin"));
    }

    /** The current developer. */
    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
