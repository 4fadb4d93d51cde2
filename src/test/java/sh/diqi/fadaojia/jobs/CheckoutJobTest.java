/*
 * Follows the paths from the cart or item detail into the order confirmation for a signed-up user,
 * and checks what happens when checkout can't go on. Each test first sets up the user and cart
 * through signUp, useFirstCampus and the backend API. It then taps through CartActivity or item
 * detail and follows the started intent with launchNext into OrderActivity to read its bar.
 * waitForStart covers the wait between the tap and the next screen. openCart waits for the chips
 * row, so taps land on a loaded cart.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.OrderActivity;
import sh.diqi.fadaojia.data.order.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sh.diqi.fadaojia.jobs.CartJobTest.openItem;
import static sh.diqi.fadaojia.jobs.CartJobTest.putInCart;
import static sh.diqi.fadaojia.jobs.CartJobTest.text;

public class CheckoutJobTest extends AppTestSupport {

    /**
     * peekNextStartedActivity leaves the intent queued, so launchNext can still take it
     * afterwards; getNextStartedActivity would remove it.
     */
    private static Intent waitForStart(Activity from) {
        waitUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    private static Activity openCart() {
        Activity cart = launch(CartActivity.class);
        waitUntil("cart", () -> screenText(cart).contains("乐事薯片 原味 70g"));
        return cart;
    }

    /** "立即购买", one more, "下单" opens the order confirmation for two units. */
    @Test
    public void buyNow() throws Exception {
        signUp("13900000091", "secret9");
        Activity item = openItem("item-chips", "乐事薯片 原味 70g");
        tapText(item, "立即购买");
        // One extra unit: 2 × 6.5 = 13, plus the 2 yuan fee, gives the 15.00 asserted below.
        tap(item.findViewById(R.id.good_plus));
        tapText(item, "下单");
        waitForStart(item);

        Activity order = launchNext(item);
        assertTrue(order instanceof OrderActivity);
        assertEquals("总计2件", text(order, R.id.cart_bar_total_quantity));
        assertEquals("￥15.00", text(order, R.id.cart_bar_total_price));
    }

    /** "去结算" checks the cart out and opens the order with the address in use. */
    @Test
    public void checkOutTheCart() throws Exception {
        signUp("13900000151", "secret15");
        useFirstCampus();
        // The address is created on the server before the cart opens, so the order shows it as the
        // address in use.
        api("POST", "addresses", null, map("name", "李四", "mobile", "13900000151", "address", "北区12号楼301"));
        putInCart("shop-fudan", "item-chips", 1);
        Activity cart = openCart();
        tapText(cart, "去结算");
        waitForStart(cart);

        Activity order = launchNext(cart);
        String screen = screenText(order);
        assertTrue(screen, screen.contains("李四") && screen.contains("北区12号楼301") && screen.contains("复旦便利店"));
        assertEquals("总计1件", text(order, R.id.cart_bar_total_quantity));
    }

    /** The order's item row shows only the thumbnails that fit beside its label ("共120件"); the rest is behind "more". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itemRowShowsOnlyThumbnailsThatFit() {
        signUp("13900000152", "secret15");
        useFirstCampus();
        // Six items of 20 units each make the 120 units named in the row's label.
        Map checkout = api("POST", "checkout", null, map("item-chips", 20, "item-oreo", 20, "item-noodle", 20,
                "item-cola", 20, "item-water", 20, "item-soda", 20));
        // Order.parse builds the order straight from the checkout response, so the cart screens
        // are skipped.
        Activity order = launch(OrderActivity.class, new Intent().putExtra(OrderActivity.ARG_ORDER, Order.parse(checkout)));

        // The first child of the item list is the thumbnail row; its last child must end within
        // the row's width, otherwise a thumbnail would be cut off.
        ViewGroup thumbnails = (ViewGroup) ((ViewGroup) order.findViewById(R.id.item_list)).getChildAt(0);
        int last = thumbnails.getChildCount() - 1;
        assertTrue(thumbnails.getChildAt(last).getRight() + " > " + thumbnails.getWidth(),
                thumbnails.getChildAt(last).getRight() <= thumbnails.getWidth());
    }

    /** Checkout from the cart and buy now both send a logged-out user to the login page. */
    @Test
    public void checkoutNeedsLogin() {
        // There is no signUp here, so the user stays logged out.
        putInCart("shop-fudan", "item-chips", 1);
        Activity cart = openCart();
        tapText(cart, "去结算");
        Intent login = shadowOf(cart).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login page must open on its LOGIN page, passed as ARG_PAGE.
        assertEquals(LoginActivity.Page.LOGIN, login.getSerializableExtra(LoginActivity.ARG_PAGE));

        Activity item = openItem("item-chips", "乐事薯片 原味 70g");
        tapText(item, "立即购买");
        tapText(item, "下单");
        login = shadowOf(item).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** An invalid cart shows the server's warning; a checkout the server refuses shows its reason. */
    @Test
    public void invalidCartAndRefusedCheckoutShowTheReason() {
        signUp("13900000152", "secret15");
        putInCart("shop-fudan", "item-chips", 1);
        Activity cart = openCart();
        // Unchecking the only item leaves nothing selected; this is refused with a toast and no
        // new screen.
        tap(cart.findViewById(R.id.check));
        tapText(cart, "去结算");
        assertEquals("请选择要结算的商品", lastToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Checking the item again makes the cart on screen look valid once more.
        tap(cart.findViewById(R.id.check));
        // the item leaves the cart elsewhere while this screen still shows a valid cart
        api("DELETE", "cart/shops/shop-fudan/items/item-chips/all", null, null);
        // This time the server refuses, and its reason, an empty cart, is toasted; no order screen
        // opens.
        tapText(cart, "去结算");
        assertEquals("购物车是空的", lastToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
