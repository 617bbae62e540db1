// Stand-in for the host platform's metadata cache (not the real product). An entity's property list is read from the
// resource metadata/<entity>.txt (one property a line, "name boolean" for a check box) where the module ships one; other entities
// have none.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, name -> {
            DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
            InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".txt");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    reader.lines().map(String::trim).filter(line -> !line.isEmpty()).map(line -> line.split("\\s+")).forEach(words -> {
                        properties.add(words[0]);
                        if (words.length > 1 && "boolean".equals(words[1])) {
                            properties.booleans.add(words[0]);
                        }
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return new MainEntityType(name, properties);
        });
    }
}
