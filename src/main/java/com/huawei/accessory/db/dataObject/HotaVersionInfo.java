/*
 * Bean for one stored version record with its zip and change-log download details. String
 * constants name each table column, two arrays group those constants, and private fields with
 * getter and setter pairs hold the values, which are stored and returned unchanged.
 */
package com.huawei.accessory.db.dataObject;

public class HotaVersionInfo {

	/**
	 * 数据库字段
	 */
	public static String TABLECOLUMN_ID = "id";
	public static String TABLECOLUMN_VERSIONID = "versionid";
	public static String TABLECOLUMN_VERSION = "version";
	public static String TABLECOLUMN_REMARK = "remark";
	public static String TABLECOLUMN_TOTALFILESIZE = "totalfilesize";
	public static String TABLECOLUMN_ZIPDOWNURL = "zipdownurl";
	public static String TABLECOLUMN_ZIPNAME = "zipname";
	public static String TABLECOLUMN_CHANGELOGFILENAME = "changelogfilename";
	public static String TABLECOLUMN_CHANGELOGDOWNURL = "changelogdownurl";
	public static String TABLECOLUMN_LOCALHOTABIN = "localhotabin";
	public static String TABLECOLUMN_LOCALCHANGELOG = "localchangelog";

	/**
	 * Built from the TABLECOLUMN constants when the class initializes, so editing a constant's
	 * literal above changes both arrays. It holds all 11 columns, starting with id.
	 */
	public static String[] DBColumns_TEMP = { TABLECOLUMN_ID,
			TABLECOLUMN_VERSIONID, TABLECOLUMN_VERSION, TABLECOLUMN_REMARK,
			TABLECOLUMN_TOTALFILESIZE, TABLECOLUMN_ZIPDOWNURL,
			TABLECOLUMN_ZIPNAME, TABLECOLUMN_CHANGELOGFILENAME,
			TABLECOLUMN_CHANGELOGDOWNURL, TABLECOLUMN_LOCALHOTABIN,
			TABLECOLUMN_LOCALCHANGELOG };

	/**
	 * Same order as DBColumns_TEMP but without the id column, leaving 10 names.
	 */
	public static String[] DBColumns = { TABLECOLUMN_VERSIONID,
			TABLECOLUMN_VERSION, TABLECOLUMN_REMARK, TABLECOLUMN_TOTALFILESIZE,
			TABLECOLUMN_ZIPDOWNURL, TABLECOLUMN_ZIPNAME,
			TABLECOLUMN_CHANGELOGFILENAME, TABLECOLUMN_CHANGELOGDOWNURL,
			TABLECOLUMN_LOCALHOTABIN, TABLECOLUMN_LOCALCHANGELOG };

	// 对象保存的字段
	private Long id;
	/**
	 * Every value field except id is a String, including totalFileSize, so sizes are neither
	 * parsed nor validated here.
	 */
	private String versionId;
	private String version;
	private String remark;
	private String totalFileSize;
	private String zipDownUrl;
	private String zipName;
	private String changeLogFileName;
	private String changeLogDownUrl;
	private String localHotaBin;
	private String localChangeLog;

	/**
	 * id is a boxed Long and is null until setId runs; the String fields likewise start as null.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getZipName() {
		return zipName;
	}

	public void setZipName(String zipName) {
		this.zipName = zipName;
	}

	public String getChangeLogFileName() {
		return changeLogFileName;
	}

	public void setChangeLogFileName(String changeLogFileName) {
		this.changeLogFileName = changeLogFileName;
	}

	public String getZipDownUrl() {
		return zipDownUrl;
	}

	public void setZipDownUrl(String zipDownUrl) {
		this.zipDownUrl = zipDownUrl;
	}

	/**
	 * localHotaBin and localChangeLog are set independently of zipDownUrl and changeLogDownUrl;
	 * nothing here keeps the local and download fields in step.
	 */
	public String getLocalHotaBin() {
		return localHotaBin;
	}

	public void setLocalHotaBin(String localHotaBin) {
		this.localHotaBin = localHotaBin;
	}

	public String getChangeLogDownUrl() {
		return changeLogDownUrl;
	}

	public void setChangeLogDownUrl(String changeLogDownUrl) {
		this.changeLogDownUrl = changeLogDownUrl;
	}

	public String getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(String totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public String getLocalChangeLog() {
		return localChangeLog;
	}

	public void setLocalChangeLog(String localChangeLog) {
		this.localChangeLog = localChangeLog;
	}

}
