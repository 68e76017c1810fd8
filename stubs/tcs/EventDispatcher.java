/* Stand-in (stubs/) for the host phone app's event bus: post hands the event to each registered object's onEventMainThread(event type) on the main thread. */
package tcs;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private static final EventDispatcher DEFAULT = new EventDispatcher();
    private final List<Object> subscribers = new ArrayList<Object>();

    public static EventDispatcher getDefault() {
        return DEFAULT;
    }

    public static EventDispatcher getInstance() {
        return getDefault();
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized void post(final Object event) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object s : subscribers) {
            for (final Method m : s.getClass().getMethods()) {
                if (m.getName().equals("onEventMainThread") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    main.post(new Runnable() {
                        public void run() {
                            try {
                                m.invoke(s, event);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
