/*
 * Draws an editing timeline for GIF stickers, where the user scrolls, focuses a sticker, and trims
 * its start or end by dragging one of its thumbs. Touch events change timelineOffset or the
 * focused sticker's times, and onDraw renders thumbnails, sticker rectangles, the playhead marker
 * and the focused sticker's thumbs from that same state. currentSticker and touchMode are shared
 * by the touch and draw paths: ACTION_DOWN picks SLIDE only when a thumb of the focused sticker is
 * hit, and every ACTION_UP or ACTION_CANCEL sets TOUCH again. Results go out through
 * TimelineListener, and the sticker list comes from the inherited mediaDatabase.
 */
package com.priledor.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

public class GifTimelineView extends BaseTimelineView {
	private final String tag = "GifTimelineView";
 
	/**
	 * Callbacks out of the timeline. In onStickerTrimmed and onStickerDragged, frameType is 0 for
	 * the left thumb and 1 for the right. onStickerTrimmed fires on each move of a trim, and
	 * onStickerDragged fires once when the finger lifts.
	 */
	public interface TimelineListener {
		void onSeekRequested(int time);
		void onStickerFocused(FxStickerEntity stickerEntity);
		void onStickerTrimmed(int frameType, FxStickerEntity stickerEntity);
		void onPositionChanged(boolean draging, float position);
		void onStickerDragged(int frameType, FxStickerEntity stickerEntity);
		void onTimelineBound(GifTimelineView timelineView);
	}
 
	/**
	 * Focused sticker, or null when none is focused. Scrolling clears it, and lifting the finger
	 * after a scroll or tap sets it to the sticker under the playhead.
	 */
	private FxStickerEntity currentSticker;
	/**
	 * TOUCH scrolls the timeline, and SLIDE trims currentSticker at touchedThumb.
	 */
	private BaseTimelineView.TouchMode touchMode = BaseTimelineView.TouchMode.TOUCH;
	private TimelineListener timelineListener;

	public GifTimelineView(Context context) {
		super(context);
	}

