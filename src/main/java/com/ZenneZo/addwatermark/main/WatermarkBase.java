/*
 * Empty abstract base type with no members that cannot be instantiated directly.
 */
package com.ZenneZo.addwatermark.main;

public abstract class WatermarkBase {

}
