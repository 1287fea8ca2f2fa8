/*
 * Holds one mode's name with the value a request switched it to; ModeSwitcherFilter builds these
 * for its change events.
 */
package org.caltavel.web.base.filters.modeswitcher;

/**
 * A mode's name and its value.
 */
public class Mode {
    private final String name;
    private final String value;

    public Mode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
