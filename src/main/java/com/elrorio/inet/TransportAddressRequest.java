package com.elrorio.inet;

import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.event.EventHandler;

public final class TransportAddressRequest extends BaseRequest {

    private final TransportAddress address;

    public TransportAddressRequest(ServiceContext context, TransportAddress address) {
        super(context);
        this.address = address;
    }

    public TransportAddress getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(address);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler) handler).handleResponse(this);
    }
}
