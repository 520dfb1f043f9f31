// Stand-in for the Appboy (Braze) SDK subscription values; does no marketing, analytics or push work.
package com.appboy.enums;

public enum NotificationSubscriptionType {
    SUBSCRIBED, UNSUBSCRIBED
}
