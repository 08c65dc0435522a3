package app.state;

import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores a fragment's state through the state injector generated for its class, the
 * class named after it with "$$Icepick" appended (the nearest one up the class chain). A class
 * without one keeps no extra state.
 */
public class FragmentStateHelper {
    private static final String INJECTOR_SUFFIX = "$$Icepick";
    private static final Object NO_INJECTOR = new Object();
    private static final Map<Class<?>, Object> INJECTORS = new HashMap<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        invoke(target, "save", state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        invoke(target, "restore", state);
    }

    private static void invoke(Object target, String name, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        Object injector = findInjector(target.getClass());
        if (injector == NO_INJECTOR) {
            return;
        }
        for (Method method : injector.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 2
                    && method.getParameterTypes()[0].isInstance(target)
                    && method.getParameterTypes()[1] == Bundle.class) {
                try {
                    method.invoke(injector, target, state);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unable to " + name + " state of " + target, e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Unable to " + name + " state of " + target, e.getCause());
                }
                return;
            }
        }
    }

    private static synchronized Object findInjector(Class<?> clazz) {
        Object injector = INJECTORS.get(clazz);
        if (injector != null) {
            return injector;
        }
        injector = NO_INJECTOR;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                injector = Class.forName(c.getName() + INJECTOR_SUFFIX, true, c.getClassLoader())
                        .newInstance();
                break;
            } catch (ClassNotFoundException e) {
                // none for this class; try its superclass
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to create state injector for " + c, e);
            }
        }
        INJECTORS.put(clazz, injector);
        return injector;
    }
}
