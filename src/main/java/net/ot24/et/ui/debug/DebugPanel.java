/*
 * Shows two draggable overlay windows through WindowManager. One is a dark text panel that callers
 * fill through the returned TextView. The other is a measuring tool: a crosshair LineView, a
 * control bar that can be docked on any edge, and buttons to resize, nudge and mark a reference
 * point. The static wm is set by show and showMeasureTools, and the hide methods rely on it. The
 * panel's view and params live in static fields; the measure tool's params are local and captured
 * by its listeners. Dragging works the same way in both: on down, remember the raw touch point and
 * the window position; on move, set the position to the start plus the finger's offset.
 */
package net.ot24.et.ui.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ot24.et.R;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.UnitTransformUtil;

public class DebugPanel {

	/**
	 * The one panel currently shown, or null; show and hide keep mView and params in step.
	 */
	static TextView mView;
	static WindowManager wm;
	static WindowManager.LayoutParams params;

	public static synchronized TextView show() {
		wm = (WindowManager) Runtimes.getContext().getSystemService(Context.WINDOW_SERVICE);
		// A second show first removes the old panel, so this field never loses track of a window
		// still on screen.
		if (mView != null) {
			hide();
		}
		mView = createShowPanel();
		params = createLayoutParams(mView);
		mView.setOnTouchListener(new View.OnTouchListener() {
			// Touch position and window position captured at ACTION_DOWN; each move is measured
			// from these, not from the previous move.
			int lastX, lastY;
			int paramX, paramY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw screen coordinates are used because the window moves under the finger.
					// Example: down at (100,200) with the window at (540,60), then a move to
					// (130,180), gives dx=30 and dy=-20, so the window goes to (570,40).
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					wm.updateViewLayout(mView, params);
					break;
				}
				// Consuming every event keeps the move events coming to this listener for the
				// whole drag.
				return true;
			}
		});
		wm.addView(mView, params);
		return mView;
	}

	/**
	 * Does nothing when no panel is shown, so it can be called at any time.
	 */
	public static synchronized void hide() {
		if (mView != null) {
			wm.removeView(mView);
			mView = null;
			params = null;
		}
	}

	private static WindowManager.LayoutParams createLayoutParams(View v) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT draws above other apps, which on Android requires the overlay
		// (SYSTEM_ALERT_WINDOW) permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE leaves key input with the window behind; NOT_TOUCH_MODAL lets touches
		// outside the panel reach the windows below.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		// Half the display width, with the left edge at the middle: on a 1080-pixel-wide display
		// the panel is 540 px wide at x=540, so it covers the right half. The height and top
		// offset are 100 dp and 20 dp converted by dip2px.
		params.width = wm.getDefaultDisplay().getWidth() / 2;
		params.height = UnitTransformUtil.dip2px(Runtimes.getContext(), 100);
		params.x = wm.getDefaultDisplay().getWidth() / 2;
		params.y = UnitTransformUtil.dip2px(Runtimes.getContext(), 20);
		// With LEFT|TOP gravity (the flag bits do not overlap, so + equals |), x and y are offsets
		// from the screen's top-left corner.
		params.gravity = Gravity.LEFT + Gravity.TOP;

		return params;
	}

	private static TextView createShowPanel() {
		TextView mView = new TextView(Runtimes.getContext());
		// Alpha 200 of 255 gives a mostly opaque black background.
		mView.setBackgroundColor(Color.argb(200, 0, 0, 0));
		return mView;
	}

	/**
	 * Inflated without a parent; the window takes its size from the params passed to addView.
	 */
	private static View createDPMeasureTools() {
		return LayoutInflater.from(
				Runtimes.getContext()).inflate(R.layout.et_measuretool, null);
	}

	public static synchronized View showMeasureTools() {
		wm = (WindowManager) Runtimes.getContext().getSystemService(Context.WINDOW_SERVICE);
		final View view = createDPMeasureTools();

		final LineView line = new LineView(Runtimes.getContext());
		line.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		final RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The bar starts at the top, which matches the initial state ALIGN_PARENT_TOP.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		final LinearLayout bar = (LinearLayout) LayoutInflater
				.from(Runtimes.getContext()).inflate(
						R.layout.et_measuretool_bar, null);
		
		// RelativeLayout that holds the crosshair first and the bar added after it, so the bar
		// draws on top of the lines.
		final RelativeLayout rootView = (RelativeLayout) view
				.findViewById(R.id.lineView);
		rootView.addView(line);
		rootView.addView(bar, lp1);
		
		line.invalidate();

		// Kept local and captured by the listeners below. Because nothing static refers to this
		// window, hideMeasureTools needs the view returned here.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// A fixed 300x400-pixel box; the change button switches between this size and the full
		// display.
		params.width = 300;
		params.height = 400;
		params.x = wm.getDefaultDisplay().getWidth() / 2;
		params.y = UnitTransformUtil.dip2px(Runtimes.getContext(), 20);
		params.gravity = Gravity.LEFT + Gravity.TOP;
		// The same drag scheme as the text panel, applied to this window's own params.
		view.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY;
			int paramX, paramY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					wm.updateViewLayout(view, params);
					break;
				}
				return true;
			}
		});
		// Alpha 50 keeps the tool mostly see-through, so the screen under it can be measured.
		view.setBackgroundColor(Color.argb(50, 0, 0, 0));
		view.findViewById(R.id.measuretool_control_change).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the width is compared: anything other than the full display width
						// grows to the full display, and the full width shrinks back to 300x400.
						if (params.width != wm.getDefaultDisplay().getWidth()) {
							params.width = wm.getDefaultDisplay().getWidth();
							params.height = wm.getDefaultDisplay().getHeight();
						} else {
							params.width = 300;
							params.height = 400;
						}
						wm.updateViewLayout(view, params);
					}
				});
		view.findViewById(R.id.measuretool_control_rotate).setOnClickListener(
				new View.OnClickListener() {
					// The edge the bar is docked to; it starts at ALIGN_PARENT_TOP to match lp1.
					int state = RelativeLayout.ALIGN_PARENT_TOP;

					@Override
					public void onClick(View v) {
						// The bar is removed and re-added so changes to lp1 take effect.
						// RelativeLayout keeps earlier rules, so each step clears the previous
						// alignment with 0 first. Cycle: top, right, bottom, left, back to top.
						rootView.removeView(bar);
						switch (state) {
						case RelativeLayout.ALIGN_PARENT_LEFT:
							lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
							lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							bar.setOrientation(LinearLayout.HORIZONTAL);
							bar.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							state = RelativeLayout.ALIGN_PARENT_TOP;
							break;
						case RelativeLayout.ALIGN_PARENT_TOP:
							lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
							lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							bar.setOrientation(LinearLayout.VERTICAL);
							bar.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
							state = RelativeLayout.ALIGN_PARENT_RIGHT;
							break;
						case RelativeLayout.ALIGN_PARENT_RIGHT:
							lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
							lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							bar.setOrientation(LinearLayout.HORIZONTAL);
							bar.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							state = RelativeLayout.ALIGN_PARENT_BOTTOM;
							break;
						case RelativeLayout.ALIGN_PARENT_BOTTOM:
							lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
							lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							bar.setOrientation(LinearLayout.VERTICAL);
							bar.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
							state = RelativeLayout.ALIGN_PARENT_LEFT;
							break;
						}
						// lp1 takes the size set on the bar, so the bar stretches along its edge.
						lp1.width = bar.getLayoutParams().width;
						lp1.height = bar.getLayoutParams().height;
						rootView.addView(bar, lp1);
					}
				});
		view.findViewById(R.id.measuretool_control_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DebugDPMeasure.get().unListen();
					}
				});
		view.findViewById(R.id.measuretool_control_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Fixes the current crosshair position as the reference point that widths
						// and heights are measured from.
						line.nextpoint();
					}
				});
		view.findViewById(R.id.measuretool_control_up).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each nudge moves the crosshair by one pixel.
						line.moveup();
					}
				});
		view.findViewById(R.id.measuretool_control_down).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						line.movedown();
					}
				});
		view.findViewById(R.id.measuretool_control_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						line.moveleft();
					}
				});
		view.findViewById(R.id.measuretool_control_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						line.moveright();
					}
				});
		// The window is added only after all its listeners are set.
		wm.addView(view, params);

		return view;
	}

	/**
	 * Needs wm from an earlier showMeasureTools call; a null view is ignored.
	 */
	public static synchronized void hideMeasureTools(View v) {
		if (v != null) {
			wm.removeView(v);
		}
	}

	static class LineView extends View {
		/**
		 * Crosshair position in pixels. The reference point starts at -10, which puts its white
		 * lines outside the view until nextpoint is called.
		 */
		public float x = 10;
		public float y = 10;
		public float stopx = -10;
		public float stopy = -10;

		public LineView(Context context) {
			super(context);
		}

		/**
		 * Does not redraw; the white lines move at the next invalidate, for example the next nudge
		 * or drag.
		 */
		public void nextpoint() {
			this.stopx = x;
			this.stopy = y;
		}

		public void moveup() {
			y = y - 1;
			invalidate();
		}

		public void movedown() {
			y = y + 1;
			invalidate();
		}

		public void moveleft() {
			x = x - 1;
			invalidate();
		}

		public void moveright() {
			x = x + 1;
			invalidate();

		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			// 水平
			canvas.drawLine(0, y, 1500 + x, y + 1, paint);
			paint.setTextSize(20);
			canvas.drawText("Y: px=" + y + " dp="+UnitTransformUtil.px2dip(Runtimes.getContext(),  y), 20, 20, paint);
			// 垂直
			paint.setColor(Color.RED);
			// The vertical line sits 5 px right of x, so its label reports x+5 as the position.
			canvas.drawLine(x + 5, 0, x + 6, 1500 + y, paint);
			paint.setTextSize(20);
			canvas.drawText("X: px=" + (x + 5) + " dp=" + UnitTransformUtil.px2dip(Runtimes.getContext(), x + 5),20, 40, paint);

			// next point
			paint.setColor(Color.WHITE);
			// The reference lines use the same offsets as the crosshair, so the +5 cancels in the
			// differences below.
			canvas.drawLine(0, stopy, 1500 + stopx, stopy + 1, paint);
			canvas.drawLine(stopx + 5, 0, stopx + 6, 1500 + stopy, paint);

			// Reference minus crosshair: with the reference at (110,50) and the crosshair at
			// (40,20), this shows width=70 and height=30. The values go negative when the
			// crosshair is right of or below the reference.
			canvas.drawText("PX width=" + (this.stopx - this.x) + " height= "
					+ (this.stopy - this.y), 20, 60, paint);
			canvas.drawText("DP width="
					+ UnitTransformUtil.px2dip(Runtimes.getContext(),
							this.stopx - this.x) + " height= "
					+ UnitTransformUtil.px2dip(Runtimes.getContext(), this.stopy - this.y), 20,
					80, paint);
		}

		int lastX, lastY;
		int paramX, paramY;

		/**
		 * Dragging inside the line view moves the crosshair rather than the window. Events this
		 * view consumes never reach the window-drag listener on the outer view.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// The casts drop nothing in practice, since x and y only change by whole pixels.
				paramX = (int) x;
				paramY = (int) y;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				x = paramX + dx;
				y = paramY + dy;
				invalidate();
				break;
			}
			return true;
		}

	}
}
