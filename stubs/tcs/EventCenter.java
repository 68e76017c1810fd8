/* Stand-in (stubs/) for the host phone app's event bus: post hands an event to each registered object's
   onEventMainThread(event type) on the main thread. */
package tcs;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter {
    private static final EventCenter DEFAULT = new EventCenter();
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static EventCenter getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object s : subscribers) {
            for (final Method m : s.getClass().getMethods()) {
                if (m.getName().equals("onEventMainThread") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    m.setAccessible(true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
