/*
 * A runtime-retained type annotation listing the intent extra names an activity takes, readable by
 * reflection on the activity class.
 */
package com.valmelia.booking.lib.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the extras an activity takes in its intents.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityExtras {
    String[] value();
}
