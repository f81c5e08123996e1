/*
 * Thin wrapper over jOOR that keeps its own type in the chain, each step wrapping jOOR's result in
 * a new Reflect.
 */
package com.belmeno.mgpa.toolkit.util;

/**
 * Fluent reflection, done by jOOR: onClass, then field or call, then get. call matches the method
 * by the runtime types of its arguments. Failures throw jOOR's unchecked ReflectException.
 */
public class Reflect {
    private final org.joor.Reflect reflect;

    private Reflect(org.joor.Reflect reflect) {
        this.reflect = reflect;
    }

    public static Reflect onClass(String name) {
        return new Reflect(org.joor.Reflect.onClass(name));
    }

    public Reflect field(String name) {
        return new Reflect(reflect.field(name));
    }

    public Reflect call(String name, Object... args) {
        return new Reflect(reflect.call(name, args));
    }

    /**
     * Unchecked: the cast to T happens at the caller's assignment, so a wrong T fails there with
     * ClassCastException.
     */
    public <T> T get() {
        return reflect.get();
    }
}
