// Stand-in for the tracing library's marker annotation (the real library is not available here).
package com.quatatec.trace.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose run is traced. Sleuth already traces the service here, so this marker
 * has no further effect.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TraceWeaving {
}
