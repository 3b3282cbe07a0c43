/*
 * Holds shared enums; in Gender, male has ordinal 0 and female has ordinal 1.
 */
package com.dorrevia.entity;

public class Enumerations {
    public enum Gender {
        male, female
    }
}
