/*
 * Holds a library's name, version and license URL as plain public strings.
 */
package com.branerix.ln.callrequests.datamodels;

public class Dependency {
    public String libName;
    public String libVersion;
    public String libLicenseUrl;
}
