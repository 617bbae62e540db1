// Stand-in for the host platform's extension-plugin proxy (not the real product). Extensions
// are registered by name by the host.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final String name;

    private PluginProxy(T defaultPlugin, String name) {
        this.defaultPlugin = defaultPlugin;
        this.name = name;
    }

    /** The host registers an extension under the extension point's name. */
    public static void register(String name, Object extension) {
        EXTENSIONS.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(extension);
    }

    public static <T> PluginProxy<T> create(Class<T> type, String name) {
        return new PluginProxy<>(null, name);
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String name, Object filter) {
        return new PluginProxy<>(defaultPlugin, name);
    }

    /** One result per registered extension; none registered gives an empty list. */
    @SuppressWarnings("unchecked")
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (Object extension : EXTENSIONS.getOrDefault(name, new ArrayList<>())) {
            results.add(call.apply((T) extension));
        }
        return results;
    }

    /** The extensions' results, or the default plugin's when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = callReplace(call);
        if (results.isEmpty() && defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        return results;
    }
}
