/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a view manager's setter of the prop that JavaScript names. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    /**
     * Holds no default values, unlike React Native's ReactProp, whose defaultBoolean and
     * defaultInt set what a null prop gives.
     */
    String name();
}
