package com.ZenneZo.addwatermark.utility;

/**
 * What a free user exported, counted against that kind's daily limit.
 */
public enum ExportType {
    PHOTO, PDF, VIDEO
}
