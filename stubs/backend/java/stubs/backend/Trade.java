// Part of the stand-in for the app's backend: the cart (per user, or per device before login, and
// per campus), checkout, orders and the billing stand-in. Nothing here pays a bill: payment
// parameters only open a "pending" record, and only BackendServer.markPaid (a test's call) marks
// anything paid.
package stubs.backend;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Store.ApiError;
import stubs.backend.Store.Req;
import stubs.backend.Store.User;

import static stubs.backend.Store.intv;
import static stubs.backend.Store.map;
import static stubs.backend.Store.num;
import static stubs.backend.Store.r2;
import static stubs.backend.Store.str;

/**
 * Serves the cart, checkout and order routes that routes() registers. It works on in-memory maps
 * keyed by id, and it changes item stock and coupon status in place on the Store's records. A cart
 * is found by its owner plus the campus header. newCheckout copies either the cart's checked,
 * enabled lines or the body's item counts into a Checkout, and checkoutOut recomputes per-shop
 * totals through calc on every call and settles the coupon and payment choice. submit turns one
 * unsubmitted checkout into one Order per shop under a single Bill, takes stock, spreads the
 * coupon over the orders in shop order and deducts the counts from the cart. Order status 1 awaits
 * payment (cash starts at 2), markPaid moves 1 to 2, advanceOrder steps 2 to 3 to 4, and cancel
 * sets 0 and returns stock and coupon.
 */
class Trade {

    static final class Line {
        String itemId, shopId;
        int count;
        boolean check;
    }

    static final class Cart {
        String id;
        final Map<String, Line> lines = new LinkedHashMap<>();
    }

    static final class Checkout {
        String id, userId, couponId, option, payKey;
        double couponValue;
        final Map<String, Integer> lines = new LinkedHashMap<>();
        boolean fromCart, submitted;
    }

    static final class Order {
        String id, serial, userId, billId, shopId, payment, confirmCode, deliveryTime, remarks, couponId, createdAt;
        int status, count;
        boolean paid;
        double origin, discount, fees, result;
        List<Map<String, Object>> items = new ArrayList<>();
        List<String> gifts = new ArrayList<>();
        Map<String, Object> contact;
    }

    static final class Bill {
        String id, userId;
        List<String> orderIds = new ArrayList<>();
    }

    /** One shop's share of a cart or checkout: goods, fees, discount, gifts and promotion states. */
    static final class Calc {
        int count;
        double goods, fees, discount;
        List<String> gifts = new ArrayList<>();
        List<Map<String, Object>> promotions = new ArrayList<>();
    }

    private final Store s;
    final Map<String, Cart> carts = new HashMap<>();
    final Map<String, Checkout> checkouts = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Bill> bills = new HashMap<>();
    final Map<String, Map<String, Object>> payRecords = new HashMap<>();

    Trade(Store s) {
        this.s = s;
    }

    void routes() {
        s.on("GET", "cart", r -> cartOut(cart(r), true));
        s.on("PUT", "cart/shops/:shop/items/:item", this::add);
        s.on("DELETE", "cart/shops/:shop/items/:item", this::minus);
        s.on("DELETE", "cart/shops/:shop/items/:item/all", r -> {
            Cart c = cart(r);
            c.lines.remove(line(c, r).itemId);
            return cartOut(c, r.embeds("shops"));
        });
        s.on("PUT", "cart/shops/:shop/check", r -> checkShop(r, true));
        s.on("DELETE", "cart/shops/:shop/check", r -> checkShop(r, false));
        s.on("PUT", "cart/shops/:shop/items/:item/check", r -> checkItem(r, true));
        s.on("DELETE", "cart/shops/:shop/items/:item/check", r -> checkItem(r, false));

        s.on("POST", "checkout", this::newCheckout);
        s.on("PUT", "checkout/:id/coupons/:coupon", r -> coupon(r, true));
        s.on("DELETE", "checkout/:id/coupons/:coupon", r -> coupon(r, false));
        s.on("PUT", "checkout/:id/payments/:option/:key", this::choosePayment);

        s.on("GET", "orders", this::orderList);
        s.on("GET", "orders/count", this::orderCount);
        s.on("POST", "orders/:id", this::submit);
        s.on("GET", "orders/:id/pay", this::payInfo);
        s.on("POST", "orders/:id/pay/:method", this::pay);
        s.on("POST", "orders/:id/paid", this::paidState);
        s.on("DELETE", "orders/:id", this::cancel);
    }

