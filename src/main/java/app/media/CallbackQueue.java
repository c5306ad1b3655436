/*
 * Buffers calls to a, b and c until a delegate is set, then replays them to that delegate in their
 * original order. Errors and the end signal are wrapped in marker objects so that all three kinds
 * of call can share one ordered list. Each incoming call adds to the list and then tries to flush
 * it. After c, the queue accepts nothing more.
 */
package app.media;

import java.util.ArrayList;

/**
 * 事件「缓冲+补发」队列，用来在回调还没 set 时先缓存事件，
 * set 后按照原始顺序补发。
 */
public final class CallbackQueue implements ni.e_2.b_2 {
    /**
     * Holds plain events, ErrorEvent and CompleteSignal objects in the order they arrived. The
     * list is emptied only by a flush that has a delegate.
     */
    public ArrayList<Object> pending = new ArrayList<>();
    public boolean closed = false;
    public ni.e_2.b_2 delegate;

    public static class CompleteSignal {}   // 结束信号
    public static class ErrorEvent {
        public String code;
        public String message;
        public Object details;
        public ErrorEvent(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    @Override
    public void a(Object event) {
        enqueue(event);
        flush();
    }

    @Override
    public void b(String code, String message, Object details) {
        enqueue(new ErrorEvent(code, message, details));
        flush();
    }

    @Override
    public void c() {
        enqueue(new CompleteSignal());
        flush();
        // closed is set only after the flush. If there is no delegate yet, the CompleteSignal
        // stays pending and is still sent when setDelegate is called later.
        closed = true;
    }

    /** 把事件放进 pending；若已 closed 则忽略（后续事件直接丢弃） */
    public final void enqueue(Object e) {
        if (closed) return;
        pending.add(e);
    }

    /** 把所有积压事件按顺序补发到 delegate；未 set 时什么也不做 */
    public final void flush() {
        if (delegate == null) return;
        // Example: a(x), then b("E", "m", null), then setDelegate(d) sends d.a(x) and then
        // d.b("E", "m", null).
        for (Object e : pending) {
            if (e instanceof CompleteSignal) {
                delegate.c();
            } else if (e instanceof ErrorEvent) {
                ErrorEvent error = (ErrorEvent) e;
                delegate.b(error.code, error.message, error.details);
            } else {
                delegate.a(e);
            }
        }
        pending.clear();
    }

    /** set 后立即补发先前事件 */
    public void setDelegate(ni.e_2.b_2 delegate) {
        this.delegate = delegate;
        flush();
    }
}
