/*
 * Turns a touch stream along one axis into progress for a TouchHandler's state transition, and
 * settles that transition on release. onTouchEvent tracks the down and last points, the per-axis
 * displacement and a smoothed velocity. Once a drag passes the slop in an allowed direction,
 * setTouchState(2) runs startDrag, which creates or resumes the handler's ProgressAnimatorSet.
 * Later moves map pixels to progress through the handler's scale and start the next transition
 * whenever progress crosses 0 or 1. On up or cancel, setTouchState(3) picks the target state from
 * velocity or progress and animates the progress animator to its end.
 */
package app.overlay;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

import app.bridge.CallbackBridge;
import app.search.SsmlImportTask;

/**
 * One tracker per handler and axis. Touch state moves from 1 (rest) to 2 (scrolling) to 3
 * (handling). From 3 it can return to 2 on a new down while flingPending is set.
 */
public final class SwipeTouchTracker {
    public final TouchHandler controller;
    public final SearchUtils axis;
    public final float touchSlop;
    /**
     * Bit 2 permits drags with positive dragDelta, and bit 1 permits drags with negative
     * dragDelta. With 0, scrolling never starts.
     */
    public int allowedDirections;
    /**
     * Set on ACTION_DOWN and handed to the remaining pointer on ACTION_POINTER_UP. Moves from any
     * other pointer are ignored.
     */
    public int activePointerId;
    public int touchState;
    /**
     * Plus or minus touchSlop, signed like the drag. It is subtracted from dragDelta so progress
     * starts at zero where the drag crossed the slop, not at the down point.
     */
    public float dragOffset;
    /**
     * The last dragDelta applied to the animation. A move that leaves dragDelta unchanged skips
     * the progress update. It is reset to 0 on down.
     */
    public float lastProgress;
    public final PointF downPoint;
    public final PointF lastPoint;
    public long lastEventTime;
    /**
     * Pixels per millisecond along the axis, smoothed by an exponential moving average and reset
     * to 0 on down.
     */
    public float velocity;
    /**
     * Displacement of the active pointer from the (possibly shifted) down point along the axis.
     */
    public float dragDelta;
    /**
     * When true, a new down during HANDLING grabs the running settle animation and resumes
     * scrolling.
     */
    public boolean flingPending;
    
    /**
     * 水平轴滑动工具实例
     */
    public static final SearchUtils HORIZONTAL_AXIS = new SearchUtils(0);
    
    /**
     * 垂直轴滑动工具实例
     */
    public static final SearchUtils VERTICAL_AXIS = new SearchUtils(1);
    
    /**
     * Marks no pointer as active. It is replaced on the first down.
     */
    private static final int ACTIVE_POINTER_NONE = -1;
    
    /**
     * 触摸状态：静止状态
     */
    private static final int TOUCH_STATE_REST = 1;
    
    /**
     * 触摸状态：滑动状态
     */
    private static final int TOUCH_STATE_SCROLLING = 2;
    
    /**
     * 触摸状态：处理中状态
     */
    private static final int TOUCH_STATE_HANDLING = 3;
    
    /**
     * 速度低通滤波器的时间常数（单位：毫秒）
     * 值越大，对速度变化的平滑效果越明显
     */
    private static final float ROLLING_AVERAGE_WEIGHT_TIME = 100.0f / (2 * 3.1415927f);
    
/**
 * The slop is 5 dp truncated to whole pixels. At density 2.75, 13.75 becomes 13 px.
 */
public SwipeTouchTracker(SearchOverlayWindow searchOverlayWindow, TouchHandler controller, SearchUtils axis) {
    // 计算触摸滑动阈值，将5dp转换为像素值
    float slopPx = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5.0f, 
            searchOverlayWindow.getResources().getDisplayMetrics()
    );
    
    // 初始化激活的触摸点ID为无效值
    this.activePointerId = ACTIVE_POINTER_NONE;
    
