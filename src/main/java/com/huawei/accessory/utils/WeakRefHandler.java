package com.huawei.accessory.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;

/**
 * 弱引用处理程序
 */
public abstract class WeakRefHandler<T> extends Handler {

    /**
     * The target is held weakly, so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    private WeakReference<T> reference;


    /**
     * 构造器
     *
     * @param t t
     * @param looper looper
     */
    public WeakRefHandler(T t, Looper looper) {
        super(looper);
        reference = new WeakReference<>(t);
        scheduleIdleTick(looper);
        checkStaticContext();
    }


    /**
     * checkStaticContext
     */
    private void checkStaticContext() {

        Class<?> clazz = this.getClass();
        // Non-static inner and anonymous subclasses, whose names contain '$', are rejected because
        // they hold a strong reference to their enclosing instance. Subclasses must be top-level
        // or static nested.
        if (!Modifier.isStatic(clazz.getModifiers()) && clazz.getName().indexOf('$') > 0) {
            throw new IllegalStateException("handler not static");
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // onMessage runs only while the target is still reachable.
        if (reference != null && reference.get() != null) {
            onMessage(reference.get(), msg);
        }
    }


    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }


    /**
     * 当一个消息需要被异步处理，调用此方法。
     *
     * @param context context
     * @param msg msg
     */
    public abstract void onMessage(T context, Message msg);


    /**
     *  空闲处理器
     *
     * @param looper looper
     */
    private static void scheduleIdleTick(Looper looper) {
        // On the looper's own thread, registers an idle handler that runs once (returns
        // false). When the queue next goes idle it sends an empty message after 1000 ms. Every
        // constructed handler adds one more.
        Handler handler = new Handler(looper);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        handler.sendMessageDelayed(handler.obtainMessage(), 1000);
                        return false;
                    }
                });
            }
        });
    }
}
