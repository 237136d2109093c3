package com.samsung.android.FactoryTestLauncher.support;

/**
 * One enabled SecretMode item of the settings XML: its code and the mode name that it runs.
 */
public class SecretCode {
	private String secretcode = "";
	private String name = "";

	public String getSecretcode() {
		return secretcode;
	}

	public void setSecretcode(String secretcode) {
		this.secretcode = secretcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
