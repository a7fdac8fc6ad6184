/*
 * Shows a verification code from a MatchResult as a non-focusable overlay window pinned to the top
 * of the screen, with the code, a platform name and an image whose file path is queried in the
 * background. Once the window is added, it goes away through an 8-second timer, an upward swipe of
 * more than half its height, or a tap on the copy control that puts the code on the clipboard. The
 * swipe and copy paths cancel the timer before dismissing. Animated dismissal slides the inner
 * view up and only then removes the window. A popup stat is reported with "0" on show, "2" on copy
 * and "3" on swipe.
 */
package com.tencent.qqpimsecure.plugin.norlezo.fg.view;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import meri.util.AccessHelper;

import norlezo.NorleZoPlugin;
import norlezo.SyncQueryHelper;

import tcs.BackgroundTask;
import tcs.DensityUtil;
import tcs.ImageLoader;
import tcs.MainHandler;
import tcs.TaskScheduler;
import tcs.DeviceInfo;

import uilib.components.QTextView;
import uilib.components.ToastUtil;

public class VerifyCodePopup {

    private Context mContext;
    private MatchResult matchResult;
    private Handler mHandler;
    private ImageLoader imageLoader;
    /**
     * Side length in pixels of the square image, converted from 40 dp once at construction.
     */
    private int imageSizePx;

    public VerifyCodePopup(Context context, MatchResult result) {
        mContext = context;
        matchResult = result;
        // Bound to the main looper so the background image query can hand its result back to the
        // UI thread.
        mHandler = new MainHandler(Looper.getMainLooper());
        imageLoader = ImageLoader.with(mContext);
        imageSizePx = DensityUtil.dipToPx(mContext, 40.0F);
    }

    public void show() {
        // If inflation yields null, nothing is added to the window manager and no stat is
        // reported.
        final View contentView = NorleZoPlugin.getInstance().inflate(mContext, R.layout.s, null);
        if (contentView == null) {
            return;
        }

        // popupView is the child that slides during dismissal, while contentView is the view added
        // to and removed from the window manager.
        final View popupView = NorleZoPlugin.getInstance().findView(contentView, R.id.c2);
        ((QTextView) NorleZoPlugin.getInstance().findView(contentView, R.id.c3)).setText(
                "验证码：" + matchResult.values.get("verifyCode"));
        ((QTextView) NorleZoPlugin.getInstance().findView(contentView, R.id.c4)).setText(
                matchResult.values.get("platformName"));
        // The image is filled in asynchronously, so it may appear after the window is already on
        // screen.
        loadQrImage((ImageView) NorleZoPlugin.getInstance().findView(contentView, R.id.au));

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(mContext),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;

        // The fullscreen and layout-in-screen flags are added only when the overlay permission led
        // to TYPE_SYSTEM_ERROR. The TYPE_TOAST fallback keeps just FLAG_NOT_FOCUSABLE.
        if (lp.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Every later removeView call targets this same contentView, which must still be attached
        // when it runs.
        windowManager.addView(contentView, lp);

        final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                // A view that is not visible is removed at once without the slide, and on this
                // path the image loader is not shut down.
                if (contentView.getVisibility() != View.VISIBLE) {
                    windowManager.removeView(contentView);
                } else {
                    dismissWithAnimation(contentView, popupView, windowManager);
                }
            }
        };
        // The swipe and copy handlers remove this callback first, so the timer cannot remove the
        // window a second time after they dismiss it.
        contentView.postDelayed(dismissTask, 8000);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            int slop = DensityUtil.dipToPx(mContext, 20.0F);
            float downY;
            boolean moved;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moving the finger up gives a negative delta. With a height of 300 px the
                        // bound is -150, so a delta of -151 sets moved and -150 does not.
                        int delta = (int) (event.getY() - downY);
                        if (delta < -contentView.getHeight() / 2 && !moved) {
                            moved = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only a swipe that crossed the bound dismisses the popup. A plain tap
                        // leaves moved false, so onTouch returns false and the event is not
                        // consumed.
                        if (moved) {
                            contentView.removeCallbacks(dismissTask);
                            dismissWithAnimation(contentView, popupView, windowManager);
                            ArrayList<QDialogPopupView.PopupStat> stats = new ArrayList<>();
                            stats.add(new QDialogPopupView.PopupStat(matchResult.getStyleIntValue(), "3"));
                            QDialogPopupView.reportPopupStats(stats);
                        }
                }

