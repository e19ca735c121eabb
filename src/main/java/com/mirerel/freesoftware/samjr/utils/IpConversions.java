package com.mirerel.freesoftware.samjr.utils;

/**
 * Static helpers converting between dotted-decimal IPv4 strings and their 32-bit value held in a
 * long.
 */
public class IpConversions {

	/**
	 * Static method to convert an IP dotted-decimal address into an interger.
	 * 
	 * @param ip4Address
	 *            A String containing the IP address in dotted-decimal form (x.x.x.x).
	 * @return A long containing the integer representation of the IP address.
	 */
	public static long ip4ToInteger(String ip4Address) {
		long[] octet = addressToOctet(ip4Address);
		return (octet[0] << 24) + (octet[1] << 16) + (octet[2] << 8) + octet[3];
	}

	/**
	 * Static method to convert an octet (x.x.x.x) to an array integers
	 * 
	 * @param ip4Address
	 *            A String containing the IP address in dotted-decimal form (x.x.x.x)
	 * @return A long[] containing the integer representation of each octet.
	 */
	public static long[] addressToOctet(String ip4Address) {
		// The dot is escaped because split takes a regex; non-numeric parts throw
		// NumberFormatException.
		String[] octet = ip4Address.split("\\.");
		long[] l = new long[octet.length];
		for (int i = 0; i < octet.length; i++) {
			l[i] = Long.parseLong(octet[i]);
		}
		return l;
	}

	/**
	 * Meant to determine the lowest usable address for a given IP address and subnet mask;
	 * currently has no effect.
	 * 
	 * @param ipAddress
	 *            The IP address (therally, any address in the given subnet) in dotted-decimal form (x.x.x.x)
	 * @param subnet
	 *            The CIDR subnet mask
	 */
	public static void getLowestIpAddress(String ipAddress, int subnet) {
	}

	/**
	 * Converts an integer form of a dotted-decimal IP address to a String.
	 * 
	 * @param ipAddress
	 *            The integer value of an IP address in dotted-decimal form
	 * @return A String containing the dotted-decimal representation (x.x.x.x) of the IP address
	 */
	public static String longToIp4(long ipAddress) {
		// Each byte is masked with 0xFF, so bits above the low 32 are ignored.
		StringBuffer s = new StringBuffer(Long.toString((ipAddress >> 24) & 0xFF));
		s.append('.');
		s.append(Long.toString((ipAddress >> 16) & 0xFF));
		s.append('.');
		s.append(Long.toString((ipAddress >> 8) & 0xFF));
		s.append('.');
		s.append(Long.toString(ipAddress & 0xFF));
		return s.toString();
	}
}
