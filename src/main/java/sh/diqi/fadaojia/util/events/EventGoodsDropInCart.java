package sh.diqi.fadaojia.util.events;

/**
 * EventBus event with no payload: an item went into the cart (the cart tab badge jumps).
 */
public class EventGoodsDropInCart {
}