	public GifTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifTimelineView(Context context, AttributeSet attrs, int defStyleRes) {
		super(context, attrs, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (timelineListener != null) {
				timelineListener.onTimelineBound(this);
			}
			// Stops parent views from taking over the gesture; up or cancel allows it again.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = ev.getX();
			downTouchX = lastTouchX;
			// With no focused sticker the mode is left as it was, which is TOUCH after any earlier
			// up, cancel or setCurStickerEntity.
			if (currentSticker != null) {
				touchedThumb = findTouchedThumb(ev.getX());
				if (touchedThumb != null) {
					touchMode = BaseTimelineView.TouchMode.SLIDE;
				} else {
					touchMode = BaseTimelineView.TouchMode.TOUCH;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mediaDatabase == null) {
				return true;
			}
			float x = ev.getX();
			float movetime = x - lastTouchX;
			// Moves under 0.01 px are dropped without updating lastTouchX, so small steps add up
			// until they pass the threshold.
			if (Math.abs(movetime) < 0.01) {
				return true;
			}
			// Scrolling moves the offset against the finger and clamps it to [0, timelineWidth].
			// Example: offset 100 with the finger moving right by 30 gives 70. Scrolling also
			// clears the focus.
			if (touchMode == BaseTimelineView.TouchMode.TOUCH || touchMode == BaseTimelineView.TouchMode.CLICK) {
				currentSticker = null;
				timelineOffset = timelineOffset - movetime;
				if (timelineOffset < 0){
					timelineOffset = 0;
				} else if (timelineOffset > timelineWidth){
					timelineOffset = timelineWidth;
				}
			} else if (touchMode == BaseTimelineView.TouchMode.SLIDE && currentSticker != null) {
				// Dragging left inside the left edge zone auto-scrolls by p * edgeScrollStep, with
				// p growing toward the edge, and the thumb moves the same extra amount. Example:
				// edgeScrollWidth 50, x 10, step 20 gives p 0.8, so both shift 16 px more. An
				// offset below one step goes to 0 and the thumb takes the remainder.
				if (x < edgeScrollWidth && movetime < 0) {
					if (timelineOffset >= edgeScrollStep) {
						float p = (edgeScrollWidth - x) / edgeScrollWidth;
						movetime = movetime - p * edgeScrollStep;
						timelineOffset -= p * edgeScrollStep;
					} else {
						movetime = movetime - timelineOffset;
						timelineOffset = 0;
					}
				} else if (x > displayMetrics.widthPixels - edgeScrollWidth && movetime > 0) {
					if (timelineOffset + edgeScrollStep > timelineWidth) {
						movetime = movetime + (timelineWidth - timelineOffset);
						timelineOffset = timelineWidth;
					} else {
						float p = (edgeScrollWidth - displayMetrics.widthPixels + x)
								/ edgeScrollWidth;
						movetime += p * edgeScrollStep;
						timelineOffset += p * edgeScrollStep;
					}
				}
				int timeOffset = pixelToTime(movetime);
				// Start is capped at end - minDuration and then floored at 0, so 0 wins when end
				// is below minDuration.
				if (touchedThumb == BaseTimelineView.Thumb.LEFT) {
					    currentSticker.gVideoStartTime += timeOffset;
						int rightBound = currentSticker.gVideoEndTime - minDuration;
						if (currentSticker.gVideoStartTime > rightBound) {
							currentSticker.gVideoStartTime = rightBound;
						}
						if (currentSticker.gVideoStartTime < 0) {
							currentSticker.gVideoStartTime = 0;
						}
				} else {
						// End is held at least start + minDuration and at most the time of
						// timelineWidth; the upper bound is applied last and wins on conflict.
						currentSticker.gVideoEndTime += timeOffset;
						int leftBound = currentSticker.gVideoStartTime
								+ minDuration;
						if (currentSticker.gVideoEndTime < leftBound) {
							currentSticker.gVideoEndTime = leftBound;
						}
						int rightBound = pixelToTime(timelineWidth);
						if (currentSticker.gVideoEndTime > rightBound) {
							currentSticker.gVideoEndTime = rightBound;
						}
				}
				if (timelineListener != null) {
					timelineListener.onStickerTrimmed(
							touchedThumb == BaseTimelineView.Thumb.LEFT ? 0
									: 1, currentSticker);
				}
			}

			invalidate();
			lastTouchX = x;

			// Only while scrolling: the listener seeks to the playhead and gets the sticker under
			// it, which may be null.
			if (timelineListener != null && touchMode != BaseTimelineView.TouchMode.SLIDE && currentSticker == null) {
				FxStickerEntity stickerEntity = findStickerAt(pixelToTime(timelineOffset));
				timelineListener.onSeekRequested(getTimeline());
				timelineListener.onStickerFocused(stickerEntity);
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int frameType;
			// A finished trim is reported once, and touchedThumb stays set until the next down.
			// Without a listener this branch is skipped and the tap branch runs.
			if (touchMode == BaseTimelineView.TouchMode.SLIDE && currentSticker != null && timelineListener != null) {
				frameType = (touchedThumb == BaseTimelineView.Thumb.LEFT ? 0 : 1);
				timelineListener.onStickerDragged(frameType, currentSticker);
				touchMode = BaseTimelineView.TouchMode.TOUCH;
			} else {
				// After a tap or scroll, the topmost sticker under the playhead is focused, and
				// its time divided by 1000 is reported.
				lastTouchX = 0;
				touchedThumb = null;
				touchMode = BaseTimelineView.TouchMode.TOUCH;
				int pos = pixelToTime(timelineOffset);
				currentSticker = findStickerAt(pos);
				if (timelineListener != null) {
					timelineListener.onPositionChanged(false, pos / 1000.0f);
				}
			}
			invalidate();
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before data is set or while the timeline has no width.
		if (mediaDatabase == null || timelineWidth == 0) {
			return;
		}

		int leftRight[] = getFrameRange(timelineOffset);
		setPaint(5);

		// left00 is the screen x of the first visible frame from getFrameRange, and right00 is the
		// screen x of the timeline's end.
		float left00 = -timelineOffset + startOffset + leftRight[0]
				* frameWidth;
		float right00 = -timelineOffset + startOffset + timelineWidth;

		if (thumbnailBitmaps != null && thumbnailBitmaps.size() > 0) {

			// Thumbnails are laid out backwards from the end. width is the span minus the trailing
			// partial thumbnail, bitmapCount is the number of full thumbnails in it, and leftWidth
			// is what remains at the left. Example: span 555, lastThumbnailWidth 30,
			// thumbnailWidth 100 gives width 525, 5 full bitmaps, firstIndex 6 and 25 px left
			// over.
			int width = Math.round(right00 - left00 - lastThumbnailWidth);
			int bitmapCount = (width / thumbnailWidth);
			int firstIndex = bitmapCount + ((lastThumbnailWidth > 0) ? 1 : 0);
			float leftWidth = width % thumbnailWidth;

			int leftIndex = thumbnailBitmaps.size() - firstIndex;
			int leftBorder = 0;
			leftBorder = Math.round(leftWidth);

			// The remainder is drawn as the right-hand slice of the bitmap before leftIndex. The
			// index is stepped back for the lookup and then restored, so the loop still starts at
			// size - firstIndex.
			if (leftBorder > 0) {
				Bitmap bitmap = thumbnailBitmaps.get(leftIndex -= 1);
				++leftIndex;
				if (bitmap != null) {
					bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()
							- leftBorder, 0, leftBorder, bitmap.getHeight());
					canvas.drawBitmap(bitmap, left00, trackTop + 0, null);
				}
			}

			if (leftIndex < 0) {
				leftIndex = 0;
			}
			for (int i = leftIndex; i < thumbnailCount; ++i) {
				Bitmap bitmap = thumbnailBitmaps.get(i);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, leftBorder + left00 + thumbnailWidth * (i - leftIndex), trackTop
							+ 0, null);
				}
			}
		}
		float left = 0.000000f;
		float right = 0.000000f;
		if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
			List<FxStickerEntity> svec = mediaDatabase.getGifStickerList();
			for (int i = 0; i < svec.size(); i++) {
				FxStickerEntity sticker = svec.get(i);
				// Times map to pixels as time * frameWidth / frameDuration, truncated to int.
				// Example: frameWidth 60, frameDuration 1000, start 2500 gives 150 px.
				float stickerLeft = -timelineOffset * 1.0f + startOffset + (int)((sticker.gVideoStartTime * frameWidth * 1.0f) / frameDuration);
				float stickerRight = stickerLeft
						+ (int)(((sticker.gVideoEndTime - sticker.gVideoStartTime) * 1.0f
								* frameWidth / frameDuration));
				// The first sticker starting past the timeline end stops the loop, so later list
				// entries are not drawn. A sticker running past the end gets its gVideoEndTime
				// rewritten to end there, so drawing also changes the model.
				if (stickerLeft > right00) {
					break;
				} else if (stickerRight > right00) {
					sticker.gVideoEndTime = (int)((right00 - stickerLeft) * frameDuration / frameWidth)
							+ sticker.gVideoStartTime;
					stickerRight = right00;
				}
				if (currentSticker != null && sticker.equals(currentSticker)) {
					setPaint(4);
				} else {
					setPaint(0);
				}
				canvas.drawRect(stickerLeft, trackTop + 0, stickerRight, trackBottom, paint);
				// left and right keep the rectangle of the focused sticker; the selection lines
				// below use them.
				if (currentSticker != null && sticker.equals(currentSticker)) {
					left = stickerLeft;
					right = stickerRight;
				}
			}
		}

