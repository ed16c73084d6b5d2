package com.elrorio.inet;

/**
 * A command of one string parameter (a path, a text); named by its class. The subclasses give the accessor of the
 * parameter under its own name and the handler method that takes them.
 */
public abstract class StringParameterRequest extends BaseRequest {

    private final String parameter;

    protected StringParameterRequest(ServiceContext context, String parameter) {
        super(context);
        this.parameter = parameter;
    }

    protected String getParameter() {
        return parameter;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(parameter);
    }
}
