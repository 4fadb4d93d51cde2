/*
 * Turns the map of one post, or a list of such maps, into read-only Message objects. The static
 * parse methods are the only way to build one, since the constructor is private. Each field is
 * read from its key through ParseUtil, and the list form calls the single-map form for each entry.
 */
package sh.diqi.fadaojia.data.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A post on the campus board (from "posts"). A price of 0 is not shown; contact is a phone
 * number.
 */
public class Message implements Serializable {

    /**
     * Returns null for a null map, which the list form uses to skip that entry; missing keys get
     * whatever ParseUtil gives for them.
     */
    public static Message parse(Map map) {
        if (map == null) {
            return null;
        }
        Message message = new Message();
        message.objectId = ParseUtil.parseString(map, "objectId");
        message.title = ParseUtil.parseString(map, "title");
        message.imageList = ParseUtil.parseStringList(map, "images");
        message.price = ParseUtil.parseDouble(map, "price");
        message.detail = ParseUtil.parseString(map, "detail");
        message.contact = ParseUtil.parseString(map, "contact");
        return message;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<Message> parse(List<Map> mapList) {
        List<Message> messageList = new ArrayList<>();
        if (mapList == null) {
            return messageList;
        }
        for (Map map : mapList) {
            Message message = parse(map);
            if (message != null) {
                messageList.add(message);
            }
        }
        return messageList;
    }

    private String objectId;
    private String title;
    /**
     * Holds an empty list until parse replaces it with ParseUtil's result for the "images" key.
     */
    private List<String> imageList = new ArrayList<>(0);
    private double price;
    private String detail;
    private String contact;

    private Message() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImageList() {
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
}
