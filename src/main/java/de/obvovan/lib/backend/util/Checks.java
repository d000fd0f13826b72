/*
 * Offers one static method whose body ignores both of its arguments.
 */
package de.obvovan.lib.backend.util;

public final class Checks {

    public static void ignore(Object parameter, boolean throwException){
    }
}
