// Stands in for the host platform's QueryEntityType: a query entity known by its code.
package kd.bos.entity;

public class QueryEntityType {

    private final String name;

    public QueryEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
