/*
 * Read-only record of one library's name, license and URL; with no setters, its private fields can
 * only be filled reflectively.
 */
package com.solbedor.Scenes.Settings.LibrariesInfo;

/**
 * One entry of raw/libraries, filled by Gson.
 */
public class LibraryModel {
    private String name;
    private String license;
    private String url;

    public String getName() {
        return name;
    }

    public String getLicense() {
        return license;
    }

    public String getUrl() {
        return url;
    }
}
