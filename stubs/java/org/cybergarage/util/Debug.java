package org.cybergarage.util;

/**
 * Stand-in for CyberLink for Java's debug switch ({@code org.cybergarage.util.Debug}, not served by
 * Maven Central). Written from the callers: the DLNA screen turns it off; the stand-in control point
 * logs what it finds only while it is on.
 */
public class Debug {
    public static boolean enabled = true;
}
