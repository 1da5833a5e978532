// Stand-in for Icepick: saves and restores a target's @State fields by running the target class's
// generated <class>$$Icepick injector, looked up by name (both targets have their own).
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> injectors = new HashMap<>();

    public static void saveInstanceState(java.lang.Object target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(java.lang.Object target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<java.lang.Object> injectorFor(Class<?> cls) {
        Injector.Object<java.lang.Object> injector = injectors.get(cls);
        if (injector != null) {
            return injector;
        }
        try {
            injector = (Injector.Object<java.lang.Object>) Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader()).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create the injector for " + cls.getName(), e);
        }
        injectors.put(cls, injector);
        return injector;
    }
}
