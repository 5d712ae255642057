// Stand-in for the shared library's tenant-isolation marker (the real library is not available here).
package com.quatatec.utils.tenant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a mapper whose tables are isolated per tenant. Here it is only a marker: this
 * stand-in adds no SQL filter, the mappers' own conditions apply.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface QuarantineAnnotation {
}
