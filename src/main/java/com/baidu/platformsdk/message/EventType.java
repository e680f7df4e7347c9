/*
 * Immutable pair of a string id and a name, copied into ActionData by applyEvent.
 */
package com.baidu.platformsdk.message;

public class EventType {

    private String id;
    private String name;

    public EventType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
