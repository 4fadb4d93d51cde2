/*
 * Base row model for both adapters: mType picks the view type (0 location, 1 section), and
 * mItemPosition keeps the constructor's index.
 */
package sh.diqi.fadaojia.fragment.location.adapter;

public abstract class LocationItem {
    public static final int ITEM_LOCATION = 0;
    public static final int ITEM_SECTION = 1;

    public LocationItem(int type, int index) {
        mType = type;
        mItemPosition = index;
    }

    public int mType;
    public int mItemPosition;

}
