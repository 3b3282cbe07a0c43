/*
 * Serializable value holding a friend's string ID, name and photo URL. All three are set once in
 * the constructor and only read afterwards.
 */
package com.dorrevia.entity;

import java.io.Serializable;

public class Friend implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private String Name;
    private String photoUrl;

    public Friend(String ID, String Name, String photoUrl) {
        this.ID = ID;
        this.Name = Name;
        this.photoUrl = photoUrl;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
