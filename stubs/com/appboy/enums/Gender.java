// Stand-in for the Appboy (Braze) SDK gender values; does no marketing, analytics or push work.
package com.appboy.enums;

public enum Gender {
    MALE, FEMALE
}
