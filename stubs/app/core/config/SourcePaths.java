// Stand-in for the host app's paths (the host is not part of this project): the host sets
// sourceDir to the folder that its channel lists are read from.
package app.core.config;

public class SourcePaths {
    public static String sourceDir;
}
