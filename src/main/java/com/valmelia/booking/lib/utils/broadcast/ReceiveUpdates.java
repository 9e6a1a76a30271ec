/*
 * A runtime-retained type annotation that lists update actions. Because it is @Inherited, a
 * subclass of an annotated class reports the same list when read by reflection.
 */
package com.valmelia.booking.lib.utils.broadcast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The update broadcasts (local actions) a fragment receives through onReceiveUpdate while it
 * exists.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReceiveUpdates {
    String[] value();
}
