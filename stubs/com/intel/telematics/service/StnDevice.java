// Stand-in for the telematics service, which is another program: the STN adapter's text commands
// that the managers send through sendSTNCommand.
package com.intel.telematics.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StnDevice {

	private static final Pattern SET_HEADER = Pattern.compile("ATSH ([0-9A-Fa-f]{6})\r");

	private String serialNumber = "";
	private String protocol = "";
	private String header;

	public synchronized byte[] command(String command) {
		if (command.equals("STSN\r"))
			return serialNumber.getBytes();
		if (command.equals("ATDP\r"))
			return protocol.getBytes();
		Matcher setHeader = SET_HEADER.matcher(command);
		if (setHeader.matches()) {
			header = setHeader.group(1);
			return "OK".getBytes();
		}
		return "?".getBytes();
	}

	public synchronized void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public synchronized void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/** The header that the last ATSH command set, as its six hex digits. */
	public synchronized String getHeader() {
		return header;
	}
}
