/*
 * Mutable record of one skill's name, server id, hero rating count and zero rating count. It is
 * built by chaining setters, each of which returns this.
 */
package com.dorrevia.entity;

import java.io.Serializable;

public class ProfileSkill implements Serializable {
	private String SkillName;
	private long Server_ID;
	private int HeroRatingCount;
	private int ZeroRatingCount;
	
	/**
	 * The Long argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public ProfileSkill setServerID(Long server_ID) {
		Server_ID = server_ID;
		
		return this;
	}
	
	public ProfileSkill setSkillName(String name) {
		SkillName = name;
		
		return this;
	}
	
	public ProfileSkill setHeroRatingCount(int heroRatingCount) {
		HeroRatingCount = heroRatingCount;
		
		return this;
	}
	
	public ProfileSkill setZeroRatingCount(int zeroRatingCount) {
		ZeroRatingCount = zeroRatingCount;
		
		return this;
	}
	
	
	public String getSkillName() {
		return SkillName;
	}
	
	/**
	 * Boxes the stored primitive, so this never returns null; before setServerID is called it
	 * returns 0.
	 */
	public Long getServer_ID() {
		return Server_ID;
	}
	
	public int getHeroRatingCount() {
		return HeroRatingCount;
	}
	
	public int getZeroRatingCount() {
		return ZeroRatingCount;
	}
}