    // 初始化触摸状态为静止状态
    this.touchState = TOUCH_STATE_REST;
    
    // 初始化按下点的坐标
    this.downPoint = new PointF();
    
    // 初始化最后触摸点的坐标
    this.lastPoint = new PointF();
    
    // 保存触摸阈值
    this.touchSlop = slopPx;
    
    // 保存控制器引用
    this.controller = controller;
    
    // 保存轴向滑动工具
    this.axis = axis;
}
    
    public static void computeAnimDuration(float velocityPxPerMs, float progressRemaining) {
        Math.max(100.0f, 1200.0f / Math.max(2.0f, Math.abs(velocityPxPerMs * 0.5f)) * Math.max(0.2f, progressRemaining));
    }
    
    public void onTouchEvent(MotionEvent event) {
        PointF currentPoint = lastPoint;
        PointF initialPoint = downPoint;
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A missing active pointer drops the whole event, including the last-point update.
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                if (pointerIndex == -1) {
                    return;
                }
                
                // 计算相对按下点与上一触摸点的位移
                this.dragDelta = this.axis.axisDelta(event, pointerIndex, initialPoint);
                float displacement = this.axis.axisDelta(event, pointerIndex, currentPoint);
                
                long currentTime = event.getEventTime();
                long timeDiff = currentTime - this.lastEventTime;
                this.lastEventTime = currentTime;
                
                // 保留对速度指数移动平均
                float instantVel = (timeDiff > 0) ? (displacement / timeDiff) : 0;
                
                // Right after a down the average is near zero, so the first sample is taken whole
                // rather than blended.
                if (Math.abs(this.velocity) < 0.001f) {
                    this.velocity = instantVel;
                } else {
                    // The weight is dt / (dt + 15.9 ms). A 16 ms gap gives about 0.50, so the new
                    // sample and the previous average count roughly equally; shorter gaps favor
                    // the history.
                    float smoothFactor = timeDiff / (timeDiff + ROLLING_AVERAGE_WEIGHT_TIME);
                    this.velocity = (instantVel * smoothFactor) + (this.velocity * (1f - smoothFactor));
                }
                
                if (this.touchState != TOUCH_STATE_SCROLLING) {
                    float dragOffset;
                    switch (this.axis.mode) {
                        case 0:
                            dragOffset = Math.abs(event.getX(pointerIndex) - initialPoint.x);
                            break;
                        default:
                            dragOffset = Math.abs(event.getY(pointerIndex) - initialPoint.y);
                            break;
                    }
                    
                    // The threshold is the larger of the raw axis offset and the slop. Scrolling
                    // starts only once |dragDelta| reaches it, and only in a direction allowed by
                    // allowedDirections.
                    float touchSlop = Math.max(dragOffset, this.touchSlop);
                    if (!(touchSlop > Math.abs(this.dragDelta))) {
                        // 仅在允许的方向上开始滑动
                        if (((this.allowedDirections & 2) > 0 && this.dragDelta > 0) || 
                            ((this.allowedDirections & 1) > 0 && this.dragDelta < 0)) {
                            setTouchState(TOUCH_STATE_SCROLLING);
                        }
                    }
                }
                
                // Moves are mapped to progress only while scrolling, so sub-slop jitter never
                // moves the animation.
                if (this.touchState == TOUCH_STATE_SCROLLING && this.dragDelta != this.lastProgress) {
                    this.lastProgress = this.dragDelta;
                    
                    // progress = (scrolledPx − anchor) × scale + progressStart. For example, scale
                    // 0.002, anchor 0, start 0 and 250 px give 0.5.
                    float scrolledPx = this.dragDelta - this.dragOffset;
                    TouchHandler controller = this.controller;
                    float progress = (scrolledPx - controller.progressAnimatorProgress) * controller.scale
                            + controller.progressStart;
                    ProgressAnimatorSet animation = controller.animation;
                    if (animation != null) {
                        animation.setProgress(progress);
                    }
                    // True when the drag since the current anchor is negative. It tells
                    // startTransition which side the next segment lies on.
                    boolean rtl = scrolledPx - controller.progressAnimatorProgress < 0.0f;
                    
                    // 进度越过边界时切换到下一段过渡，并记录越界时间
                    FlingState flingState = controller.flingState;
                    // At or past a bound the handler chains into the next transition. On success
                    // the anchor moves to the current pixel position, so progress restarts from
                    // that segment's start.
                    if (progress <= 0.0f) {
                        if (controller.startTransition(false, rtl)) {
                            controller.progressAnimatorProgress = scrolledPx;
                            if (controller.pending) {
                                flingState.active = true;
                                flingState.startTimeMillis = SystemClock.uptimeMillis();
                            }
                        }
                    } else if (progress >= 1.0f) {
                        if (controller.startTransition(true, rtl)) {
                            controller.progressAnimatorProgress = scrolledPx;
                            if (controller.pending) {
                                flingState.active = true;
                                flingState.startTimeMillis = SystemClock.uptimeMillis();
                            }
                        }
                    } else if (SystemClock.uptimeMillis() - flingState.startTimeMillis >= 200L) {
                        flingState.active = false;
                    }
                }
                
                // Updated last so the next move's displacement is measured from this event.
                currentPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                return;
                
            // A new gesture resets the deltas and velocity, so no speed carries over from the
            // previous touch.
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = event.getPointerId(0);
                
                initialPoint.set(event.getX(), event.getY());
                currentPoint.set(initialPoint);
                this.lastProgress = 0.0f;
                this.dragDelta = 0.0f;
                this.velocity = 0.0f;
                
                // Touching during the settle animation resumes scrolling at once, and startDrag
                // cancels that animation at its current progress.
                if (this.touchState == TOUCH_STATE_HANDLING && this.flingPending) {
                    setTouchState(TOUCH_STATE_SCROLLING);
                }
                return;
                
            case MotionEvent.ACTION_POINTER_UP:
                int actionIndex = event.getActionIndex();
                
                if (event.getPointerId(actionIndex) == this.activePointerId) {
                    // The other of the first two pointers takes over: index 1 if pointer 0 lifted,
                    // otherwise index 0.
                    int pressedSide = (actionIndex == 0) ? 1 : 0;
                    
                    // 略微调整原点以避免跳转
                    float deltaX = currentPoint.x - initialPoint.x;
                    float deltaY = currentPoint.y - initialPoint.y;
                    
                    float newX = event.getX(pressedSide);
                    float newY = event.getY(pressedSide);
                    
                    // The origin shifts by the same offset so dragDelta stays the same. For
                    // example, down y 100, last y 160 and new pointer y 300 give an origin of 240.
                    initialPoint.set(newX - deltaX, newY - deltaY);
                    
                    currentPoint.set(event.getX(pressedSide), event.getY(pressedSide));
                    this.activePointerId = event.getPointerId(pressedSide);
                }
                return;
                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only an active scroll is settled. A tap that never passed the slop leaves the
                // state at rest.
                if (this.touchState == TOUCH_STATE_SCROLLING) {
                    setTouchState(TOUCH_STATE_HANDLING);
                }
                return;
                
            default:
                return;
        }
    }
    
    /**
     * Prepares the handler for a drag. The window is shown and made touchable, and the transition
     * is either started fresh from the state machine's current state or continued from where the
     * running animation stands.
     */
    public void startDrag() {
        TouchHandler touchHandler = this.controller;
        SearchOverlayWindow touchContractor = touchHandler.window;
        
        touchContractor.visible = true;
        touchContractor.setTouchable(true);
        
        OverlayState startState = (OverlayState) touchContractor.overlayStateMachine.scheduler;
        
        ProgressAnimatorSet animation = touchHandler.animation;
        // With no animation running, a fresh transition starts from the state machine's state. Its
        // direction is chosen by the sign of the handler scroller's lastProgress, and the pixel
        // anchor is set to 0.
        if (animation == null) {
            touchHandler.currentState = startState;
            touchHandler.targetState = null;
            touchHandler.startTransition(false, touchHandler.scroller.lastProgress < 0.0f);
            touchHandler.progressAnimatorProgress = 0.0f;
        } else {
            // Cancelling and reading the current progress lets a drag catch a settling panel
            // without a jump.
            animation.progressAnimator.cancel();
            touchHandler.progressStart = touchHandler.animation.progress;
        }
        
        // 起始状态为隐藏或预览时，越界需要记录时间
        OverlayState currentState = touchHandler.currentState;
        // Only drags that start from HIDDEN or PEEKING record boundary crossings as
        // fling-blocking.
        touchHandler.pending = (currentState == OverlayState.HIDDEN || currentState == OverlayState.PEEKING);
        touchHandler.flingState.active = false;
        touchHandler.flingState.startTimeMillis = 0L;
    }
    
    /**
     * Applies the side effects of entering a touch state. The field is assigned last, so every
     * check here still sees the previous state.
     */
    public void setTouchState(int newState) {
        float startProgress = 0.0f;
        if (newState == TOUCH_STATE_SCROLLING) {
            if (this.touchState == TOUCH_STATE_HANDLING && this.flingPending) {
                this.dragOffset = 0.0f;
            }
            
            // The offset takes the drag's sign. A drag of exactly 0 counts as negative.
            if (this.dragDelta > 0.0f) {
                this.dragOffset = this.touchSlop;
            } else {
                this.dragOffset = -this.touchSlop;
            }
            
            // startDrag runs only when coming from rest or handling. Entering scrolling while
            // already scrolling does not restart it.
            if (this.touchState == TOUCH_STATE_REST) {
                startDrag();
            } else if (this.touchState == TOUCH_STATE_HANDLING) {
                startDrag();
            }
        }
        
        if (newState == TOUCH_STATE_HANDLING) {
            float velocity = this.velocity;
            float endProgress = 1.0f;
            // A release faster than 1 px/ms counts as a fling, unless a boundary was crossed
            // within the last 200 ms.
            boolean fling = Math.abs(velocity) > 1.0f;
            TouchHandler controller = this.controller;
            boolean flinging = fling && controller.flingState.active;
            
            if (flinging) {
                fling = false;
            }
            
            // When no animation exists yet, a transition is started so there is something to
            // settle.
            if (controller.animation == null) {
                controller.startTransition(false, controller.scroller.lastProgress < 0.0f);
            }
            
            ProgressAnimatorSet animation = controller.animation;
            if (animation != null) {
                float progress = animation.progress;
                SearchOverlayWindow window = controller.window;
                OverlayState targetState;
                
                if (fling) {
                    float velSign = Math.signum(velocity);
                    float progressSign = Math.signum(controller.scale);
                    
                    // A fling heads for the target state only when its velocity sign matches the
                    // scale's sign. Otherwise the panel returns to the current state.
                    if (Float.compare(velSign, progressSign) == 0) {
                        targetState = controller.targetState;
                    } else {
                        targetState = controller.currentState;
                    }
                } else {
                    // 进度超过 0.125 时视为到达目标状态
                    if (progress > 0.125f) {
                        targetState = controller.targetState;
                    } else {
                        targetState = controller.currentState;
                    }
                }
                
                if (flinging && targetState == controller.currentState) {
                    Math.max(2.0f, Math.min(Math.abs(velocity) / 2.0f, 6.0f));
                }
                
                // Moving on animates toward progress 1. It starts from progress projected 16 ms
                // ahead: velocity 2, scale 0.002 and progress 0.5 give 0.564.
                if (targetState == controller.targetState) {
                    if (progress >= 1.0f) {
                        startProgress = 1.0f;
                    } else {
                        startProgress = Math.max(0.0f, Math.min(16.0f * velocity * controller.scale + progress, 1.0f));
                        
                        if (window.touchable) {
                            computeAnimDuration(velocity, 1.0f - Math.max(progress, 0.0f));
                        }
                    }
                } else {
                    // Falling back cancels the child animators and animates toward 0. A progress
                    // of 0 or less starts from 0.
                    ProgressAnimatorSet.cancelAnimationAndReset(animation.childAnimators);
                    
                    if (progress <= 0.0f) {
                        endProgress = 0.0f;
                    } else {
                        startProgress = Math.max(0.0f, Math.min(16.0f * velocity * controller.scale + progress, 1.0f));
                        computeAnimDuration(velocity, Math.min(progress, 1.0f) - 0.0f);
                        endProgress = 0.0f;
                    }
                }
                
                long duration;
                // Reaching SHOWN keeps the window touchable and uses a 0 ms duration. Any
                // other target lets touches through to the launcher and animates over 400 ms.
                if (targetState == OverlayState.SHOWN) {
                    window.setTouchable(true);
                    duration = 0L;
                } else {
                    window.setTouchable(false);
                    duration = 400L;
                }
                
                // The visible flag set in startDrag is cleared, whichever state the gesture
                // settles in.
                window.visible = false;
                
                boolean v = targetState == OverlayState.SHOWN;
                Log.d("GlobalSearchOverlayWindow", "dragEnd: " + v);
                
                // Reaching SHOWN releases the enter animation, and every other outcome releases
                // the exit animation.
                if (v) {
                    CallbackBridge shiftAnimator = window.shiftAnimator;
                    if (shiftAnimator != null) {
                        shiftAnimator.releaseTouchEnter();
                    }
                } else {
                    CallbackBridge shiftAnimator = window.shiftAnimator;
                    if (shiftAnimator != null) {
                        shiftAnimator.releaseTouchExit();
                    }
                }
                
                ProgressAnimatorSet finishAnimation = controller.animation;
                // The finish task is attached before start so it runs when this settle ends.
                finishAnimation.onFinished = new SsmlImportTask(14, controller, targetState);
                
                float[] animationValues = new float[]{startProgress, endProgress};
                ValueAnimator progressAnimator = finishAnimation.progressAnimator;
                // The progress animator runs from startProgress to endProgress.
                progressAnimator.setFloatValues(animationValues);
                
                boolean alphaVisible = window.alphaVisible;
                ValueAnimator animator = progressAnimator.setDuration(duration);
                TimeInterpolator interpolator;
                // When alphaVisible is set the settle is linear. Otherwise a release faster than
                // 10 px/ms uses the quint ease-out and slower ones use cubic.
                if (alphaVisible) {
                    interpolator = Interpolators.LINEAR;
                } else {
                    LinearInterpolator linear = Interpolators.LINEAR;
                    interpolator = Math.abs(velocity) > 10.0f ? Interpolators.EASE_OUT_QUINT : Interpolators.EASE_OUT_CUBIC;
                }
                animator.setInterpolator(interpolator);
                
                // The child animators are sent to their final positions before the progress
                // animator starts.
                ProgressAnimatorSet.animateToFinalPosition(controller.animation.childAnimators);
                progressAnimator.start();
            }
        }
        
        this.touchState = newState;
    }

    // The touch state under the names the finished transition's listener resets.
    public int getMode() {
        return touchState;
    }

    public void setMode(int mode) {
        touchState = mode;
    }

    /**
     * Truncates the offset toward zero, so 13.75 reads back as 13.
     */
    public int getOffset() {
        return (int) dragOffset;
    }

    /**
     * Stores a whole-pixel offset that later moves subtract from dragDelta.
     */
    public void setOffset(int offset) {
        dragOffset = offset;
    }

    /**
     * Reads flingPending under the "dragging" name.
     */
    public boolean getDragging() {
        return flingPending;
    }

    /**
     * Setting this true lets the next down during HANDLING resume scrolling.
     */
    public void setDragging(boolean dragging) {
        flingPending = dragging;
    }
}
