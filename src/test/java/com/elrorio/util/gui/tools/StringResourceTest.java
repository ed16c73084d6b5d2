package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

public class StringResourceTest {

    @Test
    public void resolvesTheCodeThroughTheContextAndFormatsIt() {
        CommonEventContext context = new CommonEventContext();
        context.bind(GetStringRequest.class, new GetStringRequest.Handler() {
            public void handle(GetStringRequest request) {
                if ("step".equals(request.getCode())) {
                    request.setValue("Step {0} of {1}");
                }
            }
        });
        assertEquals("Step 2 of 3", new StringResource(context, "step").toString(new Object[]{2, 3}));
        assertEquals("Step 1 of 4", new StringResource(context, "step", new Object[]{1, 4}).toString());
    }

    @Test
    public void anUnknownCodeStandsForItself() {
        CommonEventContext context = new CommonEventContext();
        assertEquals("missing", new StringResource(context, "missing").toString());
    }
}
