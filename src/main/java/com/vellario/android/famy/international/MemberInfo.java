/*
 * Plain holder for one member's account, device, group, location and service state, filled in
 * field by field by callers. Only the fields set in the constructor have defaults; every other
 * field starts as null, zero or false.
 */
package com.vellario.android.famy.international;

class MemberInfo {
	public String UserID;
	public String PinCode;
	public String Profile;
	public double LastLatitude;
	public double LastLongitude;
	public float LastAccuracy;
	public long LastLocationInDate;
	public long LastLocationOutDate;
	public long LocationCheckDate;
	public int MarkerIndex;
	public int NewMessage;
	public boolean LocationStatus;
	public boolean IsSelect;

	public String Path;
	public String Name;
	public String Sex;
	public int Birth;
	public String Phone;
	public String PhoneGlobal;
	public int Usn;
	public String RegId;
	public long RegDate;
	public int VersionCode;
	public String Version;
	public String AppInfo;
	public String Platform;
	public String Type;
	public int PartnerSn;
	public String PartnerType;
	public long GroupValidDate;
	public int ItemBuySn;
	public int BleSn;
	public String BleType;
	public int Mode;
	public String MenuType;
	public long ValidDate;
	public String GlobalNumber;
	public String Password;


	public String Status;
	public long LastLogin;
	public int ObjectStatus;
	public int LostStatus;
	public int GroupSn;
	public String GroupName;
	public String GroupStatus;
	public int InviteUsn;
	public int PremiumRemain;
	public int Battery;
	public boolean TimeStatus;
	public boolean DeviceStatus;
	public String DeviceSettings;
	public int LocationDays;
	public int LocationHistoryDays;
	public boolean LocationEnable;
	public boolean LocationRealtime;
	public int LocationInterval;
	public String ProvisionValidDate;
	public String ProvisionStatus;
	public int Geofence;
	public String ServiceStop;
	public String ServiceStopCancel;
	public String ServiceStop2;
	public String ServiceStop2Cancel;
	public String ServiceCancel;
	public String ImgMarker;
	public String ImgName;
	public boolean IsAction;
	public String SosPhone;
	
	/**
	 * Sets defaults so that these fields hold empty or fixed values rather than null: platform
	 * GOOGLE, app info DEFAULT, type NORMAL, sex N, location interval 10, location enabled, and
	 * empty partner, BLE, SOS, provision and service-stop strings. Fields not listed here, such as
	 * UserID, Name, the last location values and Status, stay at Java defaults.
	 */
	public MemberInfo() {
		this.Platform = "GOOGLE";
		this.AppInfo = "DEFAULT";	
		this.Type = "NORMAL";
		PartnerSn = 0;
		PartnerType = "";
		this.ValidDate = 0L;
		this.GlobalNumber = "";
		this.Sex = "N";
		this.Birth = 0;
		this.BleSn = 0;
		this.BleType = "";
		this.ObjectStatus = 0;
		this.LostStatus = 0;
		this.LocationInterval = 10;
		this.LocationEnable = true;
		this.Geofence = 0;
		this.IsAction = false;
		this.SosPhone = "";
		
		this.ProvisionValidDate = "";
		this.ProvisionStatus = "";
		
		this.ServiceStop = "";
		this.ServiceStopCancel = "";
		this.ServiceStop2 = "";
		this.ServiceStop2Cancel = "";
		this.ServiceCancel = "";

	}
}
