package org.achartengine.chart;

/**
 * Stand-in for achartengine's PointStyle, which no registry serves: how points are marked.
 */
public enum PointStyle {
    POINT
}
