package sh.diqi.fadaojia.util.events;

/**
 * EventBus event with no payload: the cart count changed.
 */
public class EventUpdateCartQuantity {
}