    static String money(double v) {
        v = r2(v);
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String closedText(Map<String, Object> shop) {
        int status = intv(shop.get("status"));
        return status == 2 ? "休息中" : status == 3 ? "筹备中" : null;
    }

    // ---- cart ----------------------------------------------------------------------------------

    private Cart cart(Req r) {
        User u = s.userOrNull(r);
        String device = r.header("X-Device-Id");
        if (u == null && device == null) {
            throw new ApiError(400, "缺少设备标识");
        }
        return cartOf(cartKey(u != null ? "u:" + u.id : "d:" + device, r));
    }

    /** A cart belongs to a campus as well: the app sends the campus with every request. */
    private static String cartKey(String owner, Req r) {
        String campus = r.header("X-Campus-Id");
        return owner + "@" + (campus == null ? "" : campus);
    }

    private Cart cartOf(String owner) {
        return carts.computeIfAbsent(owner, k -> {
            Cart c = new Cart();
            c.id = s.newId("cart");
            return c;
        });
    }

    /** At login, the cart filled on this device before login joins the user's cart at that campus. */
    void mergeDeviceCart(Req r, User u) {
        String device = r.header("X-Device-Id");
        Cart d = device == null ? null : carts.remove(cartKey("d:" + device, r));
        if (d == null) {
            return;
        }
        Cart c = cartOf(cartKey("u:" + u.id, r));
        for (Line l : d.lines.values()) {
            Line mine = c.lines.get(l.itemId);
            if (mine == null) {
                c.lines.put(l.itemId, l);
            } else {
                int stock = intv(s.itemById.get(l.itemId).get("stock"));
                mine.count = Math.max(mine.count, Math.min(mine.count + l.count, stock));
            }
        }
    }

    private Line line(Cart c, Req r) {
        Line l = c.lines.get(r.p.get("item"));
        if (l == null || !l.shopId.equals(r.p.get("shop"))) {
            throw new ApiError(404, "购物车中没有该商品");
        }
        return l;
    }

    private Object add(Req r) {
        Map<String, Object> shop = s.shop(r.p.get("shop"));
        Map<String, Object> item = s.item(r.p.get("item"));
        if (!shop.get("objectId").equals(item.get("shop"))) {
            throw new ApiError(404, "商品不存在");
        }
        if (closedText(shop) != null) {
            throw new ApiError(400, shop.get("name") + closedText(shop) + "，暂时无法购买");
        }
        int stock = intv(item.get("stock"));
        if (stock <= 0) {
            throw new ApiError(400, "商品已售完");
        }
        Cart c = cart(r);
        Line l = c.lines.get(str(item.get("objectId")));
        if ((l == null ? 0 : l.count) + 1 > stock) {
            throw new ApiError(400, "库存不足，仅剩" + stock + "件");
        }
        if (l == null) {
            l = new Line();
            l.itemId = str(item.get("objectId"));
            l.shopId = str(shop.get("objectId"));
            l.check = true;
            c.lines.put(l.itemId, l);
        }
        l.count++;
        return cartOut(c, r.embeds("shops"));
    }

    private Object minus(Req r) {
        Cart c = cart(r);
        Line l = line(c, r);
        if (--l.count <= 0) {
            c.lines.remove(l.itemId);
        }
        return cartOut(c, r.embeds("shops"));
    }

    private Object checkShop(Req r, boolean check) {
        Cart c = cart(r);
        boolean any = false;
        for (Line l : c.lines.values()) {
            if (l.shopId.equals(r.p.get("shop"))) {
                l.check = check;
                any = true;
            }
        }
        if (!any) {
            throw new ApiError(404, "购物车中没有该店铺的商品");
        }
        return cartOut(c, r.embeds("shops"));
    }

    private Object checkItem(Req r, boolean check) {
        Cart c = cart(r);
        line(c, r).check = check;
        return cartOut(c, r.embeds("shops"));
    }

    private boolean disabled(Line l) {
        Map<String, Object> shop = s.shopById.get(l.shopId);
        return closedText(shop) != null || intv(s.itemById.get(l.itemId).get("stock")) <= 0;
    }

    Map<String, Object> cartOut(Cart c, boolean withShops) {
        Map<String, List<Line>> byShop = new LinkedHashMap<>();
        for (Line l : c.lines.values()) {
            byShop.computeIfAbsent(l.shopId, k -> new ArrayList<>()).add(l);
        }
        List<Map<String, Object>> shopsOut = new ArrayList<>();
        int count = 0, check = 0;
        double total = 0, fees = 0, discount = 0;
        String warning = null;
        for (Map.Entry<String, List<Line>> e : byShop.entrySet()) {
            Map<String, Object> shop = s.shopById.get(e.getKey());
            String closed = closedText(shop);
            Map<String, Integer> chosen = new LinkedHashMap<>();
            List<Map<String, Object>> itemsOut = new ArrayList<>();
            boolean allChecked = true, anyEnabled = false;
            for (Line l : e.getValue()) {
                Map<String, Object> item = s.itemById.get(l.itemId);
                int stock = intv(item.get("stock"));
                boolean off = disabled(l);
                count += l.count;
                if (!off) {
                    anyEnabled = true;
                    allChecked &= l.check;
                    if (l.check) {
                        check += l.count;
                        chosen.put(l.itemId, l.count);
                        if (l.count > stock && warning == null) {
                            warning = "「" + item.get("name") + "」库存不足，仅剩" + stock + "件";
                        }
                    }
                }
                Map<String, Object> out = s.itemOut(item, false);
                out.put("count", l.count);
                out.put("check", l.check && !off);
                out.put("disabled", off);
                out.put("warning", closed != null ? "店铺" + closed : stock <= 0 ? "商品已售完"
                        : l.count > stock ? "库存不足，仅剩" + stock + "件" : "");
                itemsOut.add(out);
            }
            Calc k = calc(shop, chosen);
            Map<String, Object> rules = rules(shop);
            double freeOver = num(rules.get("freeOver"));
            String tips = closed != null ? "店铺" + closed + "，暂不接单"
                    : freeOver > 0 && k.goods > 0 && k.goods < freeOver ? "再买" + money(freeOver - k.goods) + "元免运费"
                    : freeOver > 0 && k.goods == 0 ? "满" + money(freeOver) + "元免运费" : "";
            shopsOut.add(map("objectId", shop.get("objectId"), "name", shop.get("name"), "logo", shop.get("logo"),
                    "status", shop.get("status"), "tips", tips, "check", anyEnabled && allChecked, "disabled", closed != null,
                    "total", r2(k.goods + k.fees), "fees", r2(k.fees), "discount", r2(k.discount),
                    "result", r2(k.goods + k.fees - k.discount), "items", itemsOut));
            total += k.goods + k.fees;
            fees += k.fees;
            discount += k.discount;
        }
        if (check == 0) {
            warning = count == 0 ? "购物车是空的" : "请选择要结算的商品";
        }
        Map<String, Object> out = map("objectId", c.id, "count", count, "check", check, "total", r2(total),
                "fees", r2(fees), "discount", r2(discount), "result", r2(total - discount),
                "valid", warning == null, "warning", warning == null ? "" : warning);
        if (withShops) {
            out.put("shops", shopsOut);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rules(Map<String, Object> shop) {
        Object r = shop.get("rules");
        return r instanceof Map ? (Map<String, Object>) r : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    Calc calc(Map<String, Object> shop, Map<String, Integer> lines) {
        Calc k = new Calc();
        for (Map.Entry<String, Integer> e : lines.entrySet()) {
            k.count += e.getValue();
            k.goods += num(s.itemById.get(e.getKey()).get("price")) * e.getValue();
        }
        k.goods = r2(k.goods);
        Map<String, Object> rules = rules(shop);
        double freeOver = num(rules.get("freeOver")), discountOver = num(rules.get("discountOver"));
        double giftOver = num(rules.get("giftOver"));
        boolean free = freeOver > 0 && k.goods >= freeOver;
        k.fees = k.goods > 0 && !free ? num(rules.get("fee")) : 0;
        k.discount = discountOver > 0 && k.goods >= discountOver ? num(rules.get("discount")) : 0;
        if (giftOver > 0 && k.goods >= giftOver) {
            k.gifts.add(str(rules.get("gift")));
        }
        for (Object o : (List<?>) shop.getOrDefault("promotions", List.of())) {
            Map<String, Object> tag = new LinkedHashMap<>((Map<String, Object>) o);
            String rule = str(tag.get("rule"));
            if ("free".equals(rule)) {
                tag.put("info", free ? "已免运费" : "还差" + money(freeOver - k.goods) + "元免运费");
            } else if ("discount".equals(rule)) {
                tag.put("info", k.discount > 0 ? "已减" + money(k.discount) + "元" : "还差" + money(discountOver - k.goods) + "元可减");
            } else if ("gift".equals(rule)) {
                tag.put("info", k.gifts.isEmpty() ? "还差" + money(giftOver - k.goods) + "元有赠品" : "已赠" + rules.get("gift"));
            }
            k.promotions.add(tag);
        }
        return k;
    }

    // ---- checkout ------------------------------------------------------------------------------

    private Object newCheckout(Req r) {
        User u = s.user(r);
        Checkout co = new Checkout();
        Map<String, Object> body = r.body();
        co.fromCart = body.isEmpty();
        if (co.fromCart) {
            Cart c = carts.get(cartKey("u:" + u.id, r));
            Map<String, Object> cart = c == null ? null : cartOut(c, false);
            if (cart == null || !Boolean.TRUE.equals(cart.get("valid"))) {
                throw new ApiError(400, cart == null ? "购物车是空的" : str(cart.get("warning")));
            }
            for (Line l : c.lines.values()) {
                if (l.check && !disabled(l)) {
                    co.lines.put(l.itemId, l.count);
                }
            }
        } else {
            for (Map.Entry<String, Object> e : body.entrySet()) {
                s.item(e.getKey());
                if (!(e.getValue() instanceof Number) || num(e.getValue()) < 1 || num(e.getValue()) != Math.rint(num(e.getValue()))) {
                    throw new ApiError(400, "购买数量有误");
                }
                co.lines.put(e.getKey(), intv(e.getValue()));
            }
        }
        validate(co.lines);
        co.id = s.newId("co");
        co.userId = u.id;
        checkouts.put(co.id, co);
        return checkoutOut(co);
    }

    /** Every line's shop is open and its stock covers the count. */
    private void validate(Map<String, Integer> lines) {
        for (Map.Entry<String, Integer> e : lines.entrySet()) {
            Map<String, Object> item = s.itemById.get(e.getKey());
            Map<String, Object> shop = s.shopById.get(str(item.get("shop")));
            int stock = intv(item.get("stock"));
            if (closedText(shop) != null) {
                throw new ApiError(400, shop.get("name") + closedText(shop) + "，暂时无法下单");
            }
            if (stock <= 0) {
                throw new ApiError(400, "「" + item.get("name") + "」已售完");
            }
            if (e.getValue() > stock) {
                throw new ApiError(400, "「" + item.get("name") + "」库存不足，仅剩" + stock + "件");
            }
        }
    }

    private Checkout checkout(Req r) {
        Checkout co = checkouts.get(r.p.get("id"));
        if (co == null || !co.userId.equals(s.user(r).id)) {
            throw new ApiError(404, "订单不存在");
        }
        if (co.submitted) {
            throw new ApiError(400, "订单已提交，请勿重复操作");
        }
        return co;
    }

    private Map<String, Map<String, Integer>> byShop(Checkout co) {
        Map<String, Map<String, Integer>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : co.lines.entrySet()) {
            out.computeIfAbsent(str(s.itemById.get(e.getKey()).get("shop")), k -> new LinkedHashMap<>()).put(e.getKey(), e.getValue());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> paymentOptions(Checkout co) {
        boolean cash = byShop(co).keySet().stream().allMatch(id -> Store.truthy(rules(s.shopById.get(id)).get("cash")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) s.seed.get("payments")) {
            Map<String, Object> option = new LinkedHashMap<>((Map<String, Object>) o);
            List<Map<String, Object>> payments = new ArrayList<>();
            for (Object p : (List<?>) option.get("payments")) {
                Map<String, Object> pay = new LinkedHashMap<>((Map<String, Object>) p);
                boolean enabled = cash || !"cash".equals(pay.get("key"));
                if (co.payKey == null && enabled) {
                    co.option = str(option.get("objectId"));
                    co.payKey = str(pay.get("key"));
                }
                pay.put("enabled", enabled);
                pay.put("checked", option.get("objectId").equals(co.option) && pay.get("key").equals(co.payKey));
                payments.add(pay);
            }
            option.put("payments", payments);
            out.add(option);
        }
        return out;
    }

    private String paymentName(List<Map<String, Object>> options) {
        for (Map<String, Object> option : options) {
            for (Object p : (List<?>) option.get("payments")) {
                if (Boolean.TRUE.equals(((Map<?, ?>) p).get("checked"))) {
                    return str(((Map<?, ?>) p).get("name"));
                }
            }
        }
        return "";
    }

    Map<String, Object> orderItem(String itemId, int count) {
        Map<String, Object> item = s.itemById.get(itemId);
        return map("objectId", itemId, "name", item.get("name"), "price", num(item.get("price")),
                "images", item.get("images"), "count", count);
    }

    /** The checkout as the client's Order parses it; also settles the coupon that still applies. */
    Map<String, Object> checkoutOut(Checkout co) {
        List<Map<String, Object>> options = paymentOptions(co);
        List<Map<String, Object>> shopsOut = new ArrayList<>();
        int count = 0;
        double origin = 0, discount = 0, fees = 0;
        for (Map.Entry<String, Map<String, Integer>> e : byShop(co).entrySet()) {
            Map<String, Object> shop = s.shopById.get(e.getKey());
            Calc k = calc(shop, e.getValue());
            List<Map<String, Object>> itemsOut = new ArrayList<>();
            e.getValue().forEach((id, n) -> itemsOut.add(orderItem(id, n)));
            shopsOut.add(map("objectId", shop.get("objectId"), "name", shop.get("name"), "logo", shop.get("logo"),
                    "count", k.count, "origin", k.goods, "fees", k.fees, "discount", k.discount,
                    "result", r2(k.goods - k.discount + k.fees), "status", shop.get("status"),
                    "promotions", k.promotions, "gifts", k.gifts, "items", itemsOut));
            count += k.count;
            origin += k.goods;
            discount += k.discount;
            fees += k.fees;
        }
        User u = s.usersById.get(co.userId);
        List<Store.Coupon> mine = new ArrayList<>(s.couponsOf(u, Map.of("status", "0")));
        mine.sort(Comparator.comparingDouble((Store.Coupon c) -> c.value).reversed());
        List<Map<String, Object>> couponsOut = new ArrayList<>(), checked = new ArrayList<>();
        int enabledCount = 0;
        double couponValue = 0;
        boolean stillApplies = false;
        for (Store.Coupon c : mine) {
            boolean enabled = c.required <= origin;
            boolean isChecked = enabled && c.id.equals(co.couponId);
            Map<String, Object> out = map("objectId", c.id, "title", c.title, "desc", c.desc, "value", c.value,
                    "required", c.required, "enabled", enabled, "checked", isChecked);
            couponsOut.add(out);
            enabledCount += enabled ? 1 : 0;
            if (isChecked) {
                checked.add(out);
                couponValue = Math.min(c.value, origin - discount);
                stillApplies = true;
            }
        }
        if (!stillApplies) {
            co.couponId = null;
        }
        co.couponValue = couponValue;
        List<Map<String, Object>> promotions = new ArrayList<>();
        if (couponValue > 0) {
            promotions.add(map("key", "券", "color", 0xff5a5f, "stroke", false, "desc", "现金券抵扣",
                    "info", "已抵扣" + money(couponValue) + "元"));
        }
        Map<String, Object> summary = map("count", count, "origin", r2(origin), "discount", r2(discount + couponValue),
                "fees", r2(fees), "result", r2(origin - discount - couponValue + fees), "payment", paymentName(options),
                "coupons", map("enabled", enabledCount, "checked", checked));
        return map("objectId", co.id, "payments", options, "shops", shopsOut, "coupons", couponsOut,
                "promotions", promotions, "summary", summary);
    }

    private Object coupon(Req r, boolean apply) {
        Checkout co = checkout(r);
        Store.Coupon c = s.coupons.get(r.p.get("coupon"));
        if (c == null || !c.userId.equals(co.userId)) {
            throw new ApiError(404, "现金券不存在");
        }
        if (apply) {
            double origin = 0;
            for (Map.Entry<String, Integer> e : co.lines.entrySet()) {
                origin += num(s.itemById.get(e.getKey()).get("price")) * e.getValue();
            }
            if (s.status(c) != 0) {
                throw new ApiError(400, "该现金券已失效");
            }
            if (c.required > r2(origin)) {
                throw new ApiError(400, "订单满" + money(c.required) + "元才能使用该现金券");
            }
            co.couponId = c.id;
        } else if (c.id.equals(co.couponId)) {
            co.couponId = null;
        }
        return checkoutOut(co);
    }

    private Object choosePayment(Req r) {
        Checkout co = checkout(r);
        for (Map<String, Object> option : paymentOptions(co)) {
            if (!option.get("objectId").equals(r.p.get("option"))) {
                continue;
            }
            for (Object p : (List<?>) option.get("payments")) {
                Map<?, ?> pay = (Map<?, ?>) p;
                if (pay.get("key").equals(r.p.get("key")) && Boolean.TRUE.equals(pay.get("enabled"))) {
                    co.option = r.p.get("option");
                    co.payKey = r.p.get("key");
                    return checkoutOut(co);
                }
            }
        }
        throw new ApiError(400, "该支付方式不可用");
    }

    /** Hourly slots within the shop's hours, today from leadMinutes on, and tomorrow. */
    List<String> deliveryTimes(Map<String, Object> shop, int leadMinutes) {
        if (intv(shop.get("status")) == 3) {
            throw new ApiError(400, shop.get("name") + "筹备中，暂不配送");
        }
        Map<String, Object> rules = rules(shop);
        int open = rules.containsKey("open") ? intv(rules.get("open")) : 8;
        int close = rules.containsKey("close") ? intv(rules.get("close")) : 22;
        ZonedDateTime now = s.now().atZone(Store.ZONE);
        List<String> out = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            for (int h = open; h < close; h++) {
                if (date.atTime(h, 0).atZone(Store.ZONE).isBefore(now.plusMinutes(leadMinutes))) {
                    continue;
                }
                out.add((d == 0 ? "今天" : "明天") + String.format(" %02d:00-%02d:00", h, h + 1));
            }
        }
        return out;
    }

    // ---- orders --------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private Object submit(Req r) {
        Checkout co = checkout(r);
        User u = s.usersById.get(co.userId);
        Map<String, Object> body = r.body();
        Store.Address a = s.addresses.get(str(body.get("address")));
        if (a == null || !a.userId.equals(u.id)) {
            throw new ApiError(400, "请添加收货地址");
        }
        Map<String, Object> shopsBody = body.get("shops") instanceof Map ? (Map<String, Object>) body.get("shops") : Map.of();
        Map<String, Map<String, Integer>> groups = byShop(co);
        for (String shopId : groups.keySet()) {
            Map<String, Object> shop = s.shopById.get(shopId);
            Object sb = shopsBody.get(shopId);
            String delivery = sb instanceof Map ? str(((Map<?, ?>) sb).get("delivery")) : null;
            if (delivery == null || delivery.isEmpty()) {
                throw new ApiError(400, "请选择商家 " + shop.get("name") + "的配送时间");
            }
            if (!deliveryTimes(shop, 0).contains(delivery)) {
                throw new ApiError(400, "商家 " + shop.get("name") + "的配送时间已过，请重新选择");
            }
        }
        validate(co.lines);
        checkoutOut(co);
        double couponLeft = co.couponValue;
        boolean cash = "cash".equals(co.payKey);
        Bill bill = new Bill();
        bill.id = s.newId("b");
        bill.userId = u.id;
        Map<String, Object> contact = s.addressOut(a);
        String stamp = DateTimeFormatter.ofPattern("yyyyMMddHHmm").format(s.now().atZone(Store.ZONE));
        double total = 0;
        for (Map.Entry<String, Map<String, Integer>> e : groups.entrySet()) {
            Map<String, Object> shop = s.shopById.get(e.getKey());
            Calc k = calc(shop, e.getValue());
            Order o = new Order();
            o.id = s.newId("o");
            o.serial = stamp + s.digits(4);
            o.userId = u.id;
            o.billId = bill.id;
            o.shopId = e.getKey();
            o.payment = co.payKey;
            o.confirmCode = s.digits(4);
            o.createdAt = Store.iso(s.now());
            o.status = cash ? 2 : 1;
            Object sb = shopsBody.get(e.getKey());
            o.deliveryTime = str(((Map<?, ?>) sb).get("delivery"));
            String remarks = str(((Map<?, ?>) sb).get("remarks"));
            o.remarks = remarks == null || remarks.trim().isEmpty() ? null : remarks.trim();
            o.contact = map("name", a.name, "mobile", a.mobile, "address", contact.get("result"));
            e.getValue().forEach((id, n) -> o.items.add(orderItem(id, n)));
            o.gifts = k.gifts;
            double couponShare = Math.max(0, Math.min(couponLeft, k.goods - k.discount));
            if (couponShare > 0 && couponLeft == co.couponValue) {
                o.couponId = co.couponId;
            }
            couponLeft -= couponShare;
            o.count = k.count;
            o.origin = k.goods;
            o.fees = k.fees;
            o.discount = r2(k.discount + couponShare);
            o.result = r2(k.goods - o.discount + k.fees);
            for (Map.Entry<String, Integer> line : e.getValue().entrySet()) {
                Map<String, Object> item = s.itemById.get(line.getKey());
                item.put("stock", (long) (intv(item.get("stock")) - line.getValue()));
            }
            orders.put(o.id, o);
            bill.orderIds.add(o.id);
            total += o.result;
        }
        if (co.couponId != null) {
            s.coupons.get(co.couponId).status = 1;
        }
        Cart c = carts.get(cartKey("u:" + u.id, r));
        if (co.fromCart && c != null) {
            co.lines.forEach((id, n) -> {
                Line l = c.lines.get(id);
                if (l != null && (l.count -= n) <= 0) {
                    c.lines.remove(id);
                }
            });
        }
        co.submitted = true;
        bills.put(bill.id, bill);
        return map("bill", map("objectId", cash ? null : bill.id, "result", r2(total), "payments", s.seed.get("billPayments")),
                "orders", bill.orderIds);
    }

    Map<String, Object> orderOut(Order o) {
        Map<String, Object> shop = s.shopById.get(o.shopId);
        Map<String, Object> out = map("objectId", o.id, "createdAt", o.createdAt, "serial", o.serial, "status", o.status,
                "payment", o.payment, "paid", o.paid, "bill", o.billId, "items", o.items, "gifts", o.gifts,
                "delivery", map("time", o.deliveryTime, "remarks", o.remarks), "contact", o.contact,
                "shop", map("objectId", o.shopId, "name", shop.get("name")),
                "summary", map("count", o.count, "origin", o.origin, "discount", o.discount, "fees", o.fees),
                "result", o.result);
        if (o.status == 2 || o.status == 3) {
            out.put("confirmCode", o.confirmCode);
        }
        return out;
    }

    private Object orderList(Req r) {
        User u = s.user(r);
        String status = r.q("status");
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id) && (status == null || Store.matches(o.status, status))) {
                list.add(0, o);
            }
        }
        return Store.page(list, r).stream().map(this::orderOut).toList();
    }

