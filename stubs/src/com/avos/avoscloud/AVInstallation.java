// Stand-in for LeanCloud's push installation: this phone's installation is a row of the replacement's _Installation class, which logoutInstallation removes.
package com.avos.avoscloud;

import java.util.ArrayList;

public class AVInstallation {
	public static AVInstallation getCurrentInstallation() {
		return new AVInstallation();
	}

	public String getInstallationId() {
		synchronized (CloudFunctions.class) {
			ArrayList<AVObject> t = CloudFunctions.table("_Installation");
			if (t.isEmpty()) {
				CloudFunctions.save(new AVObject("_Installation"));
			}
			return t.get(0).getObjectId();
		}
	}
}
