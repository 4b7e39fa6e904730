/*
 * Every accessor, mutator and invoke call is forwarded to the wrapped Spring RemoteInvocation, so
 * the fields inherited from the superclass stay unused. This object adds only a UUID created per
 * instance, which toString appends.
 */
package com.torlelin.cloudagent.api.wsinvoker;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.UUID;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * This extension of remote invocation delegates to another invocation and carries a unique ID.
 */
public class RemoteInvocationWithUUID extends RemoteInvocation {
    private RemoteInvocation delegate;
    /**
     * Assigned at construction, including through the no-argument constructor. Because
     * RemoteInvocation is Serializable, the value travels with the object rather than being
     * regenerated on deserialization.
     */
    private UUID uuid = UUID.randomUUID();

    public UUID getUuid() {
        return uuid;
    }

    public RemoteInvocationWithUUID(RemoteInvocation delegate) {
        this.delegate = delegate;
    }

    /**
     * Leaves delegate null. Every overridden method dereferences delegate, so they all need a
     * wrapper built with the other constructor.
     */
    RemoteInvocationWithUUID() {
    }

    @Override
    public void setMethodName(String methodName) {
        delegate.setMethodName(methodName);
    }

    @Override
    public String getMethodName() {
        return delegate.getMethodName();
    }

    @Override
    public void setParameterTypes(Class<?>[] pTypes) {
        delegate.setParameterTypes(pTypes);
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return delegate.getParameterTypes();
    }

    @Override
    public void setArguments(Object[] args) {
        delegate.setArguments(args);
    }

    @Override
    public Object[] getArguments() {
        return delegate.getArguments();
    }

    @Override
    public void addAttribute(String key, Serializable value) throws IllegalStateException {
        delegate.addAttribute(key, value);
    }

    @Override
    public Serializable getAttribute(String key) {
        return delegate.getAttribute(key);
    }

    @Override
    public void setAttributes(Map<String, Serializable> attributes) {
        delegate.setAttributes(attributes);
    }

    @Override
    public Map<String, Serializable> getAttributes() {
        return delegate.getAttributes();
    }

    /**
     * The delegate runs the call using its own method name, parameter types and arguments, which
     * are the same ones set through this wrapper.
     */
    @Override
    public Object invoke(Object targetObject)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        return delegate.invoke(targetObject);
    }

    @Override
    public String toString() {
        return delegate.toString() + ", uuid:" + uuid;
    }
}
