/*
 * Relays the overlay's slide progress between the search window and the launcher, and drives the
 * search panel's follow-touch animation. onScroll stores the progress, sends it to the attached
 * launcher callback as a one-way binder call, and fades the decor background. It then sets the
 * overlay manager's state code to 2, works out a swipe direction from the root layout's first
 * touch handler, and pushes enter or exit values into the window's animation strategy. onScrollEnd
 * reads that stored progress to decide whether the window has just closed or opened, reports it to
 * the launcher, sets state code 3 and releases the touch animation. calculateShiftRange caches
 * computeShiftRange's signed pixel distance.
 */
package app.overlay;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mi.appfinder.ui.globalsearch.SearchContainerView;
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy;

import java.util.LinkedList;

import app.bridge.CallbackBridge;
import launcher.callback.LauncherOverlayCallback;
import launcher.callback.LauncherOverlayCallbackStub;
import app.lifecycle.LifecycleDelegate;
import app.overlay.OverlayManager;
import app.util7.DelayConfig;

import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

/**
 * Listens for overlay scroll events. All per-window state lives on the wrapped
 * SearchOverlayWindow; only the last progress, the cached shift range and the content layout are
 * held here.
 */
public final class OverlayController implements OverlayListener {
    /**
     * Made INVISIBLE by onScrollEnd when the progress equals the HIDDEN state's value, and VISIBLE
     * for any other final progress; it must be assigned before onScrollEnd runs.
     */
    public FrameLayout contentLayout;
    /**
     * Written only by calculateShiftRange: the full display width or height in pixels, negated for
     * RTL horizontal gravity or for the upward case.
     */
    public float shiftRange;
    /**
     * The last value given to onScroll. onScrollEnd compares it with Float.compare, so it must
     * equal a state's progress exactly to count as closed or opened.
     */
    public float progress;
    public final SearchOverlayWindow window;
    
    static {
        new OverlayProperty(0, Float.class, "paneProgress");
    }
    
    /**
     * Keeps the window so later scroll callbacks can reach its callback, decor view, root layout
     * and shift animator.
     */
    public OverlayController(SearchOverlayWindow window) {
        this.window = window;
    }

    /**
     * 计算搜索悬浮窗口的偏移范围
     * 
     * @return 搜索悬浮窗口偏移的像素值
     */
    public final int computeShiftRange() {
        // 获取悬浮窗口实例
        SearchOverlayWindow window = this.window;
        
        // 获取窗口管理器
        WindowManager windowManager = window.activity.getWindowManager();
        
        // 获取默认显示设备
        Display display = windowManager.getDefaultDisplay();
        
        // 创建显示度量信息对象
        DisplayMetrics displayMetrics = new DisplayMetrics();
        
        // 获取设备的真实度量信息
        display.getRealMetrics(displayMetrics);
        
        // 创建表示窗口可见区域的矩形对象
        Rect windowBounds = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        
        // 创建表示工作区插入区域的矩形对象
        Rect workingAreaInsets = new Rect();
        
        // 计算可用工作区大小
        Point workingAreaSize = new Point(
            windowBounds.width() - workingAreaInsets.left - workingAreaInsets.right,
            windowBounds.height() - workingAreaInsets.top - workingAreaInsets.bottom
        );

        // 获取窗口状态标志
        int stateFlags = window.stateFlags;
        
        // 检查窗口是否处于水平重力状态
        if (Gravity.isHorizontal(stateFlags)) {
            // 如果是水平重力状态，则根据屏幕布局方向确定偏移量
            return window.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                -windowBounds.width() : windowBounds.width();
        }
        
        // 检查窗口状态标志与显示状态
        if (stateFlags == 16 && window.displayState == 1) {
            // 向上偏移
            return -windowBounds.height();
        } else {
            // 默认向下偏移
            return windowBounds.height();
        }
    }
    
