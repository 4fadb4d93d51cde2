package sh.diqi.fadaojia.util.events;

/**
 * EventBus event with no payload: the personal tab was redrawn.
 */
public class EventUpdatePersonalTab {
}
