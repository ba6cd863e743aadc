/*
 * Maps one database row of device version and upgrade-package state onto a plain bean. String
 * constants name each column, two arrays list the columns with and without the id, and private
 * fields with getter and setter pairs hold the values. Nothing here reads or writes the database.
 * The bean is filled and read only through its setters and getters, which store and return values
 * unchanged.
 */
package com.huawei.accessory.db.dataObject;

public class AccessoryVersionInfo {

	/**
	 * db字段
	 **/
	public static String[] DBColumns_TEMP = { "id", "mac", "sn",
			"is_silentupdate", "curversion", "isdownload", "newversion",
			"versionid", "downloadpath", "changelogpath", "lastquerytime",
			"remark", "isdelete", "ota_package", "deviceid", "prodid",
			"is_updated", "model_id", "update_time" };

	/**
	 * 去除第一个ID的db字段
	 */
	public static String[] DBColumns = { "mac", "sn", "is_silentupdate",
			"curversion", "isdownload", "newversion", "versionid",
			"downloadpath", "changelogpath", "lastquerytime", "remark",
			"isdelete", "ota_package", "deviceid", "prodid", "is_updated",
			"model_id", "update_time" };

	/**
	 * DBColumns_TEMP holds these 19 names starting with id, and DBColumns holds the same 18 names
	 * without id, in the same order. The constants and both arrays repeat the literals rather than
	 * referencing each other, so renaming a column means editing the constant and both arrays
	 * together.
	 */
	public static String DBColumn_ID = "id";
	public static String DBColumn_MAC = "mac";
	public static String DBColumn_SN = "sn";
	public static String DBColumn_isSilentUpdate = "is_silentupdate";
	public static String DBColumn_curVersion = "curversion";
	public static String DBColumn_isDownload = "isdownload";

	// 新版本标识
	public static String DBColumn_newVersion = "newversion";
	public static String DBColumn_deviceId = "deviceid";
	public static String DBColumn_versionId = "versionid";
	public static String DBColum_downloadPath = "downloadpath";
	public static String DBColum_changelogPath = "changelogpath";
	public static String DBColum_lastQueryTime = "lastquerytime";
	public static String DBColum_remark = "remark";
	public static String DBColum_isDelete = "isdelete";
	public static String DBColumn_otaPackage = "ota_package";
	public static String DBColumn_prodid = "prodid";
	public static String DBColumn_isUpdated = "is_updated";
	public static String DBColumn_modelid = "model_id";
	public static String DBColumn_updatetime = "update_time";

	/***
	 * mbb 数据库字段
	 */
	private Long id;
	// 设备MAC
	private String mac;
	// 耳机SN
	private String sn;
	// 是否需要静默升级
	private int isSilentUpdate;
	// 当前版本号
	private String curVersion;
	// 升级包是否已下载
	private int isDownload;

	// 新版本号
	private String newVersion;
	// 版本ID
	private String versionId;
	// 升级包所保存的路径
	private String downloadPath;
	// 版本信息变更记录的路径
	private String changelogPath;

	// 上次查询的时间
	private Long lastQueryTime;
	// 是否已删除
	private int isDelete;
	// 备注
	private String remark;

	// ota包ID
	private String otaPackage;

	// 设备ID
	private String deviceId;

	// 耳机产品ID
	private String prodId;

	// 是否已经更新
	private int isUpdated;

	// 更新时间
	private Long updateTime;

	// 设备型号ID
	private String modelId;

	/*
	 * 获取设备产品型号
	 */

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/**
	 * id is a boxed Long and stays null until setId is called, unlike the int flags, which start
	 * at 0.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * This flag, like isDownload, isDelete and isUpdated, is an int rather than a boolean, so any
	 * integer can be stored; it reads 0 until set.
	 */
	public int getIsSilentUpdate() {
		return isSilentUpdate;
	}

	public void setIsSilentUpdate(int isSilentUpdate) {
		this.isSilentUpdate = isSilentUpdate;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	/**
	 * downloadPath and changelogPath are plain strings; nothing here checks that the paths exist.
	 */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/**
	 * Returns a Long that may be null; assigning it directly to a long unboxes it and throws
	 * NullPointerException when it is unset. getUpdateTime behaves the same way.
	 */
	public Long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(Long lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getChangelogPath() {
		return changelogPath;
	}

	public void setChangelogPath(String changelogPath) {
		this.changelogPath = changelogPath;
	}

	/**
	 * Versions are held as strings, and nothing in this class compares curVersion with newVersion
	 * numerically or in any other way.
	 */
	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getOtaPackage() {
		return otaPackage;
	}

	public void setOtaPackage(String otaPackage) {
		this.otaPackage = otaPackage;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public int getIsUpdated() {
		return isUpdated;
	}

	public void setIsUpdated(int isUpdated) {
		this.isUpdated = isUpdated;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

}