    private Object orderCount(Req r) {
        User u = s.user(r);
        Map<String, Object> out = new LinkedHashMap<>();
        for (int st = 0; st <= 4; st++) {
            final int want = st;
            out.put(String.valueOf(st), (int) orders.values().stream().filter(o -> o.userId.equals(u.id) && o.status == want).count());
        }
        return out;
    }

    /** A bill's orders or the one order with this id, owned by the user (any owner when u is null). */
    private List<Order> targets(String id, User u) {
        List<Order> out = new ArrayList<>();
        Bill b = bills.get(id);
        if (b != null) {
            b.orderIds.forEach(oid -> out.add(orders.get(oid)));
        } else if (orders.containsKey(id)) {
            out.add(orders.get(id));
        }
        if (out.isEmpty() || (u != null && !out.get(0).userId.equals(u.id))) {
            throw new ApiError(404, "订单不存在");
        }
        return out;
    }

    private List<Order> unpaid(List<Order> list) {
        List<Order> out = new ArrayList<>();
        for (Order o : list) {
            if (o.status == 1) {
                out.add(o);
            }
        }
        if (out.isEmpty()) {
            throw new ApiError(400, "订单已支付或已取消，无需支付");
        }
        return out;
    }

    private static double sum(List<Order> list) {
        double total = 0;
        for (Order o : list) {
            total += o.result;
        }
        return r2(total);
    }