    /**
     * Runs on every scroll step. It forwards the progress to the launcher and fades the
     * background, then marks the manager as scrolling. Finally it animates the search container to
     * follow the finger, but only when exactly one swipe direction is open from the current state.
     */
    public void onScroll(float progress) {
        // 更新内部进度值
        this.progress = progress;
        
        // 获取窗口实例
        SearchOverlayWindow window = this.window;
        // With no callback attached, or when progress is NaN, both the launcher notification and
        // the background fade are skipped. The state code and follow animation below still run.
        LauncherOverlayCallback callback = window.attachCallback;
        
        // 检查是否有有效的启动器回调且进度值不为NaN
        if (callback != null && !Float.isNaN(progress)) {
            // The background alpha is progress clamped to [0, 1] times 255. For example, 0.4 gives
            // 102, and any progress of 1.5 or more gives 255.
            try {
                // 向启动器回调发送滑动进度事件
                IBinder remote = callback.asBinder();
                // The parcel carries the interface token followed by the single float. The reply
                // is null because flag 1 (FLAG_ONEWAY) makes the call asynchronous.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
                    parcel.writeFloat(progress);
                    // transact returns false when the remote does not handle the code. That result
                    // does not stop the background update below.
                    if (!remote.transact(3, parcel, null, 1)) {
                        // 远程未处理该事务
                        int defaultCode = LauncherOverlayCallbackStub.defaultCode;
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    parcel.recycle();
                }
                
                // 获取窗口装饰视图
                View decorView = window.decorView;
                
                // 检查装饰视图是否存在且有背景
                if (decorView != null && decorView.getBackground() != null) {
                    // 设置背景透明度，根据progress值计算，限制在0-255范围内
                    window.decorView.getBackground().setAlpha(
                        (int) (Math.max(0.0f, Math.min(progress, 1.0f)) * 255));
                }
            } catch (RemoteException e) {
                // 处理远程异常
                e.printStackTrace();
            }
        }
        
        // 更新全局状态为滑动状态
        OverlayManager.getInstance().stateCode = 2;
        
        // 获取悬浮窗口容器并获取滑动方向
        SearchOverlayContainer container = window.rootLayout;
        // direction is a bit set. Bit 1 is set when the first handler can move from the current
        // state in the "true" direction, and bit 2 when it can move in the "false" direction. A
        // value of 3 or 0 matches neither branch below, so no follow animation runs.
        LinkedList handlers;
        int direction = 0;
        
        // 检查容器和处理器列表是否有效
        if (container != null && (handlers = container.handlers) != null && handlers.size() > 0) {
            // 获取第一个触摸处理器
            TouchHandler touchHandler = (TouchHandler) handlers.get(0);
            
            // 获取当前状态
            OverlayState currentState = (OverlayState) touchHandler.window.overlayStateMachine.scheduler;
            
            // 检查是否存在进入方向的下一个状态
            if (touchHandler.nextStateFor(currentState, true) != currentState) {
                // Plain assignment, because this is the first bit set.
                direction = 1;
            }
            
            // 检查是否存在退出方向的下一个状态
            if (touchHandler.nextStateFor(currentState, false) != currentState) {
                // OR keeps bit 1, so both directions being open yields 3.
                direction |= 2;
            }
        }
        
        // 记录日志
        Log.d("GlobalSearchOverlayWindow", "onScroll swipeDirection: " + direction + " progress:" + progress);
        
        // 处理进入方向（方向值为1）
        if (direction == 1) {
            // Enter follow path. A null shift animator skips all visual updates for this step.
            CallbackBridge shiftAnimator = window.shiftAnimator;
            // 检查动画策略是否存在
            if (shiftAnimator != null) {
                // 获取动画策略实例
                OS3AnimationStrategy strategy = (OS3AnimationStrategy) shiftAnimator.target;
                
                // 记录日志
                Log.d("OS3AnimationStrategy", "followTouchEnterAnimation: " + progress);
                
                // 设置准备就绪标志
                strategy.ready = false;
                
                // Every enter value below is derived from this eased progress rather than from the
                // raw progress.
                float easedProgress = Folme.afterFrictionValue(progress, 1.0f);
                
                // 计算模糊半径（限制在0-1范围内）
                float blurRadius = 8 * easedProgress;
                // The blur factor is 8 × eased, clamped to [0, 1], so it saturates once eased
                // reaches 0.125. For example, eased 0.05 gives 0.4.
                if (blurRadius < 0.0f) {
                    blurRadius = 0.0f;
                }
                if (blurRadius > 1.0f) {
                    blurRadius = 1.0f;
                }
                // The clamped factor scales DelayConfig.delayMs, and the product is truncated to
                // an int blur value.
                int blurValue = (int) (blurRadius * DelayConfig.delayMs);
                
                // 计算Y轴平移距离
                float translationY = strategy.currentDistance;
                // The translation ratio is 0.3 × eased, clamped to [0, 1]. Eased 0.5 gives 0.15 of
                // currentDistance, and the sum below then adds inputHeight.
                float translationRatio = 0.3f * easedProgress;
                if (translationRatio < 0.0f) {
                    translationRatio = 0.0f;
                }
                if (translationRatio > 1.0f) {
                    translationRatio = 1.0f;
                }
                // With currentDistance 400 and a ratio of 0.15, this yields 60 px before
                // inputHeight is added.
                float translateY = translationY * translationRatio;
                
                // 计算总平移距离
                float totalTranslationY = translateY + strategy.inputHeight;
                
                // 计算缩放比例
                float scale = Folme.valueFromPer(easedProgress, 1.0f, 0.7f);
                
                // 计算透明度
                float alpha = (easedProgress - 0.05f) * 5;
                // Alpha is (eased − 0.05) × 5, clamped, so the panel stays fully transparent until
                // eased 0.05 and is opaque from 0.25. Eased 0.15 gives 0.5.
                if (alpha < 0.0f) {
                    alpha = 0.0f;
                }
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                
                // 记录详细日志
                Log.d("OS3AnimationStrategy", "setTo:" + easedProgress + " targetBlur:" + blurValue +
                        " translationY:" + totalTranslationY + " translationY:" + totalTranslationY +
                        "  scale:" + scale + " alpha:" + alpha);
                
                // 设置模糊半径
                Folme.use(strategy).to("blurRadius", Integer.valueOf(blurValue), OS3AnimationStrategy.springConfig);
                
                // 获取搜索容器并应用动画
                SearchContainerView searchContainer = strategy.searchContainer;
                // When the strategy has no search container, only the blur target is set for this
                // step.
                if (searchContainer != null) {
                    // 获取返回值控制对象并应用动画
                    FolmeStyle folmeStyle = Folme.use(searchContainer).state();
                    
                    // 创建动画配置
                    AnimConfig animConfig = new AnimConfig()
                            .setSpecial(ViewProperty.ALPHA, OS3AnimationStrategy.sinOutEaseSecondary, new float[0])
                            .addListeners(strategy.blurHelper);
                    
                    // 应用动画属性（平移量使用总平移距离）
                    folmeStyle.to(
                            ViewProperty.TRANSLATION_Y, totalTranslationY,
                            ViewProperty.SCALE_X, scale,
                            ViewProperty.SCALE_Y, scale,
                            ViewProperty.ALPHA, alpha,
                            animConfig
                    );
                }
            }
        } 
        // 处理退出方向（方向值为2）
        else if (direction == 2) {
            // Exit follow path. It mirrors the enter path but works on 1 − progress, so the panel
            // recedes as progress falls.
            CallbackBridge shiftAnimator = window.shiftAnimator;
            // 检查动画策略是否存在
            if (shiftAnimator != null) {
                // 获取动画策略实例
                OS3AnimationStrategy strategy = (OS3AnimationStrategy) shiftAnimator.target;
                
                // 设置准备就绪标志
                strategy.ready = true;
                
                // 计算进度相关值
                float easedProgress = Folme.afterFrictionValue(1 - progress, 1.0f);
                // Doubling the eased value makes scale reach its end value at half the eased
                // range.
                float scale = Folme.valueFromPer(2 * easedProgress, 1.0f, 0.8f);
                
                // 计算透明度（反向）
                float alpha = 1 - 8 * easedProgress;
                // Alpha is 1 − 8 × eased, clamped. Eased 0.0625 gives 0.5, and alpha reaches 0 at
                // eased 0.125.
                if (alpha < 0.0f) {
                    alpha = 0.0f;
                }
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                
                // 计算模糊半径
                int blurRadius = (int) (DelayConfig.delayMs * alpha);
                
                // 记录详细日志
                Log.d("OS3AnimationStrategy", "followTouchExitAnimation:" + easedProgress +
                        " scale:" + scale + " alpha:" + alpha + " targetBlur:" + blurRadius);
                
                // 获取搜索容器并应用动画
                SearchContainerView searchContainer = strategy.searchContainer;
                if (searchContainer != null) {
                    // 获取返回值控制对象并应用动画
                    FolmeStyle folmeStyle = Folme.use(searchContainer).state();
                    
                    // 创建动画配置
                    AnimConfig animConfig = new AnimConfig()
                            .addListeners(strategy.blurHelper)
                            .setSpecial(ViewProperty.ALPHA, OS3AnimationStrategy.sinOutEase, new float[0]);
                    
                    // 应用动画属性
                    folmeStyle.to(
                            ViewProperty.SCALE_X, scale,
                            ViewProperty.SCALE_Y, scale,
                            ViewProperty.ALPHA, alpha,
                            animConfig
                    );
                }
                
                // 应用模糊半径和输入法隐藏
                Folme.use(strategy).setTo("blurRadius", Integer.valueOf(blurRadius));
                // Exit jumps the blur straight to a value tied to alpha with setTo, while enter
                // animates it with a spring. The soft keyboard is hidden on every exit step.
                strategy.showHideSoftInput(false);
            }
        }
    }
    
