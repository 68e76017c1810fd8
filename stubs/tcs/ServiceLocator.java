/* Stand-in (stubs/) for the host phone app's service locator: one instance per service class. */
package tcs;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    public static synchronized Object get(Class<?> type) {
        Object s = SERVICES.get(type);
        if (s == null) {
            try {
                s = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            SERVICES.put(type, s);
        }
        return s;
    }
}
