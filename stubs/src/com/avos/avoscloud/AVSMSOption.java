// Stand-in for LeanCloud's AVSMSOption: the SMS options, which the in-process AVSMS does not need.
package com.avos.avoscloud;

public class AVSMSOption {
	public void setTtl(int minutes) {
	}

	public void setApplicationName(String name) {
	}

	public void setTemplateName(String name) {
	}
}