    /**
     * Settles the window once scrolling stops. It finishes the close or open bookkeeping, tells
     * the launcher the final progress, and releases the matching touch animation.
     */
    public void onScrollEnd() {
        // Only exact equality with HIDDEN or SHOWN triggers close or open handling. Any
        // intermediate value just keeps the content visible.
        float currentProgress = this.progress;
        SearchOverlayWindow window = this.window;
        
        // 处理窗口关闭状态
        if (Float.compare(currentProgress, OverlayState.HIDDEN.getProgress()) == 0) {
            // 隐藏内容布局
            this.contentLayout.setVisibility(View.INVISIBLE);
            
            // 执行搜索窗口的关闭逻辑
            Log.d("LauncherOverlay.SlidingWindow", "onClosed");
            // Closing notifies the window and resets its state before the open flags are cleared.
            // The shift animator and the blur radius then return to their rest values.
            window.onWindowClosed();
            window.resetState();
            window.opened = false;
            window.openPending = false;
            window.openWithAnimation = false;
            window.shiftAnimator.reset();
            // The blur is set straight to 0, so a reopened window starts unblurred.
            Folme.useValue(window).setTo("blurRadius", Integer.valueOf(0));
        } 
        // 处理窗口打开状态
        else if (Float.compare(this.progress, OverlayState.SHOWN.getProgress()) == 0) {
            // 显示内容布局
            this.contentLayout.setVisibility(View.VISIBLE);
            
            // 执行搜索窗口的打开逻辑
            Log.d("LauncherOverlay.SlidingWindow", "onOpened");
            // opened is set before the intent and resume dispatch, so that code sees the window as
            // opened.
            window.opened = true;
            // A pending intent is delivered on open: first to the lifecycle delegate with a null
            // intent, then to the window itself.
            if (!window.intentHandled) {
                Log.d("LifecycleOverlayWindow", "Window --> onNewIntent");
                LifecycleDelegate delegate = window.lifecycleDelegate;
                if (delegate != null) {
                    delegate.onNewIntent(null);
                }
                window.handleNewIntent();
            }
            // openWithAnimation is passed once and then cleared, so it affects a single open.
            window.shiftAnimator.onOpened(window.openWithAnimation);
            window.openWithAnimation = false;
            LifecycleDelegate delegate = window.lifecycleDelegate;
            // Resume is dispatched only when a delegate exists and the static resumed check
            // passes.
            if (delegate != null && LifecycleDelegate.isResumed()) {
                delegate.dispatchResume();
            }
        } else {
            // 默认显示内容布局
            this.contentLayout.setVisibility(View.VISIBLE);
        }
        
        // 获取当前进度值用于后续操作
        float finalProgress = this.progress;
        
        // 向附加的Launcher回调传递滚动结束事件
        LauncherOverlayCallback callback = window.attachCallback;
        // Unlike onScroll, there is no NaN check here. The final progress is sent with transaction
        // code 4, again one-way.
        if (callback != null) {
            try {
                // 调用回调方法传递最终进度值
                IBinder remote = callback.asBinder();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
                    parcel.writeFloat(finalProgress);
                    if (!remote.transact(4, parcel, null, 1)) {
                        // 远程未处理该事务
                        int defaultCode = LauncherOverlayCallbackStub.defaultCode;
                    }
                } finally {
                    parcel.recycle();
                }
            } catch (RemoteException e) {
                // 记录远程异常
                e.printStackTrace();
            }
        }
        
