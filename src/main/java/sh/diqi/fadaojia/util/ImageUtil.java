/*
 * Appends an imageView width parameter to an image id, e.g. id "a.png" with 200 gives
 * "a.png?imageView/0/w/200"; the https variant also puts a fixed host in front of the id.
 */
package sh.diqi.fadaojia.util;

public class ImageUtil {

    public static String getUrl(String id, int size) {
        return id + "?imageView/0/w/" + size;
    }

    public static String getHttpsUrl(String id, int size){
        return "https://images.example/" + id + "?imageView/0/w/" + size;
    }
}
