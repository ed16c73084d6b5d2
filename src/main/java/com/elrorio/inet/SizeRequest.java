package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SizeRequest extends BaseRequest {

    private final long size;

    public SizeRequest(ServiceContext context, long size) {
        super(context);
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(size);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusHandler) handler).handle13(this);
    }
}
