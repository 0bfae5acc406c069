// Stand-in for the page cache (host platform API): string values kept per page between requests.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
