/*
 * Queries a WHOIS server over a plain TCP socket and returns the non-comment, non-blank reply
 * lines, while also storing each line as a key/value pair in a table kept on the instance.
 * lookupResponsibleHost chains two queries: one for an IP, then one for the network ID found in
 * that reply.
 */
package com.mirerel.freesoftware.samjr.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class WhoisClient {

	int serverPort = 43;
	String serverHost = "whois.arin.net";
	Hashtable whoisResults = new Hashtable();

	public String doLookup(String query) throws IOException, UnknownHostException, ConnectException {

		// Clearing here means the table holds only the latest query's fields, so after
		// lookupResponsibleHost it holds only the second reply.
		whoisResults.clear();
		String line = null;
		StringBuffer response = new StringBuffer();

		BufferedReader reader;
		PrintStream outputStream;
		Socket socket = new Socket(serverHost, serverPort);
		try {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			outputStream = new PrintStream(socket.getOutputStream());

			outputStream.print(query + "\r\n");

			while ((line = reader.readLine()) != null) {
				// Ignore comments and blank lines
				if (!line.startsWith("#") && line.length() != 0) {
					// Limit 2 keeps later colons in the value, so "Comment: a:b" stores key
					// "Comment" with value "a:b"; repeated keys overwrite earlier ones.
					String[] s = line.split(":", 2);
					if (s.length == 2) {
						whoisResults.put(s[0].trim(), s[1].trim());
					} else if (s.length == 1) {
						whoisResults.put(s[0].trim(), "");
					}
					response.append(line);
					response.append("\r\n");
				}
			}

			reader.close();
		} finally {
			socket.close();
		}
		return response.toString();
	}

	public String lookupResponsibleHost(String ipAddress) throws IOException, UnknownHostException, ConnectException {
		// Resturn the Whois response for the given IP address
		String response = doLookup("- " + ipAddress);

		String[] lines = response.split("\r\n");
		// Needs at least two reply lines; otherwise the index is out of bounds.
		String s = lines[lines.length - 2];

		// Get the network ID between the last pair of brackets
		int start = s.lastIndexOf("(");
		int end = s.lastIndexOf(")");
		// If the line has no parentheses, this becomes substring(0, -1) and throws.
		String netId = s.substring(start + 1, end);

		return doLookup(netId);

	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public Hashtable getWhoisResults() {
		return whoisResults;
	}

}
