package com.velvadex.mmdk.data;

/**
 * A workout's effort as the server names it. No value is set by any job yet.
 */
public enum Effort {
}
