/*
 * Holds a service UUID string constant; the annotation is kept only in source.
 */
package com.renvonia.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UuidType {
    String HC05 = "00001101-0000-1000-8000-00805F9B34FB";
}
