package c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for a runtime-permission library's marker on a class whose methods need permissions (its
 * served builds need AndroidX). Nothing reads it: PermissionHelper and StoragePermissions dispatch by hand.
 */
@Target(ElementType.TYPE)
public @interface j {
}
