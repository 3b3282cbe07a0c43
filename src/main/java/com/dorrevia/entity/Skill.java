/*
 * Serializable skill with a local id, name, server id and rating count. The two shorter
 * constructors chain into the four-argument one and default the missing value to 0: the first sets
 * the server id to 0 and the rating count to 0, the second sets the local id to 0. After
 * construction, only the id and the rating count can be changed.
 */
package com.dorrevia.entity;

import java.io.Serializable;

public class Skill implements Serializable {

    private long Id;
    private String SkillName;
    private long Server_ID;
    private int RatingCount;

    public Skill(long id, String name) {
        this(id, name, Long.valueOf(0), 0);
    }

    public Skill(String name, Long server_id, int RatingCount) {
        this(0, name, server_id, RatingCount);
    }

    public Skill(long id, String name, Long server_id, int RatingCount) {
        this.Id = id;
        // Unboxing a null server_id here throws NullPointerException.
        this.Server_ID = server_id;
        this.SkillName = name;
        this.RatingCount = RatingCount;
    }

    public long getId() {
        return Id;
    }

    public String getSkillName() {
        return SkillName;
    }

    public Long getServer_ID() {
        return Server_ID;
    }

    public int getRatingCount() {
        return RatingCount;
    }

    public void setId(long id) {
        this.Id = id;
    }

    public void setRatingCount(int ratingCount) {
        this.RatingCount = ratingCount;
    }
}