                // 已经响应上划关闭时返回true消费事件，否则不消费，传递事件
                return moved;
            }
        });
        NorleZoPlugin.getInstance().findView(contentView, R.id.c5).setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The code is copied only when the clipboard service exists and the API level is
                // at least Honeycomb. The popup is dismissed and the stat reported either way.
                if (clipboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    clipboard.setText(matchResult.values.get("verifyCode"));
                    ToastUtil.show(mContext, "验证码复制成功");
                }
                contentView.removeCallbacks(dismissTask);
                dismissWithAnimation(contentView, popupView, windowManager);
                ArrayList<QDialogPopupView.PopupStat> stats = new ArrayList<>();
                stats.add(new QDialogPopupView.PopupStat(matchResult.getStyleIntValue(), "2"));
                QDialogPopupView.reportPopupStats(stats);
            }
        });

        // Reported after the window has been added and both listeners are set.
        ArrayList<QDialogPopupView.PopupStat> stats = new ArrayList<>();
        stats.add(new QDialogPopupView.PopupStat(matchResult.getStyleIntValue(), "0"));
        QDialogPopupView.reportPopupStats(stats);
    }

    private void dismissWithAnimation(final View contentView, final View popupView, final WindowManager windowManager) {
        if (contentView == null || windowManager == null) {
            return;
        }

        // A disabled view no longer has its touch listener called, so a swipe during the slide
        // cannot start a second dismissal.
        contentView.setEnabled(false);
        // Moves from 0 to minus the current height in absolute pixels. For example, a 300 px view
        // ends at y = -300, fully above its top edge.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -contentView.getHeight());
        translate.setDuration(500);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The image loader is shut down only on the animated path, just before the window
                // is removed.
                imageLoader.shutdown();
                windowManager.removeView(contentView);
            }
        });
        translate.setInterpolator(new DecelerateInterpolator());
        popupView.startAnimation(translate);
    }

    private int getWindowType(Context context) {
        // A status of 0 triggers initialization before the overlay check.
        if (AccessHelper.getStatus() == 0) {
            AccessHelper.initialize();
        }

        // With overlay permission the window uses TYPE_SYSTEM_ERROR; otherwise it falls back to
        // TYPE_TOAST.
        return canDrawOverlays(context) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                : WindowManager.LayoutParams.TYPE_TOAST;
    }

    private boolean canDrawOverlays(final Context context) {
        boolean canDraw = false;
        // Below Android M the method returns true without any check. From M on,
        // Settings.canDrawOverlays is called by reflection.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M) {
            try {
                Method canDrawOverlays = Class.forName("android.provider.Settings").getMethod("canDrawOverlays",
                        new Class[]{Context.class});
                // The receiver is null because canDrawOverlays is static. A result that is not a
                // Boolean leaves canDraw false.
                Object obj = canDrawOverlays.invoke(null, context);
                if (obj instanceof Boolean) {
                    canDraw = (Boolean) obj;
                }
            } catch (ClassNotFoundException e) {
                // Every failure in the reflective call is only logged, and the method returns
                // false, which selects TYPE_TOAST.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            canDraw = true;
        }
        return canDraw;
    }

    private void loadQrImage(final ImageView imageView) {
        if (imageView != null) {
            // Drops any pending request already bound to this ImageView before a new load can be
            // issued.
            imageLoader.cancelRequest(imageView);
            NorleZoPlugin.getInstance().getDrawable(R.drawable.a3);
            ((TaskScheduler) PiNorleZo.getInstance().getPluginContext().getService(7)).addTask(
                    new BackgroundTask() {
                        @Override
                        public void run() {
                            // The blocking query runs on the scheduled background task. A null or
                            // empty path skips loading, so the view keeps whatever the layout gave
                            // it.
                            final String qrPath = SyncQueryHelper.querySync(matchResult.content);
                            if (!TextUtils.isEmpty(qrPath)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the main handler because loading into an
                                        // ImageView must start on the UI thread. The file is
                                        // resized to imageSizePx on both sides.
                                        imageLoader.load(Uri.fromFile(new File(qrPath)))
                                                .resize(imageSizePx, imageSizePx)
                                                .into(imageView);
                                    }
                                });
                            }
                        }
                    }, 2);
        }
    }
}
