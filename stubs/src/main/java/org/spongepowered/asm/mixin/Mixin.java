// Stand-in for Mixin's Mixin (not the real library): marks a mixin class and names its target classes.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    /**
     * Required here, whereas Mixin gives value an empty default so that targets can be named by
     * string instead.
     */
    Class<?>[] value();

    int priority() default 1000;
}
