/*
 * Drives SearchActivity through its keyword field and search button, then checks results, toasts,
 * history and paging against the test backend's request log. search sets the field text and taps
 * the button. searches counts item-search requests in the log, so it counts page fetches as well
 * as user searches. openSearch starts the screen directly for one shop; with a null id the hint
 * reads as a search over all items.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.SearchActivity;
import sh.diqi.fadaojia.data.market.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends AppTestSupport {

    private static void search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.editText)).setText(keyword);
        tapText(activity, "搜索");
    }

    private long searches() {
        // Reads a fresh copy of the log on every call, so it can be polled inside waitUntil while
        // requests are still arriving.
        return backend.log().stream().filter(line -> line.contains("/items/search?")).count();
    }

    private static SearchActivity openSearch(String shopId) {
        return launch(SearchActivity.class, new Intent().putExtra("search_target", "target_item").putExtra("search_value", shopId));
    }

    /** Search from home finds the shop's items, opens one, and offers the keyword again from history. */
    @Test
    public void searchFromHomeFindsItemsAndKeepsHistory() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        tap(main.findViewById(R.id.nav_right_image_button));
        Activity search = launchNext(main);
        assertTrue(search instanceof SearchActivity);
        EditText field = (EditText) search.findViewById(R.id.editText);
        // When the screen is opened from home, the hint names a shop-scoped search.
        assertEquals("搜索该店铺商品", field.getHint().toString());

        search(search, "可乐");
        waitUntil("result", () -> screenText(search).contains("可口可乐 330ml\n￥3\n购买"));
        // The home search is scoped to the current shop, which travels as the shop query
        // parameter.
        assertTrue(backend.log().toString().contains("shop=shop-fudan"));
        tapText(search, "可口可乐 330ml");
        // Tapping a result starts the item screen with the Item serialized under arg_item. Its
        // object id proves the right row was opened.
        Item item = (Item) shadowOf(search).getNextStartedActivity().getSerializableExtra("arg_item");
        assertEquals("item-cola", item.getObjectId());
        tap(search.findViewById(R.id.float_cart));
        assertEquals(CartActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Emptying the field swaps the results for the history panel. settle lets the text change
        // take effect before the screen is read.
        field.setText("");
        settle();
        assertTrue(screenText(search).contains("搜索历史\n可乐\n清除搜索历史"));
        tapText(search, "可乐");
        // Tapping a history entry searches again, so the log must show exactly two item searches.
        waitUntil("second search", () -> searches() == 2 && screenText(search).contains("可口可乐 330ml"));
    }

    /** Input checks: an empty keyword is refused; a keyword without hits says so but is still remembered; history clears. */
    @Test
    public void emptyKeywordNoHitsAndClearedHistory() throws Exception {
        useFirstCampus();
        SearchActivity search = openSearch("shop-fudan");
        search(search, "");
        // An empty keyword is refused before any request is sent, so the search count stays at 0.
        assertEquals("请输入关键词", lastToast());
        assertEquals(0, searches());

        search(search, "榴莲");
        // A search with no hits only shows a toast. The keyword still goes into history, as the
        // next check shows.
        waitUntil("no hits", () -> "没有找到符合条件的商品".equals(lastToast()));
        ((EditText) search.findViewById(R.id.editText)).setText("");
        settle();
        assertTrue(screenText(search).contains("搜索历史\n榴莲"));

        tapText(search, "清除搜索历史");
        // Clearing asks for confirmation first; the history empties only once the confirm button
        // is tapped.
        tapDialogText("确定");
        assertFalse(screenText(search).contains("榴莲"));
        // A newly opened screen shows no history heading, so clearing lasts beyond this activity
        // instance.
        assertFalse(screenText(openSearch("shop-fudan")).contains("搜索历史"));
    }

    /** Paging: a full page brings the next one through the Link header; a short page ends the paging. */
    @Test
    public void searchPagesThroughLinkUntilLastPage() throws Exception {
        SearchActivity search = openSearch(null);
        assertEquals("搜索所有商品", ((EditText) search.findViewById(R.id.editText)).getHint().toString());
        // Keyword 0 across all shops yields 13 hits: a full first page of 10 and a short second
        // page of 3.
        search(search, "0");
        ListView list = (ListView) search.findViewById(R.id.list);
        // the first page of 10 leaves the list's end in sight, so the next page follows at once
        waitUntil("two pages", () -> list.getCount() == 13);
        // The second request carries offset=10, the next page named by the first page's Link
        // header.
        assertTrue(backend.log().toString().contains("search?limit=10&keyword=0&offset=10 -> 200"));

        // Scrolling to the last row, index 12, must not start a third request, because the short
        // page of 3 ended the paging.
        list.setSelection(12);
        settle();
        assertEquals(2, searches());
        assertEquals(13, list.getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_container).getVisibility());
    }
}
