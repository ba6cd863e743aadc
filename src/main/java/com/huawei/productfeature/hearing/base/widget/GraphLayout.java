/*
 * Inflates the graph layout into this RelativeLayout and keeps the GraphView found in it, so
 * callers reach the drawing view through getGraphView and add lines to it directly.
 */
package com.huawei.productfeature.hearing.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.huawei.productfeature.R;

public class GraphLayout extends RelativeLayout {

    private GraphView graphView;

    public GraphLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.graphlayout, this);
        graphView = (GraphView) findViewById(R.id.graphView);
    }

    public GraphView getGraphView() {
        return graphView;
    }

}
