package ch.sunrise.sunrisetv.service;

import ch.sunrise.sunrisetv.model.interfaces.XmppEventState;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Keeps a stack of received XMPP events per event id to decide whether a device state should be passed on to listeners.
 */
public class EventStackTracker {
    private Map<Integer, Stack<XmppEventState>> eventStacks = new TreeMap<>();
    private Integer lastEventId;
    private boolean enabled;

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            // The stacks are only needed while tracking is enabled.
            eventStacks.clear();
        }
    }

    /**
     * Only the first device state recorded for an event id passes. Once a stopped state has
     * followed it, the next device state for that id drops the id's stack. Returns false for null
     * input or while tracking is disabled.
     */
    public boolean shouldNotify(final DeviceState deviceState) {
        if (deviceState == null || !enabled) return false;

        final Stack<XmppEventState> eventStack = stackFor(deviceState);

        if (eventStack.size() == 1 && eventStack.peek().getEventType() == XmppEventState.EventType.DEVICE_STATE) {
            // this is the first event received for that id, so it's O.K. to send.
            return true;
        } else if (eventStack.size() == 2 && eventStack.peek().getEventType() == XmppEventState.EventType.STOPPED) {
            return false;
        } else if (eventStack.size() == 3 && eventStack.peek().getEventType() == XmppEventState.EventType.DEVICE_STATE) {
            if (eventStack.get(eventStack.size() - 2).getEventType() == XmppEventState.EventType.STOPPED) {
                // A device state following a stopped state: forget this id and wait for the next one.
                eventStack.clear();
                eventStacks.remove(deviceState.getEventId());
            }
            // discard
            return false;
        } else if (eventStack.size() > 3) {
            // Pops one entry per call, matching the one push per recorded state, so the stack
            // stays bounded.
            eventStack.pop();
        }

        return false;
    }

    /**
     * Call to indicate that a stopped state has been received
     */
    public void recordStopped(final StoppedState stopped) {
        if (stopped == null || !enabled) return;

        stackFor(stopped).push(stopped);
        trackEvent(stopped);
    }

    /**
     * Call to indicate that a device state has been received
     */
    public void recordDeviceState(final DeviceState deviceState) {
        if (deviceState == null || !enabled) return;

        // Must run before shouldNotify for the same state, because shouldNotify reads the stack
        // this push builds.
        stackFor(deviceState).push(deviceState);
        trackEvent(deviceState);
    }

    /**
     * Creates an empty stack the first time an id is seen.
     */
    private Stack<XmppEventState> stackFor(final XmppEventState event) {
        final Stack<XmppEventState> eventStack;
        if (!eventStacks.containsKey(event.getEventId())) {
            eventStack = new Stack<>();
            eventStacks.put(event.getEventId(), eventStack);
        } else {
            eventStack = eventStacks.get(event.getEventId());
        }
        return eventStack;
    }

    /**
     * An event with a different id drops the previous id's stack, so only the latest id keeps its
     * history.
     */
    private void trackEvent(final XmppEventState event) {
        if (lastEventId != null && lastEventId != event.getEventId()) {
            eventStacks.remove(lastEventId);
        }
        lastEventId = event.getEventId();
    }
}