        // 记录滚动结束日志
        Log.d("GlobalSearchOverlayWindow", "onScrollEnd：" + finalProgress);
        
        // 更新悬浮窗口管理器的状态码
        OverlayManager.getInstance().stateCode = 3;
        
        // 确定最终的滑动方向
        int swipeDirection = 0;
        // The direction is recomputed the same way as in onScroll, from the state current at
        // scroll end.
        SearchOverlayContainer container = window.rootLayout;
        
        // 检查容器和触摸处理器
        if (container != null) {
            LinkedList handlers = container.handlers;
            if (handlers != null && handlers.size() > 0) {
                // 获取第一个触摸处理器
                TouchHandler touchHandler = (TouchHandler) handlers.get(0);
                
                // 获取当前状态
                OverlayState currentState = (OverlayState) touchHandler.window.overlayStateMachine.scheduler;
                
                // 检查进入方向
                if (touchHandler.nextStateFor(currentState, true) != currentState) {
                    swipeDirection = 1;
                }
                
                // 检查退出方向
                if (touchHandler.nextStateFor(currentState, false) != currentState) {
                    swipeDirection |= 2;
                }
            }
        }
        
        // 根据滑动方向释放相应的动画
        if (swipeDirection == 1) {
            // Only a pure enter direction (1) releases the enter animation.
            CallbackBridge shiftAnimator = window.shiftAnimator;
            // 检查进入动画
            if (shiftAnimator != null) {
                // 释放进入动画
                shiftAnimator.releaseTouchEnter();
            }
        } else {
            // Directions 0, 2 and 3 all release the exit animation.
            CallbackBridge shiftAnimator = window.shiftAnimator;
            // 检查并释放退出动画
            if (shiftAnimator != null) {
                // 释放退出动画
                shiftAnimator.releaseTouchExit();
            }
        }
    }
    
    /**
     * Must be called before shiftRange is read. Nothing here refreshes it on rotation or a display
     * change.
     */
    public void calculateShiftRange() {
        // 计算并存储偏移范围
        this.shiftRange = this.computeShiftRange();
        
        // 记录最终的偏移范围值
        Log.d("LauncherOverlay.Controller", "calculateShiftRange:" + this.shiftRange);
    }
}
