// Stands in for the host platform's EntityMetadataCache: the entity type named by a code.
package kd.bos.entity;

public class EntityMetadataCache {

    public static QueryEntityType getDataEntityType(String entityCode) {
        return new QueryEntityType(entityCode);
    }
}
