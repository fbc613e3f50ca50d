// Stand-in for the Baidu map SDK's MapView. It draws no map tiles: it is an empty FrameLayout
// that owns one BaiduMap, turns taps into marker or map clicks, and hosts the view of the shown
// info window as a child placed at the window's point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private int touchSlop;
	private boolean tapPending;
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		// Nothing is rendered, so there is nothing to pause.
	}

	public void onResume() {
		// Nothing is rendered, so there is nothing to resume.
	}

	/** Drops the overlays, the info window and the listeners. */
	public void onDestroy() {
		map.release();
	}

	void addInfoWindowView(final InfoWindow window) {
		View view = window.view;
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null && map.getInfoWindow() == window) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	void removeInfoWindowView(InfoWindow window) {
		window.view.setOnClickListener(null);
		if (window.view.getParent() == this) {
			removeView(window.view);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The info window's bottom centre sits on its point.
		InfoWindow window = map.getInfoWindow();
		if (window != null && window.view.getParent() == this) {
			Point p = map.getProjection().toScreenLocation(window.position);
			int width = window.view.getMeasuredWidth();
			int height = window.view.getMeasuredHeight();
			int childLeft = p.x - width / 2;
			int childTop = p.y - height;
			window.view.layout(childLeft, childTop, childLeft + width, childTop + height);
		}
	}

	/** A DOWN followed by an UP within the touch slop is a tap on the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tapPending = true;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (tapPending && !withinSlop(event)) {
				tapPending = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapPending && withinSlop(event)) {
				tapPending = false;
				map.onTap(event.getX(), event.getY());
			}
			tapPending = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapPending = false;
			break;
		default:
			break;
		}
		return true;
	}

	private boolean withinSlop(MotionEvent event) {
		return Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop;
	}
}
