/*
 * Shows one bitmap in a custom View, lets the user pan it with one finger, pinch-zoom it with two
 * and turn it in 90-degree steps, then turns the visible area into a crop rectangle stored on a
 * MediaClip. imageMatrix holds only the scale and translation of the unrotated bitmap; onDraw adds
 * the rotation around the view centre when it builds drawMatrix. Touch handling builds candidate
 * matrices in tempMatrix, and canTranslate, isScaleInRange and getImageCorners all read
 * tempMatrix, so it must hold the candidate before they run. checkBounds snaps the image back
 * after a gesture or rotation and refreshes the cached displayed size and offset that
 * saveCurrentMediaClip and the rotate-fit helpers read. The view must be laid out and given a
 * MediaClip before setImageBitmap, which derives scale limits and the starting matrix from both.
 */
package com.priledor.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.videoeditor.tool.DebugLog;

import hl.productor.fxlib.FxConfig;

import org.xvideo.videoeditor.database.MediaClip;

/** 
 * 用于显示图片，可以通过手势缩放、移动图片。
 * 
 */
public class ZoomImageView extends View {
	/**
	 * Log信息的标签
	 */
	private static final String logTag = ZoomImageView.class.getSimpleName()
			.toString();
	private Context context;
	/**
	 * 显示图片的矩阵
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * 每次名队矩阵发生变化都不能立即生效，先把新的矩阵参数存到变量里面等校验成功后加入到imageMatrix中
	 */
	private Matrix tempMatrix = new Matrix();
	/**
	 * 纪录手势变换前imageAtrix的状态
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * 真正用来显示的矩阵。
	 */
	private Matrix drawMatrix = new Matrix();

	/** 要显示的图片 */
	private Bitmap bitmap;
	/**
	 * 图片的宽
	 */
	private int bitmapWidth = 0;

	/**
	 * 图片的高
	 */
	private int bitmapHeight = 0;

	/**
	 * 控件的宽度
	 */
	private int viewWidth;

	/**
	 * 控件的高度
	 */
	private int viewHeight;

	/**
	 * 最大缩放倍数
	 */
	private float maxScale = 1f;
	/**
	 * 最小缩放倍数
	 */
	private float minScale = 1f;

	/**
	 * No gesture is active. Set on a finger lift, so a finger still on screen neither drags nor
	 * zooms until the next ACTION_DOWN.
	 */
	private static final int NONE = 0;
	/**
	 * 移动标志
	 */
	private static final int DRAG = 1;
	/**
	 * 缩放标志
	 */
	private static final int ZOOM = 2;

	/**
	 * 触摸模式：0--无响应；1--移动；2--缩放。
	 */
	private int touchMode = NONE;

	/**
	 * Finger gap when the second finger landed, used as the denominator of the pinch scale. Zoom
	 * mode is only entered when it exceeds 10, so the division never uses a tiny value.
	 */
	private float startDistance = 1f;

	/**
	 * Quarter-turn angle that rotateImage cycles through 0, 90, 180 and 270. It is never put into
	 * imageMatrix, only into drawMatrix in onDraw, so all corner maths runs in unrotated
	 * coordinates.
	 */
	private int rotation = 0;
	/**
	 * Event time of the previous ACTION_DOWN, compared against the next one to detect a double
	 * tap.
	 */
	private long lastTapTime = 0;
	/**
	 * 初始图片缩放倍数fitScale
	 */
	private float fitScale;
	/**
	 * 图片初始化是否完成
	 */
	private boolean isInitialized = false;
	/**
	 * 用来获得matrix里面的变换参数
	 */
	private float[] matrixValues = new float[9];
	/**
	 * 纪录开始移动或缩放时点的位置
	 */
	private PointF lastTouchPoint = new PointF();
	/**
	 * 多点触控的中点，用于缩放
	 */
	private PointF midPoint = new PointF();

	/**
	 * 当前处理的媒体
	 */
	private MediaClip mediaClip;
	/**
	 * Off by default, so onTouchEvent ignores every touch until setIsZommTouch(true) is called.
	 */
	private boolean zoomTouchEnabled = false;

