package com.calretor.videoeditor.util;

import android.os.Handler;

/**
 * Where exports running in the background report to: the export screen sets its handler, and
 * the export side sends its progress and end messages to {@link #getHandler()}.
 */
public class ExportEventBus {

    private static final ExportEventBus instance = new ExportEventBus();

    private volatile Handler handler;

    public static ExportEventBus getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }
}
