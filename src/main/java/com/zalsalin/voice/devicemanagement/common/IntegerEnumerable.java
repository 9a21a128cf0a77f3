package com.zalsalin.voice.devicemanagement.common;

/**
 * An enum constant standing for an integer value of the OS.
 */
public interface IntegerEnumerable {
    /**
     * @return the OS value of this constant.
     */
    int getId();

    /**
     * Find the constant of an enum with a given OS value.
     * @param id The OS value.
     * @param enumClass The enum to search.
     * @param defaultValue Returned when no constant has that value.
     * @return the first constant whose id is {@code id}, or {@code defaultValue}.
     */
    static <T extends Enum<T> & IntegerEnumerable> T findById(int id, Class<T> enumClass, T defaultValue) {
        for (T value : enumClass.getEnumConstants()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return defaultValue;
    }
}
