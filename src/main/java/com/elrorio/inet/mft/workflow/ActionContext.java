/*
 * Describes one action to run as its class plus a map from parameter names to string values.
 * Building it from an action instance registers one key, with a null value, for each public
 * one-argument setter that MethodFinder reports. The setter name minus its first three characters
 * becomes the key, so the map lists what can be configured before any value is set. The copy
 * constructor takes the class and a map from CollectionTools.copy, and Trigger relies on it when
 * it copies its contexts.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodParameterCountEqual;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

public class ActionContext {

    /**
     * The length of the "set" prefix that is cut from setter names. For example, setTimeout
     * becomes the key "Timeout", and its capital letter is kept.
     */
    private static final int SET_PREFIX_LENGTH = 3;

    private Class actionClass;
    private Map<String, String> parametersMap;

    public ActionContext() {
        // With no class, toString throws a NullPointerException until setActionClass is called.
        this.actionClass = null;
        this.parametersMap = CollectionTools.newMap();
    }

    public ActionContext(AbstractAction action) {
        this.actionClass = action.getClass();
        this.parametersMap = CollectionTools.newMap();
        createParametersKeys(action);
    }

    public ActionContext(ActionContext taskContext) {
        this.actionClass = taskContext.actionClass;
        this.parametersMap = CollectionTools.copy(taskContext.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map<String, String> getParametersMap() {
        return parametersMap;
    }

    public void setParametersMap(Map<String, String> parametersMap) {
        // The caller's map is stored as given, and later setParameter calls write into it. A null
        // argument is not rejected here.
        this.parametersMap = parametersMap;
    }

    public void setParameter(String key, String value) {
        parametersMap.put(key, value);
    }

    public String getParameter(String key) {
        return parametersMap.get(key);
    }

    public String[] getParameters() {
        // Keys whose values are still null are included, so the array lists every known parameter,
        // not only the ones that have been set.
        final Collection<String> keys = parametersMap.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    public String toString() {
        return actionClass.getName();
    }

    private void createParametersKeys(AbstractAction action) {
        // Only public setters with exactly one parameter pass the filter, and each match is handed
        // to ParameterKeyProcedure.
        Algorithms.forEach(ArrayIterator.iterator(MethodFinder.findSetters(action.getClass(),
                new IsPublicMethod().and(new MethodParameterCountEqual(1)))),
                new ParameterKeyProcedure(this));
    }

    /**
    * Registers a parameter key for each setter, named after the setter without its prefix.
    *
    * @see #createParametersKeys
    *
    */
   private static class ParameterKeyProcedure extends UnaryProcedure<Method> {

       final ActionContext context;

       private ParameterKeyProcedure(ActionContext context) {
           this.context = context;
       }

       @Override
       public void evaluate(Method item) {
           final String methodName = item.getName();
           final String propertyName = methodName.substring(SET_PREFIX_LENGTH);
           // The value is null because only the key is wanted here. An existing key of the same
           // name would have its value reset.
           context.parametersMap.put(propertyName, null);
       }
   }
}