		// The playhead marker is hidden while a thumb is dragged.
		if (touchMode != BaseTimelineView.TouchMode.SLIDE) {
			setPaint(2);
			canvas.drawBitmap(markerBitmap, null, markerRect, null);
			canvas.drawBitmap(markerOverlayBitmap, null, markerOverlayRect, null);
		}

		if (currentSticker != null && !isPlaying && (touchMode == BaseTimelineView.TouchMode.CLICK
				|| touchMode == BaseTimelineView.TouchMode.SLIDE || touchMode == BaseTimelineView.TouchMode.TOUCH)) {

			paint.setColor(selectionColor);
			canvas.drawRect(left, trackTop
					+ 0, right, trackTop
					+ 0 + 1, paint);
			canvas.drawRect(left, trackBottom - 1, right, trackBottom, paint);

			float lpos, rpos;
			// rpos holds the start x and lpos the end x. The end is capped at right00, and the
			// start is capped at the end.
			rpos = -timelineOffset + startOffset + (int)((currentSticker.gVideoStartTime * frameWidth * 1.0f) / frameDuration);
			lpos = rpos
					+ (int)(((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime) * 1.0f
							* frameWidth / frameDuration));
			if (lpos > right00) {
				lpos = right00;
			}
			if (rpos > lpos) {
				rpos = lpos;
			}
			// A dragged thumb is drawn last with the pressed flag, so it sits on top. Otherwise
			// the order follows findTouchedThumb: with the start in the left sixth of the view the
			// right thumb is drawn last, and elsewhere the left one is.
			if (touchMode == BaseTimelineView.TouchMode.SLIDE
					&& touchedThumb == BaseTimelineView.Thumb.LEFT) {
				drawThumb(lpos, false, canvas, BaseTimelineView.Thumb.RIGHT);
				drawThumb(rpos, true, canvas, BaseTimelineView.Thumb.LEFT);
			} else if (touchMode == BaseTimelineView.TouchMode.SLIDE
					&& touchedThumb == BaseTimelineView.Thumb.RIGHT) {
				drawThumb(rpos, false, canvas, BaseTimelineView.Thumb.LEFT);
				drawThumb(lpos, true, canvas, BaseTimelineView.Thumb.RIGHT);
			} else if (rpos <= viewWidth / 6) {
				drawThumb(rpos, false, canvas, BaseTimelineView.Thumb.LEFT);
				drawThumb(lpos, false, canvas, BaseTimelineView.Thumb.RIGHT);
			} else {
				drawThumb(lpos, false, canvas, BaseTimelineView.Thumb.RIGHT);
				drawThumb(rpos, false, canvas, BaseTimelineView.Thumb.LEFT);
			}
		}
	}

	/**
	 * Sets the focus, or clears it on null, and leaves any trim mode.
	 */
	public void setCurStickerEntity(FxStickerEntity sticker) {
		currentSticker = sticker;
		touchMode = BaseTimelineView.TouchMode.TOUCH;
		invalidate();
	}

	/**
	 * Finds the sticker whose start and end include time, with both ends inclusive. Among overlaps
	 * the highest sort wins, and a tie keeps the earlier list entry. Returns null with no match or
	 * no data.
	 */
	public FxStickerEntity findStickerAt(int time) {
		FxStickerEntity stickerEntity = null;
		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getGifStickerList() == null) {
			return null;
		}
		for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
			if (time >= sticker.gVideoStartTime && time <= sticker.gVideoEndTime) {
				if (stickerEntity == null || sticker.sort > stickerEntity.sort) {
					stickerEntity = sticker;
				}
			}
		}
		return stickerEntity;
	}

	public void setOnTimelineListener(TimelineListener listener) {
		timelineListener = listener;
	}

	// Returns the thumb of the current sticker that lies under the given x position, or null.
	@Override
	protected BaseTimelineView.Thumb findTouchedThumb(float position) {
		// Expects a non-null currentSticker, which onTouchEvent ensures before calling. The edges
		// are computed the same way as the rectangles in onDraw.
		float left, right;
		left = -timelineOffset * 1.0f + startOffset + (int)((currentSticker.gVideoStartTime * frameWidth * 1.0f) / frameDuration);
		right = left
				+ (int)(((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime) * 1.0f * frameWidth / frameDuration));

		// In the left sixth of the view, or at or past the right edge, the right thumb is checked
		// first and only to the right of left; elsewhere the left thumb is checked first. Example:
		// range 30, left 200, right 220, view 1080: position 215 gives LEFT.
		if (position <= viewWidth / 6 || position >= right) {
			if (position > left && position > right - thumbTouchRange
					&& position < right + thumbTouchRange) {
				return BaseTimelineView.Thumb.RIGHT;
			} else if (position > left - thumbTouchRange
					&& position < left + thumbTouchRange) {
				return BaseTimelineView.Thumb.LEFT;
			}
		} else {
			if (position > left - thumbTouchRange
					&& position < left + thumbTouchRange) {
				return BaseTimelineView.Thumb.LEFT;
			} else if (position > right - thumbTouchRange
					&& position < right + thumbTouchRange) {
				return BaseTimelineView.Thumb.RIGHT;
			}
		}
		return null;
	}
}
