package com.velvadex.mmdk.data;

/**
 * A workout's quality as the server names it. No value is set by any job yet.
 */
public enum Quality {
}
