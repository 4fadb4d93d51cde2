/*
 * Turns the map of one post, or a list of such maps, into read-only Post objects for the post list
 * and detail screens. Only the static parse methods create instances. Each field comes from its
 * key through ParseUtil, and the list form delegates to the single-map form and keeps only the
 * non-null results.
 */
package sh.diqi.fadaojia.data.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A post on the campus board (from "posts"), with its type. A price of 0 is not shown; contact
 * is a phone number; createdAt is an ISO-8601 time.
 */
public class Post implements Serializable {

    /**
     * A null map gives null, which lets the list form drop that entry.
     */
    public static Post parse(Map map) {
        if (map == null) {
            return null;
        }
        Post post = new Post();
        post.objectId = ParseUtil.parseString(map, "objectId");
        post.type = ParseUtil.parseString(map, "type");
        post.title = ParseUtil.parseString(map, "title");
        // The images are copied into an ArrayList because getImageList hands out that type:
        // PostDetailFragment puts it straight into an Intent extra for the image viewer.
        post.imageList = new ArrayList<>(ParseUtil.parseStringList(map, "images"));
        post.price = ParseUtil.parseDouble(map, "price");
        post.detail = ParseUtil.parseString(map, "detail");
        post.contact = ParseUtil.parseString(map, "contact");
        post.createdAt = ParseUtil.parseString(map, "createdAt");
        return post;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<Post> parse(List<Map> mapList) {
        List<Post> postList = new ArrayList<>();
        if (mapList == null) {
            return postList;
        }
        for (Map map : mapList) {
            Post post = parse(map);
            if (post != null) {
                postList.add(post);
            }
        }
        return postList;
    }

    private String objectId;
    private String type;
    private String title;
    /**
     * Declared as ArrayList rather than List so it can go into an Intent extra as it is.
     */
    private ArrayList<String> imageList;
    private double price;
    private String detail;
    private String contact;
    private String createdAt;

    private Post() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public double getPrice() {
        return price;
    }

    public String getDetail() {
        return detail;
    }

    public String getContact() {
        return contact;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
