/*
 * Checks dotted-quad to number conversion and back, including the all-ones maximum.
 */
package com.mirerel.freesoftware.samjr.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IpConversionsTest {

    @Test
    public void dottedQuadToNumberAndBack() {
        // 192·2^24 + 0·2^16 + 2·2^8 + 200 = 3221225472 + 512 + 200 = 3221226184.
        assertEquals(3221226184L, IpConversions.ip4ToInteger("192.0.2.200"));
        assertEquals(4294967295L, IpConversions.ip4ToInteger("255.255.255.255"));
        assertEquals("192.0.2.200", IpConversions.longToIp4(3221226184L));
        // Bits above the low 32 are masked off.
        assertEquals("192.0.2.200", IpConversions.longToIp4(3221226184L + (1L << 32)));
    }
}
