/*
 * Integer round-up helper; for example, ceil(2.1) returns 3.
 */
package org.caltavel.web.base.utils;

public abstract class MathUtils {

    public static int ceil(double value){
        return (int)Math.ceil(value);
    }
}
