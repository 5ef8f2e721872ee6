package org.achartengine.chart;

import org.achartengine.renderer.DefaultRenderer;

/**
 * Stand-in for achartengine's RoundChart, which no registry serves: the base of round charts, none
 * of which is drawn here.
 */
public abstract class RoundChart extends AbstractChart {
    protected final DefaultRenderer renderer;

    protected RoundChart(DefaultRenderer renderer) {
        this.renderer = renderer;
    }

    public DefaultRenderer getRenderer() {
        return renderer;
    }
}
