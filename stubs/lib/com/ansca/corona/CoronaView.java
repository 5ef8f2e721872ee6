package com.ansca.corona;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for CoronaCards' CoronaView, the Lua engine's view that drew the bar charts, which no
 * registry serves; its Lua scenes are not written. A plain view: after init it tells its listener
 * {"message":"chart-initialized"}, draws the bars of the last "barChartSetData" event as solid
 * rectangles of their "color1" and height "y", tells the bar under a finger that touches or
 * moves as {"name":"coronaView","data":{"xLabel":...}}, and the finger's lifting as
 * {"message":"touch-up"}.
 */
public class CoronaView extends View {

    public interface CoronaEventListener {
        Object onReceivedCoronaEvent(CoronaView view, Hashtable<Object, Object> event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final List<Map<?, ?>> bars = new ArrayList<Map<?, ?>>();
    private CoronaEventListener listener;

    public CoronaView(Context context) {
        super(context);
    }

    public void setCoronaEventListener(CoronaEventListener listener) {
        this.listener = listener;
    }

    /** Starts the scene in the given asset folder. */
    public void init(String assetDir) {
        Hashtable<Object, Object> event = new Hashtable<Object, Object>();
        event.put("message", "chart-initialized");
        tell(event);
    }

    public void sendEvent(Hashtable<?, ?> event) {
        if (!"barChartSetData".equals(event.get("name"))) return;
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) event.get("otherKey")).get("bars");
        TreeMap<Double, Map<?, ?>> ordered = new TreeMap<Double, Map<?, ?>>();
        for (Map.Entry<?, ?> bar : data.entrySet()) {
            ordered.put(((Number) bar.getKey()).doubleValue(), (Map<?, ?>) bar.getValue());
        }
        bars.clear();
        bars.addAll(ordered.values());
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double max = 0;
        for (Map<?, ?> bar : bars) max = Math.max(max, ((Number) bar.get("y")).doubleValue());
        float width = (float) getWidth() / Math.max(bars.size(), 1);
        for (int i = 0; i < bars.size(); i++) {
            Map<?, ?> color = (Map<?, ?>) bars.get(i).get("color1");
            paint.setColor(color == null ? Color.GRAY
                    : Color.rgb((Integer) color.get(1), (Integer) color.get(2), (Integer) color.get(3)));
            float height = (float) (getHeight() * ((Number) bars.get(i).get("y")).doubleValue() / Math.max(max, 1));
            canvas.drawRect(i * width, getHeight() - height, (i + 1) * width, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Hashtable<Object, Object> up = new Hashtable<Object, Object>();
            up.put("message", "touch-up");
            tell(up);
        } else if (!bars.isEmpty()) {
            int index = (int) Math.min(bars.size() - 1, Math.max(0, event.getX() * bars.size() / getWidth()));
            Hashtable<Object, Object> data = new Hashtable<Object, Object>();
            data.put("xLabel", bars.get(index).get("xLabel"));
            Hashtable<Object, Object> touch = new Hashtable<Object, Object>();
            touch.put("name", "coronaView");
            touch.put("data", data);
            tell(touch);
        }
        return true;
    }

    private void tell(final Hashtable<Object, Object> event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onReceivedCoronaEvent(CoronaView.this, event);
            }
        });
    }

    /**
     * Does nothing in this stub, while CoronaCards' pause suspends the Lua runtime and its timers
     * until resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Ends the engine: its listener hears nothing more. */
    public void destroy() {
        listener = null;
    }

    /** The engine's surface order; a plain view has none. */
    public void setZOrderMediaOverlay(boolean onTop) {
    }
}
