// Stand-in for Paper's API: event dispatch by priority.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;

import org.bukkit.event.*;
import standin.StandIn;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is unused; Bukkit throws IllegalPluginAccessException when the plugin
     * isn't enabled.
     */
    public void registerEvents(Listener l, Plugin p) {
        for (Class<?> c = l.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) {
                EventHandler h = m.getAnnotation(EventHandler.class);
                if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                handlers.add(new Handler(l, m, h));
            }
        // a stable sort keeps registration order within a priority
        handlers.sort(Comparator.comparing((Handler h) -> h.info().priority()));
    }

    public void callEvent(Event e) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(e)) continue;
            if (h.info().ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), e);
            } catch (InvocationTargetException x) {
                StandIn.error("handler " + h.method().getDeclaringClass().getSimpleName() + "." + h.method().getName(), x.getCause());
            } catch (IllegalAccessException x) {
                StandIn.error("handler " + h.method().getName(), x);
            }
        }
    }
}
