/*
 * Line-chart variant of the period fragment: it prepares a line renderer and builds the Corona
 * chart from the same Histogram/ assets before the base view is created.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.ui.MyChartFactory;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class PeriodLineChartFragment extends PeriodChartFragment
{
    protected XYMultipleSeriesRenderer lineXyMultipleSeriesRenderer;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	// Each call to onCreateView replaces both the renderer and the chart view.
    	lineXyMultipleSeriesRenderer = MyChartFactory.getLineXyMultipleSeriesRenderer();
        chart = new CoronaView(getActivity());
        chart.init("Histogram/");
        chart.setZOrderMediaOverlay(true);


		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