    private Object payInfo(Req r) {
        List<Order> list = unpaid(targets(r.p.get("id"), s.user(r)));
        return map("result", sum(list), "payments", s.seed.get("billPayments"));
    }

    private Object pay(Req r) {
        String id = r.p.get("id"), method = r.p.get("method");
        List<Order> list = unpaid(targets(id, s.user(r)));
        if (!method.equals("alipay") && !method.equals("wechat")) {
            throw new ApiError(400, "不支持的支付方式");
        }
        double amount = sum(list);
        list.forEach(o -> o.payment = method);
        payRecords.put(id, map("method", method, "amount", amount, "status", "pending", "at", Store.iso(s.now())));
        s.log.accept("payment " + method + " pending for " + id + ": " + money(amount));
        if (method.equals("alipay")) {
            String order = "partner=\"2088000000000000\"&seller_id=\"pay@campus.example\"&out_trade_no=\"" + id
                    + "\"&subject=\"校园小店订单\"&body=\"共" + list.size() + "个订单\"&total_fee=\"" + String.format("%.2f", amount)
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return map("alipay", order + "&sign=\"" + Store.sha256(order) + "\"&sign_type=\"RSA\"");
        }
        String prepay = "wx" + s.digits(20), nonce = Store.sha256(s.newId("n")).substring(0, 32);
        String timestamp = String.valueOf(s.now().getEpochSecond());
        String sign = Store.sha256("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay
                + "&timestamp=" + timestamp).substring(0, 32).toUpperCase();
        return map("wechat", map("partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", timestamp, "sign", sign));
    }

