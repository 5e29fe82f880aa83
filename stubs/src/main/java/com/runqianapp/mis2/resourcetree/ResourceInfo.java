/* Stand-in for the host platform's resource: a row of table t_res. */
package com.runqianapp.mis2.resourcetree;

public class ResourceInfo {
    private final String resServerPath;

    public ResourceInfo(String resServerPath) {
        this.resServerPath = resServerPath;
    }

    /** The report file of the resource, relative to the app root. */
    public String getResServerPath() {
        return resServerPath;
    }
}
