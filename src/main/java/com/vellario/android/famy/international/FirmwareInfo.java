/*
 * Holds a firmware version name, numeric version code and download address, with fixed defaults.
 */
package com.vellario.android.famy.international;

/*
 * 펌웨어 정보
 */
class FirmwareInfo {
	
	String version;
	int versionCode;
	String downloadUrl;
	
	public FirmwareInfo() {
		
		version = "0.0.1";
		versionCode = 0;
		downloadUrl = "http://cms.example/attach/docs/DFU_test_firm.zip";
		
	}
	
}