	/**
	 * mediaClip stays null here, so setMediaClip must be called before setImageBitmap, because
	 * initBitmap reads the clip's fields.
	 */
	public ZoomImageView(Context context) {
		super(context);
		this.context = context;
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Takes the clip up front, so setImageBitmap can be called once the view has been laid out.
	 */
	public ZoomImageView(Context context, MediaClip mediaClip, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.mediaClip = mediaClip;
	}

	/**
	 * Replacing the bitmap recomputes its size, the scale limits, the fit scale and the starting
	 * matrix through initBitmap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		initBitmap();
	}

	/**
	 * Only stores the clip; the matrix is rebuilt from it on the next setImageBitmap.
	 */
	public void setMediaClip(MediaClip mediaClip) {
		this.mediaClip = mediaClip;
	}

	public MediaClip getMediaClip() {
		return mediaClip;
	}

	/**
	 * Enables or disables all touch handling in onTouchEvent.
	 */
	public void setIsZommTouch(boolean isZoomTouch) {
		this.zoomTouchEnabled = isZoomTouch;

	}

	// 讓Zomm 相框可以Touch
	public boolean getIsZommTouch() {

		return zoomTouchEnabled;
	}

	/**
	 * 旋转图片
	 */
	public void rotateImage() {

		// With no bitmap there is nothing to fit, so the angle stays unchanged.
		if (bitmap == null) {
			return;
		}
		// In a square view a quarter turn about the centre keeps the same bounds, so only the
		// angle changes. This branch returns before checkBounds and before the angle is copied to
		// mediaClip.lastRotation.
		if (viewWidth == viewHeight) {
			switch (rotation) {
			case 0:
				rotation = 90;
				break;
			case 90:
				rotation = 180;
				break;
			case 180:
				rotation = 270;
				break;
			case 270:
				rotation = 0;
				break;
			default:
				break;
			}
			invalidate();
			// 正方形控件只改变旋转角度
			return;

		} else if (viewWidth > viewHeight) {// 控件宽大于高
			// Wide view: entering 90 or 270 puts the image width upright, so fitHeightAfterRotate
			// may shrink it to the view height; returning to 0 or 180 lets fitWidthAfterRotate
			// scale it back.
			switch (rotation) {
			case 0:
				rotation = 90;
				fitHeightAfterRotate();
				break;
			case 90:
				rotation = 180;
				fitWidthAfterRotate();
				break;
			case 180:
				rotation = 270;
				fitHeightAfterRotate();
				break;
			case 270:
				rotation = 0;
				fitWidthAfterRotate();
				break;
			default:
				break;
			}
			invalidate();

		} else {// 控件高大于宽
			// Tall view: at 90 or 270 fitWidth may shrink the upright image to the view width, and
			// at 0 or 180 fitHeight may grow it back to fill the height.
			switch (rotation) {
			case 0:
				rotation = 90;
				fitWidth();
				break;
			case 90:
				rotation = 180;
				fitHeight();
				break;
			case 180:
				rotation = 270;
				fitWidth();
				break;
			case 270:
				rotation = 0;
				fitHeight();
				break;
			default:
				break;
			}
			invalidate();

		}
		// Re-clamps the position after the fit scale and refreshes displayedWidth and
		// displayedHeight, which the fit helpers read on the next turn.
		checkBounds();
		if (mediaClip != null) {

			// Remembered on the clip so initBitmap can restore the angle next time.
			mediaClip.lastRotation = rotation;
		}

	}

	/**
	 * Rescales only when the displayed width is within 8 pixels of a fit state (bitmap width,
	 * bitmap height or view width), so a width the user zoomed to by hand is kept. For a 1920x1080
	 * view with displayedWidth 1920, the scale is 1080/1920 = 0.5625 about the view centre, so the
	 * turned image spans the view height.
	 */
	private void fitHeightAfterRotate() {
		if (bitmapWidth >= bitmapHeight) {
			if ((int) (displayedWidth + 8) >= bitmapWidth
					&& (int) (displayedWidth - 8) <= bitmapWidth
					|| (int) (displayedWidth + 8) >= bitmapHeight
					&& (int) (displayedWidth - 8) <= bitmapHeight
					|| (int) (displayedWidth + 8) >= viewWidth
					&& (int) (displayedWidth - 8) <= viewWidth) {
				// displayedWidth is a float, so this is float division even though both view sizes
				// are ints.
				float scale = viewHeight / displayedWidth;// 旋转后显示的图片宽度变为原来的高度
				imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
						viewHeight / 2.0f);
			}
		} else {

			// Portrait bitmap in a wide view: rescale when it is narrower than the view width or
			// its width already matches the view height.
			if (displayedHeight < viewWidth
					|| (int) (displayedWidth + 8) >= viewHeight
					&& (int) (displayedWidth - 8) <= viewHeight) {
				float scale = viewHeight / displayedWidth;// 旋转后显示的图片宽度变为原来的高度
				imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
						viewHeight / 2.0f);
			}
		}
	}

	/**
	 * Scales the displayed height back to the view height when the image was in a rotated fit
	 * state. With displayedHeight 607.5 in a 1080-high view, the scale is 1080/607.5 ≈ 1.778.
	 */
	private void fitWidthAfterRotate() {
		if (bitmapWidth >= bitmapHeight) {
			if (displayedWidth < bitmapWidth
					|| (int) (displayedWidth + 8) >= viewHeight
					&& (int) (displayedWidth - 8) <= viewHeight) {
				float scale = viewHeight / displayedHeight;
				imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
						viewHeight / 2.0f);
			}
		} else {
			if ((int) (displayedHeight + 8) >= viewWidth
					&& (int) (displayedHeight - 8) <= viewWidth
					|| (int) (displayedWidth + 8) >= viewHeight
					&& (int) (displayedWidth - 8) <= viewHeight) {

				float scale = viewHeight / displayedHeight;
				imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
						viewHeight / 2.0f);
			}
		}
	}

	/**
	 * Tall view turning to 90 or 270: if the image fills the height to within 8 pixels, shrink it
	 * so its height, now horizontal, matches the view width. In a 1080x1920 view with
	 * displayedHeight 1920, the scale is 1080/1920 = 0.5625.
	 */
	private void fitWidth() {

		if (                  (int)(displayedHeight+8)>=viewHeight&&(int)(displayedHeight-8)<=viewHeight) {//旋转后显示的图片宽度变为原来的高度
			float scale = viewWidth / displayedHeight;
			imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
					viewHeight / 2.0f);// fitWidth
		}
	}

	/**
	 * Tall view returning to 0 or 180: an image shorter than the view is grown so its height fills
	 * the view again.
	 */
	private void fitHeight() {

		if (displayedHeight < viewHeight) {
			float scale = viewHeight / displayedHeight;
			imageMatrix.postScale(scale, scale, viewWidth / 2.0f,
					viewHeight / 2.0f);// fitHeight
		}
	}

	/**
	 * The sizes are captured only when the layout changes; every fit, bounds and save calculation
	 * reads viewWidth and viewHeight from here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 初始化控件尺寸
		if (changed) {
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();

		}
	}

	/**
	 * 处理触摸时间 以拖动图片，以及多点触控缩放图片
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		DebugLog.debug(logTag, "onTouchEvent..:" + imageMatrix);
		// Returning false on ACTION_DOWN means the framework sends no further events of that
		// gesture to this view.
		if (!zoomTouchEnabled)
			return false;
		int count = event.getPointerCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:// 手指屏幕
			// savedMatrix becomes the baseline that every drag step builds its candidate on.
			touchMode = DRAG;
			lastTouchPoint.x = event.getX();
			lastTouchPoint.y = event.getY();
			savedMatrix.set(imageMatrix);

			// Double tap only applies in a square view: a second ACTION_DOWN within 300 ms of the
			// previous one re-centres the image at the fit scale.
			if (viewWidth == viewHeight
					&& event.getEventTime() - lastTapTime < 300) {
				// 判断双击时的时间间隔是否300毫秒以内
				resetImageMatrix(lastTouchPoint.x, lastTouchPoint.y);
			}
			lastTapTime = event.getEventTime();

			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 有手指放到屏幕上
			// Only the second finger starts a pinch; a third finger gives a count above 2 and is
			// ignored.
			if (count == 2) {// 如果是两个手指
				startDistance = getPointerDistance(event);// 计算两点间的距离
				// Fingers closer than 10 pixels do not enter zoom mode, so a near-coincident pair
				// cannot produce a huge scale ratio.
				if (startDistance > 10f) {// 距离灵敏度，距离大于10认为发生了缩放
					touchMode = ZOOM;
					savedMatrix.set(imageMatrix);// 把初始的矩阵参数保存到savedMatrix
					getMidPoint(midPoint, event);// 获取两点中间的坐标点，缩放时以中间点为中点进行缩放
				}

				// The listener fires whenever a second finger lands, even when the gap was too
				// small to start zooming.
				if (zoomListener != null) {
					zoomListener.onZoomTouch();
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:// 仍然还有手指在屏幕上
			// Lifting one of several fingers ends both drag and zoom for the rest of the gesture.
			touchMode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动
			DebugLog.debug(logTag, "onTouchEvent...count:" + count);
			if (touchMode == DRAG) {// 在此模式下可以拖动图片，看不见全部图片时
				// Moves of 1 pixel or less are ignored, so jitter does not count as a drag.
				if (1 < getMoveDistance(event, lastTouchPoint)) {// 距离灵敏度，使得拖动时不易产生误判
					float mx = event.getX();
					float my = event.getY();
					// Each axis is tried on its own. An accepted axis is copied into savedMatrix
					// so the next axis builds on it; a rejected axis restores tempMatrix and drops
					// only that axis.
					tempMatrix.set(savedMatrix);// 把初始的矩阵参赋给tempMatrix

					// 按旋转角度把手指的移动换算到图片坐标上，每个方向移动前先检查是否允许
					switch (rotation) {
					case 0:
						// At 0 degrees the finger delta maps straight onto the image. canTranslate
						// is checked after the candidate translation is put in tempMatrix, because
						// it reads the corners from there.
						tempMatrix.postTranslate(mx - lastTouchPoint.x, 0);
						if (mx > lastTouchPoint.x) {
							if (canTranslate(KEY_RIGHT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_LEFT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						tempMatrix.postTranslate(0, my - lastTouchPoint.y);
						if (my > lastTouchPoint.y) {
							if (canTranslate(KEY_TOP)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_BOTTOM)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						break;
					case 90:
						// Because the rotation is applied after imageMatrix, at 90 degrees a
						// finger move down by 30 becomes a pre-rotation x shift of +30, which
						// shows on screen as 30 pixels down; a finger x move maps to the negated
						// pre-rotation y shift.
						tempMatrix.postTranslate(my - lastTouchPoint.y, 0);
						if (my > lastTouchPoint.y) {
							if (canTranslate(KEY_RIGHT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_LEFT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						tempMatrix.postTranslate(0, -mx + lastTouchPoint.x);
						if (mx > lastTouchPoint.x) {
							if (canTranslate(KEY_BOTTOM)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_TOP)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						break;
					case 180:
						// At 180 degrees both finger deltas are negated before they reach the
						// unrotated matrix.
						tempMatrix.postTranslate(-mx + lastTouchPoint.x, 0);
						if (mx > lastTouchPoint.x) {
							if (canTranslate(KEY_LEFT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_RIGHT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						tempMatrix.postTranslate(0, -my + lastTouchPoint.y);
						if (my > lastTouchPoint.y) {
							if (canTranslate(KEY_BOTTOM)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else {
							if (canTranslate(KEY_TOP)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						break;
					case 270:
						// At 270 degrees the mapping is the mirror of 90. A zero change on an axis
						// runs no bounds check, and its zero translation is simply kept.
						tempMatrix.postTranslate(-my + lastTouchPoint.y, 0);
						if (my > lastTouchPoint.y) {
							if (canTranslate(KEY_LEFT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else if (my < lastTouchPoint.y) {
							if (canTranslate(KEY_RIGHT)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						tempMatrix.postTranslate(0, mx - lastTouchPoint.x);
						if (mx > lastTouchPoint.x) {
							if (canTranslate(KEY_TOP)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						} else if (mx < lastTouchPoint.x) {
							if (canTranslate(KEY_BOTTOM)) {
								savedMatrix.set(tempMatrix);
							} else {
								tempMatrix.set(savedMatrix);
							}
						}
						break;
					}
					// Commits the combined result of the accepted axes and redraws.
					imageMatrix.set(tempMatrix);
					invalidate();
					// Resetting the reference point makes each move's delta relative to the
					// previous move, not to the touch-down point.
					lastTouchPoint.x = mx;
					lastTouchPoint.y = my;
					savedMatrix.set(imageMatrix);

				}
			} else if (touchMode == ZOOM) {// 在此模式下可以缩放图片

				// A pinch needs exactly two pointers; if a third lands, moves stop zooming.
				if (count == 2) {
					float newDistance = getPointerDistance(event);// 新两点间的距离
					// The scale is relative to the gesture start and is applied to savedMatrix, so
					// it is absolute for the gesture. With startDistance 200 and a new gap of 300,
					// the scale is 1.5 around the midpoint taken at pointer down.
					double scale = newDistance / startDistance;// 计算前后两次两指间距离变化的倍数，大于1说明放大，小于1说明缩小
					// Ratios between 0.99 and 1.01 are treated as no change, which keeps small
					// finger wobble from rescaling.
					if (scale > 1.01 || scale < 0.99) {// 大小倍数发生变化才认为是有效缩放
						tempMatrix.set(savedMatrix);
						tempMatrix.postScale((float) scale, (float) scale,
								midPoint.x, midPoint.y);// 矩阵有新的参数，但是不能立即加入matrix重新调整图片位置，大小


                        // isScaleInRange reads the candidate in tempMatrix; if it is rejected,
                        // imageMatrix keeps the last accepted scale.
                        if (isScaleInRange()) {
                            imageMatrix.set(tempMatrix);// 放大缩小后的参数加入matrix调整图片
                            invalidate();
                        }

					}
				}

			}
			break;
		// 放开手指
		case MotionEvent.ACTION_UP:
			// After the last finger lifts, checkBounds pulls any gap left by dragging or zooming
			// back into place.
			touchMode = NONE;
			checkBounds();
			break;
		}
		return true;
	}

	/**
	 * 绘制图片，第一次加载时或者调用invalidate()方法后被调用
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until initBitmap has set a positive width and the bitmap is usable.
		if (bitmapWidth <= 0 || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Filtering and anti-aliasing smooth the bitmap when the matrix scales it.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		canvas.save();
		// drawMatrix is rebuilt every frame from imageMatrix plus the rotation about the view
		// centre, so imageMatrix itself never holds a rotation.
		drawMatrix.set(imageMatrix);
		if (rotation != 0)
			drawMatrix.postRotate(rotation, viewWidth / 2.0f, viewHeight / 2.0f);// 绕控件中心旋转
		try {
			canvas.drawBitmap(bitmap, drawMatrix, null);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Directions of a candidate move: KEY_LEFT means the image is moving left and is tested
	 * against its right edge, KEY_TOP means moving up and is tested against the bottom edge, and
	 * so on.
	 */
	private static final int KEY_LEFT = 0;
	private static final int KEY_RIGHT = 1;
	private static final int KEY_BOTTOM = 2;
	private static final int KEY_TOP = 3;

	/**
	 * 判断是否可以继续沿看不到的这边移动
	 * 
	 * @param key
	 * @return
	 */
	private boolean canTranslate(int key) {

		// The corners come from tempMatrix, so they describe the candidate position, not the one
		// on screen.
		float[] xs = new float[4];
		float[] ys = new float[4];
		getImageCorners(xs, ys);

		// Square view: no move is allowed unless the image fully spans the view on at least one
		// axis. The move is then refused if it would open a gap at the trailing edge.
		if (viewWidth == viewHeight) {

			if ((xs[0] <= 0 && xs[2] <= 0 && xs[1] >= viewWidth && xs[3] >= viewWidth)// 图片至少在一个方向上完全覆盖控件时才允许移动
					|| (ys[0] <= 0 && ys[1] <= 0 && ys[2] >= viewHeight && ys[3] >= viewHeight)) {
				switch (key) {
				case KEY_LEFT:
					if (xs[1] < viewWidth || xs[3] < viewWidth) {
						return false;
					}
					break;
				case KEY_RIGHT:
					if (xs[0] > 0 || xs[2] > 0) {
						return false;
					}
					break;
				case KEY_BOTTOM:
					if (ys[2] < viewHeight || ys[3] < viewHeight) {
						return false;
					}
					break;
				case KEY_TOP:
					if (ys[0] > 0 || ys[1] > 0) {
						return false;
					}
					break;
				}
			} else {
				return false;
			}
		} else if (viewWidth > viewHeight) {// 控件宽大于高
			switch (key) {
			case KEY_LEFT:
				if (rotation == 0 || rotation == 180) {
					if (xs[1] < viewWidth || xs[3] < viewWidth) {
						return false;
					}
				} else {
					if (xs[1] < viewWidth - (viewWidth - viewHeight) / 2
							|| xs[3] < viewWidth - (viewWidth - viewHeight) / 2) {
						return false;
					}
				}
				break;
			case KEY_RIGHT:
				if (rotation == 0 || rotation == 180) {
					if (xs[0] > 0 || xs[2] > 0) {
						return false;
					}
				} else {

					if (xs[0] > 0 + (viewWidth - viewHeight) / 2 || xs[2] > 0 + (viewWidth - viewHeight) / 2) {
						return false;
					}
				}
				break;
			case KEY_BOTTOM:
				if (rotation == 0 || rotation == 180) {
					if (ys[2] < viewHeight || ys[3] < viewHeight) {
						return false;
					}
				} else {
					if (ys[2] < viewHeight - (viewWidth - viewHeight) / 2
							|| ys[3] < viewHeight - (viewWidth - viewHeight) / 2) {
						return false;
					}
				}
				break;
			case KEY_TOP:
				if (rotation == 0 || rotation == 180) {
					if (ys[0] > 0 || ys[1] > 0) {
						return false;
					}
				} else {
					if (ys[0] > 0 + (viewWidth - viewHeight) / 2 || ys[1] > 0 + (viewWidth - viewHeight) / 2) {
						return false;
					}
				}
				break;
			}
		} else {// 控件高大于宽
			switch (key) {
			case KEY_LEFT:
				if (rotation == 0 || rotation == 180) {
					if (xs[1] < viewWidth || xs[3] < viewWidth) {
						return false;
					}
				} else {
					if (xs[1] < viewWidth - (viewHeight - viewWidth) / 2 || xs[3] < viewWidth - (viewHeight - viewWidth) / 2) {
						return false;
					}
				}
				break;
			case KEY_RIGHT:
				if (rotation == 0 || rotation == 180) {
					if (xs[0] > 0 || xs[2] > 0) {
						return false;
					}
				} else {

					if (xs[0] > 0 + (viewHeight - viewWidth) / 2 || xs[2] > 0 + (viewHeight - viewWidth) / 2) {
						return false;
					}
				}
				break;
			case KEY_BOTTOM:
				if (rotation == 0 || rotation == 180) {
					if (ys[2] < viewHeight || ys[3] < viewHeight) {
						return false;
					}
				} else {
					if (ys[2] < viewHeight - (viewHeight - viewWidth) / 2 || ys[3] < viewHeight - (viewHeight - viewWidth) / 2) {
						return false;
					}
				}
				break;
			case KEY_TOP:
				if (rotation == 0 || rotation == 180) {
					if (ys[0] > 0 || ys[1] > 0) {
						return false;
					}
				} else {
					if (ys[0] > 0 + (viewHeight - viewWidth) / 2 || ys[1] > 0 + (viewHeight - viewWidth) / 2) {
						return false;
					}
				}
				break;
			}
		}
		// Any case that reaches here, including an unknown key, allows the move.
		return true;
	}

	/**
	 * 图片当前显示的宽度
	 */
	private float displayedWidth;
	/**
	 * 图片当前显示的高度
	 */
	private float displayedHeight;
	/**
	 * 横向上图片相较View左侧的距离
	 */
	private float translateX;

	/**
	 * 纵向上图片相较View上侧的距离
	 */
	private float translateY;

	/**
	 * 重置图片，把图片恢复到初始状态
	 */
	private void resetImageMatrix(float touchX, float touchY) {

		// translateX代表图片起始点的横坐标 translateY代表图片起始点的纵坐标 matrix运行时先scale然后translate
		float translateX = (viewWidth - bitmapWidth * fitScale) / 2;
		// Centres the bitmap at fitScale: with a 1080 view and a 4000-wide bitmap at 0.27, the
		// scaled width is 1080 and the x offset is 0. These locals shadow the fields, which are
		// set from the corners at the end. The angle is left unchanged.
		float translateY = (viewHeight - bitmapHeight * fitScale) / 2;
		tempMatrix.reset();// matrix初始化
		tempMatrix.postScale(fitScale, fitScale);// 图片按照fitScale缩放
		tempMatrix.postTranslate(translateX, translateY);// 把图片移动到控件中心

		imageMatrix.set(tempMatrix);
		invalidate();
		isInitialized = false;

		// Recomputes the cached size and offset from the new matrix so that later saves and rotate
		// fits see the reset state.
		float[] xs = new float[4];
		float[] ys = new float[4];
		getImageCorners(xs, ys);
		displayedWidth = (float) Math.sqrt((xs[0] - xs[1]) * (xs[0] - xs[1]) + (ys[0] - ys[1]) * (ys[0] - ys[1]));// 图片横向长度
		displayedHeight = (float) Math.sqrt((xs[0] - xs[2]) * (xs[0] - xs[2]) + (ys[0] - ys[2]) * (ys[0] - ys[2])); // 图片纵向长度
		this.translateX = xs[0];
		this.translateY = ys[0];

	}

	/**
	 * 保证图片显示的大小和位置是合理的，没有超出合理的缩放倍数 或者已经缩小的看不见图片一部分，需要主动整体挪动到某个位置保证整体图片可见
	 */
	private void checkBounds() {
		// Each correction below is added to tempMatrix in turn, so a horizontal and a vertical
		// correction can both apply in one call.
		float deltaX = 0;// 横向上图片需要移动的距离
		float deltaY = 0;// 纵向上图片需要移动的距离
		// getImageCorners reads tempMatrix, so it must be synced to the on-screen matrix before
		// the corners are taken.
		tempMatrix.set(imageMatrix);
		boolean isMove = false;// 图片是否发生了移动
		float[] xs = new float[4];
		float[] ys = new float[4];
		getImageCorners(xs, ys);

		// Square view: an oversized axis has its edge gaps closed, and an axis smaller by more
		// than 1 pixel is centred.
		if (viewWidth == viewHeight) {

			// 横向
			if (xs[1] - xs[0] > viewWidth) {// 图片横向长度大于控件长度
				// The image is wider than the view but its left edge sits inside, so it is shifted
				// left until the edge touches 0.
				if (xs[0] > 0) { // 图片左侧脱离左边界
					deltaX = -xs[0];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (xs[1] < viewWidth) { // 图片右侧脱离右边界
					deltaX = viewWidth - xs[1];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}
			} else if (xs[1] - xs[0] < viewWidth - 1) {// 图片横向长度小于控件长度
				// Centring: a 800-wide image at x 50 in a 1080 view gets a delta of (1080-800)/2 -
				// 50 = 90, which puts its left edge at 140.
				deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
				tempMatrix.postTranslate(deltaX, 0);// 水平居中
				imageMatrix.set(tempMatrix);
				invalidate();
				isMove = true;
			}

			// 纵向
			if (ys[2] - ys[0] > viewHeight) {// 图片纵向长度大于控件长度
				if (ys[0] > 0) {// 图片上侧脱离上边界
					deltaY = -ys[0];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[2] < viewHeight) {// 图片下侧脱离下边界
					deltaY = viewHeight - ys[2];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}
			} else if (ys[2] - ys[0] < viewHeight - 1) {// 图片纵向长度小于控件长度
				deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
				tempMatrix.postTranslate(0, deltaY);// 垂直居中
				imageMatrix.set(tempMatrix);
				invalidate();
				isMove = true;
			}

		} else if (viewWidth > viewHeight) {// 控件宽大于高

			// Wide view, unrotated or upside down: the same clamp and centre rules as the square
			// case, measured against the full view.
			if (rotation == 0 || rotation == 180) {
				// 横向
				if (xs[1] - xs[0] > viewWidth) {// 图片横向长度大于控件长度
					if (xs[0] > 0) { // 图片左侧脱离左边界
						deltaX = -xs[0];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (xs[1] < viewWidth) { // 图片右侧脱离右边界
						deltaX = viewWidth - xs[1];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (xs[1] - xs[0] < viewWidth - 1) {// 图片横向长度小于控件长度
					deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
					tempMatrix.postTranslate(deltaX, 0);// 水平居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (xs[1] - xs[0] >= viewWidth && xs[0] > 0) {
					deltaX = -xs[0];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (xs[1] - xs[0] >= viewWidth && ys[1] < viewWidth) {
					deltaX = viewWidth - xs[1];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}

				// 纵向
				if (ys[2] - ys[0] > viewHeight) {// 图片纵向长度大于控件长度
					if (ys[0] > 0) {// 图片上侧脱离上边界
						deltaY = -ys[0];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (ys[2] < viewHeight) {// 图片下侧脱离下边界
						deltaY = viewHeight - ys[2];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (ys[2] - ys[0] < viewHeight - 1) {// 图片纵向长度小于控件长度
					deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
					tempMatrix.postTranslate(0, deltaY);// 垂直居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[2] - ys[0] >= viewHeight && ys[0] > 0) {
					deltaY = -ys[0];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[2] - ys[0] >= viewHeight && ys[2] < viewHeight) {
					deltaY = viewHeight - ys[2];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}
			} else {// 旋转了90度或270度
				// 横向
				if (xs[1] - xs[0] > viewWidth) {// 图片横向长度大于控件长度
					// Wide view at 90 or 270: the horizontal limits are inset by (viewWidth -
					// viewHeight)/2. In a 1920x1080 view the left edge is pulled back to 420 and
					// the right edge out to 1500.
					if (xs[0] > (viewWidth - viewHeight) / 2.0f + 0) {
						deltaX = -xs[0] + (viewWidth - viewHeight) / 2.0f;
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (xs[1] < viewWidth - (viewWidth - viewHeight) / 2.0f) {
						deltaX = viewWidth - (viewWidth - viewHeight) / 2.0f
								- xs[1];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (xs[1] - xs[0] < viewHeight - 1) {
					deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
					tempMatrix.postTranslate(deltaX, 0);// 水平居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (xs[0] > (viewWidth - bitmapHeight) / 2.0f) {
					deltaX = (viewWidth - bitmapHeight) / 2.0f - xs[0];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (xs[1] - xs[0] >= viewHeight
						&& xs[0] > (viewWidth - viewHeight) / 2.0f + 0) {
					deltaX = (viewWidth - viewHeight) / 2.0f - xs[0];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;

				} else if (xs[1] - xs[0] >= viewHeight
						&& xs[1] < viewWidth - (viewWidth - viewHeight) / 2.0f) {
					deltaX = viewWidth - (viewWidth - viewHeight) / 2.0f
							- xs[1];
					tempMatrix.postTranslate(deltaX, 0);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}

				// 纵向
				if (ys[2] - ys[0] > viewHeight) {// 图片纵向长度大于控件长度

					// Vertically, an upright image shorter than the view width is centred. Once it
					// is at least that long, its top is clamped to at most minus the inset and its
					// bottom to at least viewHeight plus the inset, which for 1920x1080 is -420
					// and 1500.
					if ((ys[2] - ys[0] > bitmapHeight && ys[2] - ys[0] < viewWidth)) {

						deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
						tempMatrix.postTranslate(0, deltaY);// 垂直居中
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (ys[2] - ys[0] < viewWidth) {

						deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
						tempMatrix.postTranslate(0, deltaY);// 垂直居中
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (ys[2] - ys[0] >= viewWidth
							&& ys[0] > 0 - (viewWidth - viewHeight) / 2.0f) {
						deltaY = 0 - (viewWidth - viewHeight) / 2.0f - ys[0];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}

					else if (ys[2] - ys[0] >= viewWidth
							&& ys[2] < viewHeight + (viewWidth - viewHeight)
									/ 2.0f) {
						deltaY = viewHeight + (viewWidth - viewHeight) / 2.0f
								- ys[2];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}

				} else if (ys[2] - ys[0] < viewHeight - 1) {// 图片纵向长度小于控件长度
					deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
					tempMatrix.postTranslate(0, deltaY);// 垂直居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}
			}
		} else {// 控件高大于宽

			// Tall view, unrotated or upside down: plain clamp and centre against the full view.
			if (rotation == 0 || rotation == 180) {
				// 横向
				if (xs[1] - xs[0] > viewWidth) {// 图片横向长度大于控件长度
					if (xs[0] > 0) { // 图片左侧脱离左边界
						deltaX = -xs[0];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (xs[1] < viewWidth) { // 图片右侧脱离右边界
						deltaX = viewWidth - xs[1];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (xs[1] - xs[0] < viewWidth - 1) {// 图片横向长度小于控件长度
					deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
					tempMatrix.postTranslate(deltaX, 0);// 水平居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}

				// 纵向
				if (ys[2] - ys[0] > viewHeight) {// 图片纵向长度大于控件长度
					if (ys[0] > 0) {// 图片上侧脱离上边界
						deltaY = -ys[0];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (ys[2] < viewHeight) {// 图片下侧脱离下边界
						deltaY = viewHeight - ys[2];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (ys[2] - ys[0] < viewHeight - 1) {// 图片纵向长度小于控件长度
					deltaY = (viewHeight - (ys[2] - ys[0])) / 2 - ys[0];
					tempMatrix.postTranslate(0, deltaY);// 垂直居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}
			} else {// 旋转了90度或270度
				// 横向
				if (xs[1] - xs[0] > viewWidth) {// 图片横向长度大于控件长度
					// Tall view at 90 or 270, horizontal axis: an image wider than the view but
					// shorter than the view height is always centred, whichever branch moved it.
					// Longer images are clamped to -(viewHeight - viewWidth)/2 and viewWidth plus
					// that inset.
					if (xs[1] - xs[0] > bitmapWidth
							&& xs[1] - xs[0] < viewHeight) {
						if (xs[0] > (viewHeight - bitmapWidth) / 2.0f + 0) {
							deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
							tempMatrix.postTranslate(deltaX, 0);// 水平居中
						} else if (xs[1] < viewHeight
								- (viewHeight - bitmapWidth) / 2.0f) {
							deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
							tempMatrix.postTranslate(deltaX, 0);// 水平居中
						} else if (xs[1] > viewWidth) {
							deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
							tempMatrix.postTranslate(deltaX, 0);// 水平居中
						}
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;

					}

					else if (xs[1] - xs[0] < viewHeight) {
						if (xs[0] > 0) { // 图片左侧脱离左边界

							deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
							tempMatrix.postTranslate(deltaX, 0);// 水平居中
						} else if (xs[1] < viewWidth) { // 图片右侧脱离右边界

							deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
							tempMatrix.postTranslate(deltaX, 0);// 水平居中
						}
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}

					else if (xs[0] > 0 - (viewHeight - viewWidth) / 2.0f) {
						deltaX = 0 - (viewHeight - viewWidth) / 2.0f - xs[0];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;

					} else if (xs[1] < viewWidth
							+ (viewHeight - viewWidth) / 2.0f) {

						deltaX = viewWidth + (viewHeight - viewWidth) / 2.0f
								- xs[1];
						tempMatrix.postTranslate(deltaX, 0);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;

					}
				} else if (xs[1] - xs[0] < viewWidth - 1) {// 图片横向长度小于控件长度
					deltaX = (viewWidth - (xs[1] - xs[0])) / 2 - xs[0];
					tempMatrix.postTranslate(deltaX, 0);// 水平居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}

				// 纵向
				if (ys[2] - ys[0] > viewHeight) {// 图片纵向长度大于控件长度
					// Vertical limits are inset by (viewHeight - viewWidth)/2. In a 1080x1920 view
					// the top is pulled to 420 and the bottom to 1500, and an image shorter than
					// the view width is centred in a band of that width.
					if (ys[0] > (viewHeight - viewWidth) / 2.0f + 0) {
						deltaY = -ys[0] + (viewHeight - viewWidth) / 2.0f;
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					} else if (ys[2] < viewHeight - (viewHeight - viewWidth) / 2.0f) {
						deltaY = viewHeight - (viewHeight - viewWidth) / 2.0f
								- ys[2];
						tempMatrix.postTranslate(0, deltaY);
						imageMatrix.set(tempMatrix);
						invalidate();
						isMove = true;
					}
				} else if (ys[2] - ys[0] < viewWidth - 1) {
					deltaY = (viewWidth - (ys[2] - ys[0])) / 2 - ys[0];
					tempMatrix.postTranslate(0, deltaY);// 垂直居中
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[0] > (viewHeight - viewWidth) / 2.0f) {
					deltaY = (viewHeight - viewWidth) / 2.0f - ys[0];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[2] - ys[0] > viewWidth
						&& ys[0] > (viewHeight - viewWidth) / 2.0f + 0) {
					deltaY = (viewHeight - viewWidth) / 2.0f - ys[0];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				} else if (ys[2] - ys[0] > viewWidth
						&& ys[2] < viewHeight - (viewHeight - viewWidth) / 2.0f) {
					deltaY = viewHeight - (viewHeight - viewWidth) / 2.0f - ys[2];
					tempMatrix.postTranslate(0, deltaY);
					imageMatrix.set(tempMatrix);
					invalidate();
					isMove = true;
				}

			}

		}

		// The corners are re-read only if something moved; otherwise xs and ys already describe
		// the current matrix.
		if (isMove) {
			getImageCorners(xs, ys);
		}
		// The cached size and offset are read by saveCurrentMediaClip and by the rotate-fit
		// helpers.
		displayedWidth = (float) Math.sqrt((xs[0] - xs[1]) * (xs[0] - xs[1])
				+ (ys[0] - ys[1]) * (ys[0] - ys[1]));// 图片横向长度
		displayedHeight = (float) Math.sqrt((xs[0] - xs[2]) * (xs[0] - xs[2])
				+ (ys[0] - ys[2]) * (ys[0] - ys[2])); // 图片纵向长度
		this.translateX = xs[0];
		this.translateY = ys[0];

	}

	/**
	 * 判断缩放倍数是否在合理范围
	 * 
	 * @return
	 */
	private boolean isScaleInRange() {
		// Corners of the candidate in tempMatrix, as set by the pinch handler before the call.
		float[] xs = new float[4];
		float[] ys = new float[4];
		getImageCorners(xs, ys);

		double newDisplayedWidth = Math.sqrt((xs[0] - xs[1]) * (xs[0] - xs[1])
				+ (ys[0] - ys[1]) * (ys[0] - ys[1]));// 新图片横向长度
		double newDisplayedHeight = Math.sqrt((xs[0] - xs[2]) * (xs[0] - xs[2])
				+ (ys[0] - ys[2]) * (ys[0] - ys[2]));// 新图片纵向长度

		// The width must stay within the min and max scale, with a 1-pixel slack, and at least one
		// axis must still cover the view. A 4000-wide bitmap with minScale 0.27 and maxScale ≈
		// 11.11 can range from about 1079 to about 44445 pixels.
		if (viewWidth == viewHeight) {

			if (newDisplayedWidth < bitmapWidth * minScale - 1
					|| newDisplayedWidth > bitmapWidth * maxScale + 1) {
				return false;// 缩放倍数过大，或者小的看不到图片的一部分了。
			} else if (newDisplayedWidth < viewWidth
					&& newDisplayedHeight < viewHeight) {// 至少控制住一样部分

				return false;
			}
		} else if (viewWidth > viewHeight) {
			if (rotation == 0 || rotation == 180) {
				if (newDisplayedWidth < bitmapWidth * minScale - 1
						|| newDisplayedWidth > bitmapWidth * maxScale + 1) {
					return false;// 缩放倍数过大，或者小的看不到图片的一部分了。
				} else if (newDisplayedWidth < viewWidth
						&& newDisplayedHeight < viewHeight) {// 至少控制住一样部分

					return false;
				}
			} else {
				// Wide view at 90 or 270: the image width runs vertically on screen, so it may not
				// drop below the view height.
				if (newDisplayedWidth < viewHeight - 1
						|| newDisplayedWidth > bitmapWidth * maxScale + 1) {
					return false;// 缩放倍数过大，或者小的看不到图片的一部分了。
				} else if (newDisplayedWidth < viewHeight) {// 至少控制住一样部分

					return false;
				}
			}
		} else {
			if (rotation == 0 || rotation == 180) {
				if (newDisplayedWidth < bitmapWidth * minScale - 1
						|| newDisplayedWidth > bitmapWidth * maxScale + 1) {
					return false;// 缩放倍数过大，或者小的看不到图片的一部分了。
				} else if (newDisplayedWidth < viewWidth
						&& newDisplayedHeight < viewHeight) {// 至少控制住一样部分

					return false;
				}
			} else {
				// Tall view at 90 or 270: the image height runs horizontally on screen, so it may
				// not drop below the view width.
				if (newDisplayedHeight < viewWidth - 1
						|| newDisplayedWidth > bitmapWidth * maxScale + 1) {
					return false;// 缩放倍数过大，或者小的看不到图片的一部分了。
				} else if (newDisplayedHeight < viewWidth) {// 至少控制住一样部分

					return false;
				}
			}

		}
		return true;

	}

	/**
	 * 获得图像四角的坐标
	 * 
	 * @param xs
	 * @param ys
	 */
	private void getImageCorners(float[] xs, float[] ys) {

		// Maps the bitmap's corners through the affine part of tempMatrix: index 0 is (0,0), 1 is
		// (width,0), 2 is (0,height) and 3 is (width,height). The perspective row is not used.
		tempMatrix.getValues(matrixValues);// 获取矩阵的变换参数
		xs[0] = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
		ys[0] = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];
		xs[1] = matrixValues[0] * bitmapWidth + matrixValues[1] * 0
				+ matrixValues[2];
		ys[1] = matrixValues[3] * bitmapWidth + matrixValues[4] * 0
				+ matrixValues[5];
		xs[2] = matrixValues[0] * 0 + matrixValues[1] * bitmapHeight
				+ matrixValues[2];
		ys[2] = matrixValues[3] * 0 + matrixValues[4] * bitmapHeight
				+ matrixValues[5];
		xs[3] = matrixValues[0] * bitmapWidth + matrixValues[1] * bitmapHeight
				+ matrixValues[2];
		ys[3] = matrixValues[3] * bitmapWidth + matrixValues[4] * bitmapHeight
				+ matrixValues[5];
	}

	/*
	 * 初始化Bitmap 把bitmap加入imageMatrix中并调整位置、大小、旋转把角度(如果需要用的话) 初次加载时或者调用setBitmap时需要调整
	 */
	private void initBitmap() {

		// A null bitmap leaves the sizes, scales and matrix untouched.
		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			DebugLog.debug(logTag, "initBitmap...bitmapWidth:" + bitmapWidth
					+ " bitmapHeight:" + bitmapHeight + " width:" + viewWidth
					+ " height:" + viewHeight);

			// 根据控件和图片的尺寸设置图片最大和最小的缩放倍数
			if (bitmapWidth > bitmapHeight) {// 图片宽图

				// Landscape bitmap: maxScale is 4 times the ratio between the view and bitmap
				// heights, whichever is larger. A 3000-high bitmap in a 1080-high view gives
				// 3000/1080*4 ≈ 11.11.
				if (viewHeight > bitmapHeight) {
					maxScale = ((float) viewHeight / bitmapHeight) * 4f;
				} else {
					maxScale = ((float) bitmapHeight / viewHeight) * 4f;
				}
				// Square view: with showFullImage a 4000x3000 bitmap in 1080x1080 fits its width
				// at 0.27 and shows whole; otherwise it fills the height at 0.36 and the sides are
				// cropped.
				if (viewWidth == viewHeight) {

					minScale = (float) viewWidth / bitmapWidth;
					if (FxConfig.showFullImage) {
						fitScale = (float) viewWidth / bitmapWidth;// fit图片显示整张图片

					} else {
						fitScale = (float) viewHeight / bitmapHeight;
					}
				} else if (viewWidth >= viewHeight) {
					// 控件为宽控件
					if (bitmapHeight >= viewHeight) {// 图片高度不小于控件的高度

						// Wide view with a tall enough bitmap: it fits the view height and cannot
						// be shrunk below that.
						minScale = (float) viewHeight / bitmapHeight;
						fitScale = (float) viewHeight / bitmapHeight;
					} else if (bitmapHeight < viewHeight
							&& bitmapWidth < viewWidth) {// 控件足够显示整张图片
						// A bitmap smaller than the view on both axes is fitted whole: 800x600 in
						// 1920x1080 gives min(2.4, 1.8) = 1.8.
						minScale = Math.min((float) viewWidth / bitmapWidth,
								(float) viewHeight / bitmapHeight);// 最小的倍数为fit整张图片的缩放倍数
						fitScale = minScale;
					} else {
						minScale = (float) viewWidth / bitmapWidth;
						fitScale = (float) viewWidth / bitmapWidth;
					}
				} else {
					// Tall view with a landscape bitmap: the minimum fits the width, while the
					// start scale fills the height.
					minScale = (float) viewWidth / bitmapWidth;
					fitScale = (float) viewHeight / bitmapHeight;
				}
				
			} else {// 图片竖图
				// Square bitmaps also land here, since only a strictly wider one takes the first
				// branch.
				if (viewWidth > bitmapWidth) {
					maxScale = ((float) viewWidth / bitmapWidth) * 4f;
				} else {
					maxScale = ((float) bitmapWidth / viewWidth) * 4f;
				}
				// A portrait bitmap may not shrink below filling the view height.
				minScale = (float) viewHeight / bitmapHeight;
				if (viewWidth == viewHeight) {
					// Square view: with showFullImage the longer bitmap side fits the view,
					// otherwise the width fills it.
					if (FxConfig.showFullImage) {
						fitScale = (float) viewWidth / bitmapHeight;// fit图片显示整张图片

					} else {
						fitScale = (float) viewWidth / bitmapWidth;
					}
				} else if (viewWidth >= viewHeight) {
					// 控件为宽控件
					fitScale = (float) viewHeight / bitmapHeight;
				} else {
					// 控件为窄控件
					fitScale = (float) viewHeight / bitmapHeight;
				}
			}

			// With all four crop fields at zero, the clip has no saved crop, so the image starts
			// centred at fitScale.
			if( mediaClip.adjustWidth == 0 && mediaClip.adjustHeight == 0&&mediaClip.topleftXLoc==0&&mediaClip.topleftYLoc==0)//尚未编辑过的初始状态
			{
				imageMatrix.reset();// matrix初始化
				// displayedWidth/Height and translateX/Y are set here because saveCurrentMediaClip
				// may run before any checkBounds.
				displayedWidth = bitmapWidth * fitScale;
				displayedHeight = bitmapHeight * fitScale;

				translateX = (viewWidth - displayedWidth) / 2;
				translateY = (viewHeight - displayedHeight) / 2;

				// The angle comes from the clip, so a rotation saved earlier is shown again.
				rotation = mediaClip.lastRotation;
				imageMatrix.postScale(fitScale, fitScale);
				imageMatrix.postTranslate(translateX, translateY);

			}else {//编辑的相片处理

				rotation = mediaClip.lastRotation;
			imageMatrix.reset();
			// Restores the matrix stored by saveCurrentMediaClip; tempMatrix is synced next
			// because getImageCorners reads it.
			imageMatrix.setValues(mediaClip.lastMatrixValue);
			tempMatrix.set(imageMatrix);

			float[] xs = new float[4];
			float[] ys = new float[4];
			getImageCorners(xs, ys);
			displayedWidth = (float) Math.sqrt((xs[0] - xs[1])
					* (xs[0] - xs[1]) + (ys[0] - ys[1]) * (ys[0] - ys[1]));// 图片横向长度
			displayedHeight = (float) Math.sqrt((xs[0] - xs[2])
					* (xs[0] - xs[2]) + (ys[0] - ys[2]) * (ys[0] - ys[2])); // 图片纵向长度
			translateX = xs[0];
			translateY = ys[0];
			}

			// Redraws with the new matrix, which onDraw combines with the restored angle.
			invalidate();
			getImageCorners(new float[4], new float[4]);
			
			DebugLog.debug(logTag, "initBitmap..变换后。.X:"+ translateX+" Y:"+translateY + "渲染的矩阵。。。:" + imageMatrix);

			DebugLog.log("xxw", "minRatio:" + minScale + " | maxRatio:" + maxScale);
		}
	}

	/**
	 * 计算多点触控时，两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private static float getPointerDistance(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry at least two pointers; the
		// callers check count == 2 first.
		float x = event.getX(0) - event.getX(1);
		if (x < 0) // 取横向和纵向的绝对值
			x = -x;
		float y = event.getY(0) - event.getY(1);
		if (y < 0)
			y = -y;
		return (float) Math.sqrt(x * x + y * y);

	}

	/**
	 * 获得多点触控的中点
	 * 
	 * @param midPoint
	 * @param event
	 */
	private void getMidPoint(PointF midPoint, MotionEvent event) {
		// Taken once when the pinch starts, so the zoom stays anchored there even if the fingers
		// drift.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		midPoint.set(x / 2, y / 2);

	}

	/**
	 * 计算单点触控手指移动的距离
	 * 
	 * @param event
	 * @param lastTouchPoint
	 * @return
	 */
	private static float getMoveDistance(MotionEvent event,
			PointF lastTouchPoint) {
		// Straight-line distance from the last accepted point, compared with the 1-pixel drag
		// threshold.
		float x = lastTouchPoint.x - event.getX();
		if (x < 0) // 取横向和纵向的绝对值
			x = -x;
		float y = lastTouchPoint.y - event.getY();
		if (y < 0)
			y = -y;
		return (float) Math.sqrt(x * x + y * y);

	}

	/**
	 * Output frame size in pixels; saveCurrentMediaClip scales the crop up when the view is
	 * smaller than this.
	 */
	private int clipWidth = 0;
	private int clipHeight = 0;

	/**
	 * May be replaced inside saveCurrentMediaClip by the clip's real video size.
	 */
	public void setClipSize(int width, int height) {
		this.clipWidth = width;
		this.clipHeight = height;

	}

	/**
	 * 保存画布所处的信息到参数的对象中
	 * 
	 * @param mediaClip
	 *            用来保存画布位置信息的媒体对象
	 * @param translateMatrix
	 *            为true时不保存当前的显示矩阵
	 * @return
	 */
	public MediaClip saveCurrentMediaClip(MediaClip mediaClip,
			boolean translateMatrix) {
		// The stored size is replaced only when both its short side and its long side differ from
		// the clip's real video size.
		if (Math.min(clipWidth, clipHeight) != Math.min(mediaClip.video_w_real,
				mediaClip.video_h_real)
				&& Math.max(clipWidth, clipHeight) != Math.max(
						mediaClip.video_w_real, mediaClip.video_h_real)) {
			// For a video turned 90 or 270 degrees the real width and height are swapped.
			if (mediaClip.video_rotate % 180 == 0) {
				this.clipWidth = mediaClip.video_w_real;
				this.clipHeight = mediaClip.video_h_real;
			} else {
				this.clipWidth = mediaClip.video_h_real;
				this.clipHeight = mediaClip.video_w_real;
			}
		}

		DebugLog.debug(logTag, "getCurrentMediaClip currentBitmapWidth:"
				+ displayedWidth + " | currentBitmapHeight:"
				+ displayedHeight);

		DebugLog.debug(logTag, "getCurrentMediaClip"+"totalTranslateX:" + translateX
				+ "totalTranslateY:" + translateY);

		// Bitmap pixels per displayed pixel: a 2000-wide bitmap shown 1000 wide gives 2.
		float wRatio = ((float) bitmapWidth) / displayedWidth;
		float hRatio = ((float) bitmapWidth) / displayedWidth;

		DebugLog.debug(logTag, "getCurrentMediaClip wRatio:" + wRatio
				+ " | hRatio:" + hRatio);
		// The view size and offset are converted into bitmap pixels. With ratio 2, a 1080 view and
		// translateX 40, adjustWidth is 2160 and the offset is 80. Because 2160 exceeds the
		// 2000-pixel bitmap, the offset below becomes -80, so the crop starts left of the image.
		int adjustWidth = Math.round((float) viewWidth * wRatio);
		int adjustHeight = Math.round((float) viewHeight * hRatio);
		int offestX = Math.round(Math.abs(translateX * wRatio));
		int offestY = Math.round(Math.abs(translateY * hRatio));

		if (adjustWidth > bitmapWidth) {
			offestX = -offestX;
		}
		if (adjustHeight > bitmapHeight) {
			offestY = -offestY;
		}

		DebugLog.log(logTag, "getCurrentMediaClip0 adjustWidth:" + adjustWidth
				+ " | adjustHeight:" + adjustHeight + " | offestX:" + offestX
				+ " | offestY:" + offestY);

		// Square view: the offsets are taken in unrotated bitmap space and remapped for the angle.
		// At 180 both are mirrored, so offset 100 with crop width 800 on a 2000-wide bitmap
		// becomes 2000 - 900 = 1100.
		if (viewWidth == viewHeight) {
			switch (rotation) {
			case 90:
				int tmpY = offestY;
				offestY = offestX;
				offestX = bitmapHeight - (tmpY + adjustHeight);
				break;
			case 180:
				offestX = bitmapWidth - (offestX + adjustWidth);
				offestY = bitmapHeight - (offestY + adjustHeight);
				break;
			case 270:
				int tmpX = offestX;
				offestX = offestY;
				offestY = bitmapWidth - (tmpX + adjustWidth);
				break;
			}
		} else if (viewWidth > viewHeight) {
			// Wide view at 90 or 270: the offsets are derived from translateX/Y and the displayed
			// size instead, with the axes swapped. offestX comes from the vertical offset and
			// offestY from the horizontal one, then both are scaled into bitmap pixels.
			switch (rotation) {
			case 90:
				offestX = Math
						.round(wRatio
								* ((displayedHeight - viewHeight) / 2 + (viewHeight - viewWidth)
										/ 2f
										+ (translateY + (displayedHeight - viewHeight) / 2)));
				offestY = Math
						.round(hRatio
								* (displayedWidth
										- (viewHeight
												+ (displayedWidth - viewHeight) / 2
												+ (viewHeight - viewWidth) / 2f + (translateX + (displayedWidth - viewHeight) / 2))));
				break;
			case 180:
				offestX = bitmapWidth - (offestX + adjustWidth);
				offestY = bitmapHeight - (offestY + adjustHeight);
				break;
			case 270:
				offestX = Math
						.round(wRatio
								* (displayedHeight
										- (viewWidth
												+ (displayedHeight - viewHeight) / 2
												+ (viewHeight - viewWidth) / 2f + (translateY + (displayedHeight - viewHeight) / 2))));
				offestY = Math
						.round(hRatio
								* ((displayedWidth - viewHeight) / 2 + (viewHeight - viewWidth)
										/ 2f
										+ (translateX + (displayedWidth - viewHeight) / 2)));
				break;
			}
		} else {
			switch (rotation) {
			case 90:
				offestX = Math
						.round(wRatio
								* ((displayedHeight - viewHeight) / 2f + (viewHeight - viewWidth)
										/ 2f
										+ (translateY + (displayedHeight - viewHeight) / 2)));
				offestY = Math
						.round(hRatio
								* (displayedWidth
										- (viewHeight
												+ (displayedWidth - viewHeight) / 2f
												+ (viewHeight - viewWidth) / 2f + (translateX + (displayedWidth - viewHeight) / 2))));
				break;
			case 180:
				// Tall view at 180: the same mirroring as the square case, with the crop size
				// recomputed inline from the view size.
				offestX = bitmapWidth - (offestX + Math.round(viewWidth * wRatio));
				offestY = bitmapHeight - (offestY + Math.round(viewHeight * hRatio));
				break;
			case 270:
				offestX = Math
						.round(wRatio
								* (displayedHeight
										- (viewWidth
												+ (displayedHeight - viewHeight) / 2f
												+ (viewHeight - viewWidth) / 2f + (translateY + (displayedHeight - viewHeight) / 2))));
				offestY = Math
						.round(hRatio
								* ((displayedWidth - viewHeight) / 2f + (viewHeight - viewWidth)
										/ 2f
										+ (translateX + (displayedWidth - viewHeight) / 2)));
				break;
			}
		}
		// When the view is smaller than the output on either axis, all saved values are multiplied
		// by the larger ratio. A 1080x1080 view with a 1920x1080 output gives max(1, 1.778) =
		// 1.778.
		float whRatioScale = 1f;// 缩小比例
		
		if (viewWidth < clipWidth || viewHeight < clipHeight) {
			whRatioScale = Math.max((float) clipHeight / viewHeight,
					(float) clipWidth / viewWidth);
			DebugLog.debug(logTag, "比例大小 wRatio w > h:" + whRatioScale);
		} else {
			whRatioScale = 1f;
		}

        if (whRatioScale != 1f) {

            mediaClip.topleftXLoc = Math.round((float) offestX * whRatioScale);
            mediaClip.topleftYLoc = Math.round((float) offestY * whRatioScale);

            int pAdjustWidth = Math.round((float) adjustWidth * whRatioScale);
            int pAdjustHeight = Math.round((float) adjustHeight * whRatioScale);
            mediaClip.adjustWidth = pAdjustWidth;
            mediaClip.adjustHeight = pAdjustHeight;
            // The saved rotation combines the video's own turn with the inverse of the view angle
            // and is not reduced modulo 360: video_rotate 0 with angle 90 gives 270, and
            // video_rotate 90 with angle 0 gives 450.
            mediaClip.rotation = mediaClip.video_rotate + (360 - rotation);

            mediaClip.picWidth = clipWidth;
            mediaClip.picHeight = clipHeight;

        } else {

            mediaClip.topleftXLoc = offestX;
            mediaClip.topleftYLoc = offestY;
            mediaClip.adjustWidth = adjustWidth;
            mediaClip.adjustHeight = adjustHeight;
            mediaClip.rotation = mediaClip.video_rotate + (360 - rotation);
            mediaClip.picWidth = clipWidth;
            mediaClip.picHeight = clipHeight;

        }

        // The parameter shadows the mediaClip field, so all writes go to the object passed in.
        mediaClip.lastRotation = rotation;

		// Unless the caller opts out, the full matrix is stored so initBitmap can restore the
		// exact pan and zoom.
		if (!translateMatrix) {
			if (mediaClip.lastMatrixValue == null) {
				mediaClip.lastMatrixValue = new float[9];
			}
			if (imageMatrix != null) {
				imageMatrix.getValues(mediaClip.lastMatrixValue);

			}

		}
		DebugLog.log(logTag, "ok saveCurrentMediaClipBitMap :"
				+ mediaClip.topleftXLoc + " offestY:" + mediaClip.topleftYLoc
				+ " adjustWidth:" + mediaClip.adjustWidth + " adjustHeight:"
				+ mediaClip.adjustHeight + " picWidth " + mediaClip.video_w_real
				+ " picHeight" + mediaClip.video_h_real + " rotation:"
				+ mediaClip.rotation + " lastRotation:"
				+ mediaClip.lastRotation + " video_rotate:"
				+ mediaClip.video_rotate);

		// Returns the same object that was passed in, now updated.
		return mediaClip;
	}

	/**
	 * Current quarter-turn angle, also the value written to lastRotation.
	 */
	public int getRotate() {
		
	return	rotation;
		

	}

	/**
	 * Optional; notified when a second finger touches down.
	 */
	private OnZoomTouchListener zoomListener;

	public void setOnZoomTouchListener(OnZoomTouchListener listener) {

		this.zoomListener = listener;

	}

	/**
	 * Callback for a two-finger touch, fired before the zoom threshold is checked.
	 */
	public interface OnZoomTouchListener {
		public void onZoomTouch();
	}

}
