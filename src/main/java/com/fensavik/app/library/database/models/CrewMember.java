package com.fensavik.app.library.database.models;

/**
 * A member of a crew or of the staff. leader is "1" or "0" as read back from the tables; the
 * start time is in epoch seconds and may be null for staff lists.
 */
public class CrewMember {
    public String id;
    public String name;
    public String leader;
    private Long startTime;

    public CrewMember(String id, String name, String leader, Long startTime) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getStartTime() {
        return startTime;
    }
}
