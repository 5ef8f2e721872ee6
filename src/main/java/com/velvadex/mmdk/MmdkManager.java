package com.velvadex.mmdk;

/**
 * The common type of the SDK's managers, which MmdkFactory hands out.
 */
public interface MmdkManager {
}
