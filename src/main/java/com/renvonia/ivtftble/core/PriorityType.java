/*
 * Integer priority levels, with HIGH the smallest and LOW the largest. SOURCE retention keeps the
 * annotation out of bytecode.
 */
package com.renvonia.ivtftble.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PriorityType {
    int NONE = -1;
    int HIGH = 0;
    int NORMAL = 1;
    int LOW = 2;
}
