/*
 * Serializable holder for a user's profile data: id, access token, network type, formatted name,
 * industry id, picture and public profile URLs, email and gender. Each value is filled through a
 * setter and read through a matching getter. The inner location class groups a country, a city and
 * coordinates. Because location is a non-static inner class, each of its instances is tied to an
 * enclosing UserProfile.
 */
package com.dorrevia.entity;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String AccessToken;
    private String networkType;
    private String formattedName;
    /**
     * This is a primitive int, so it reads 0 until setIndustryID is called.
     */
    private int IndustryID;
    private String pictureUrl;
    private String publicProfileUrl;
    private String emailaddress;
    private Enumerations.Gender Gender;

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getFormattedname() {
        return formattedName;
    }

    public int getIndustryID() {
        return IndustryID;
    }

    public String getPictureurl() {
        return pictureUrl;
    }

    public String getPublicprofileurl() {
        return publicProfileUrl;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    /**
     * Returns the Gender ordinal rather than the enum, so male gives 0 and female gives 1. It
     * throws NullPointerException if setGender has not been called.
     */
    public int getGender() {
        return Gender.ordinal();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setFormattedname(String formattedname) {
        this.formattedName = formattedname;
    }

    public void setIndustryID(int industryID) {
        this.IndustryID = industryID;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureUrl = pictureurl;
    }

    public void setPublicprofileurl(String publicprofileurl) {
        this.publicProfileUrl = publicprofileurl;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public void setGender(Enumerations.Gender gender) {
        this.Gender = gender;
    }

    /**
     * Because this is a non-static inner class, an instance can only be created through an
     * existing UserProfile, as in profile.new location(...). Serializing a location also
     * serializes its enclosing profile.
     */
    public class location implements Serializable {
        private static final long serialVersionUID = 1L;

        private String country;
        private String city;
        private double latitude;
        private double longitude;

        public location(String country, String city, double latitude, double longitude) {
            this.country = country;
            this.city = city;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