    /** The current paid state; this never pays anything (the provider's answer is markPaid). */
    private Object paidState(Req r) {
        List<Order> list = targets(r.p.get("id"), s.user(r));
        boolean anyOpen = false, allPaid = true, cash = false;
        for (Order o : list) {
            if (o.status != 0) {
                anyOpen = true;
                allPaid &= o.paid;
                cash |= "cash".equals(o.payment);
            }
        }
        if (!anyOpen) {
            return map("paid", false, "message", "订单已取消");
        }
        if (cash && !allPaid) {
            return map("paid", false, "message", "货到付款订单，请在收货时付款");
        }
        return map("paid", allPaid, "message", allPaid ? "订单已付款" : "订单未付款");
    }

    private Object cancel(Req r) {
        Order o = targets(r.p.get("id"), s.user(r)).get(0);
        if (!orders.containsKey(r.p.get("id"))) {
            throw new ApiError(404, "订单不存在");
        }
        if (!(o.status == 1 || (o.status == 2 && "cash".equals(o.payment)))) {
            throw new ApiError(400, "订单当前状态无法取消");
        }
        o.status = 0;
        for (Map<String, Object> line : o.items) {
            Map<String, Object> item = s.itemById.get(str(line.get("objectId")));
            item.put("stock", (long) (intv(item.get("stock")) + intv(line.get("count"))));
        }
        if (o.couponId != null) {
            s.coupons.get(o.couponId).status = 0;
        }
        return orderOut(o);
    }

    void markPaid(String id) {
        List<Order> list;
        try {
            list = targets(id, null);
        } catch (ApiError e) {
            throw new IllegalArgumentException("no bill or order " + id);
        }
        for (Order o : list) {
            if (o.status == 1) {
                o.status = 2;
                o.paid = true;
            }
        }
        Map<String, Object> record = payRecords.get(id);
        if (record != null) {
            record.put("status", "paid");
        }
        s.log.accept("payment confirmed for " + id);
    }

    void advanceOrder(String id) {
        Order o = orders.get(id);
        if (o == null || o.status < 2 || o.status > 3) {
            throw new IllegalStateException("order " + id + " cannot advance");
        }
        o.status++;
        if (o.status == 4 && "cash".equals(o.payment)) {
            o.paid = true;
        }
    }
}
