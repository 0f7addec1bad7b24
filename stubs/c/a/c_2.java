package c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for a runtime-permission library's marker on a method that needs the permissions it names
 * (its served builds need AndroidX). Nothing reads it.
 */
@Target(ElementType.METHOD)
public @interface c_2 {
    String[] a();
}
