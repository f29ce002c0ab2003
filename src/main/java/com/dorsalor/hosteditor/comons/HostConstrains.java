/*
 * Short keys under which each host entry map stores its icon, domain, IP address and enabled flag.
 */
package com.dorsalor.hosteditor.comons;

public class HostConstrains {
    public static final String HOST_IMG = "i";
    public static final String HOST_DOMAIN = "d";
    public static final String HOST_IP = "ip";
    public static final String HOST_ENABLE = "e";
}
