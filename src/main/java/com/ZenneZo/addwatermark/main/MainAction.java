/*
 * Four fixed action constants, CREATE, IMAGE, VIDEO and ONBOARD, compared by identity.
 */
package com.ZenneZo.addwatermark.main;

public enum MainAction {
    CREATE,
    IMAGE,
    VIDEO,
    ONBOARD
}
