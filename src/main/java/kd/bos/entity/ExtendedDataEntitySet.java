package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extended data entities grouped by entity key, each group in the order it was added.
 */
public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> entities = new HashMap<>();

    public void AddExtendedDataEntities(String entityKey, List<ExtendedDataEntity> entities) {
        this.entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).addAll(entities);
    }

    /**
     * Those added under the key, in order; an empty array for a key nothing was added under.
     */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.getOrDefault(entityKey, List.of()).toArray(new ExtendedDataEntity[0]);
    }
}
