package com.syritix.apk.data;

/**
 * One permission row of the detail screen: the permission's name and whether it is allowed.
 */
public class PermissionItem {

    private String name;
    /**
     * Kept as the text the row shows for the state.
     */
    private String value;

    public PermissionItem(String name, String value) {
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
