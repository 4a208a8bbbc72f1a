/*
 * Holds the five text values of one resource row: original and vault path, original and vault
 * date, and MIME type, which DBUtil reads and writes in that order. All fields can change through
 * setters. equals and hashCode compare all five, and two nulls count as equal. Because hashCode
 * depends on these mutable fields, changing one while the entity is in a HashSet or is a HashMap
 * key leaves it in the wrong bucket.
 */
package com.ellelia.vaultypro.data;

public class MediaEntity {
	private String orginalPath;
	private String vaultyPath;
	private String orginalDate;
	private String vaultyDate;
	private String mimeType;

	public MediaEntity(String OrginalPath, String VaultyPath,
			String OrginalDate, String VaultyDate, String mimeType) {
		super();
		this.orginalPath = OrginalPath;
		this.vaultyPath = VaultyPath;
		this.orginalDate = OrginalDate;
		this.vaultyDate = VaultyDate;
		this.mimeType = mimeType;
	}

	public String getOrginalPath() {
		return orginalPath;
	}

	public void setOrginalPath(String orginalPath) {
		this.orginalPath = orginalPath;
	}

	public String getVaultyPath() {
		return vaultyPath;
	}

	public void setVaultyPath(String vaultyPath) {
		this.vaultyPath = vaultyPath;
	}

	public String getOrginalDate() {
		return orginalDate;
	}

	public void setOrginalDate(String orginalDate) {
		this.orginalDate = orginalDate;
	}

	public String getVaultyDate() {
		return vaultyDate;
	}

	public void setVaultyDate(String vaultyDate) {
		this.vaultyDate = vaultyDate;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Each field is folded in as result = 31 * result + hash, with null as 0; when all five fields
	 * are null the result is 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		result = prime * result
				+ ((orginalDate == null) ? 0 : orginalDate.hashCode());
		result = prime * result
				+ ((orginalPath == null) ? 0 : orginalPath.hashCode());
		result = prime * result
				+ ((vaultyDate == null) ? 0 : vaultyDate.hashCode());
		result = prime * result
				+ ((vaultyPath == null) ? 0 : vaultyPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass instead of using instanceof means an instance of a subclass never
		// equals a plain MediaEntity.
		if (getClass() != obj.getClass())
			return false;
		MediaEntity other = (MediaEntity) obj;
		if (mimeType == null) {
			if (other.mimeType != null)
				return false;
		} else if (!mimeType.equals(other.mimeType))
			return false;
		if (orginalDate == null) {
			if (other.orginalDate != null)
				return false;
		} else if (!orginalDate.equals(other.orginalDate))
			return false;
		if (orginalPath == null) {
			if (other.orginalPath != null)
				return false;
		} else if (!orginalPath.equals(other.orginalPath))
			return false;
		if (vaultyDate == null) {
			if (other.vaultyDate != null)
				return false;
		} else if (!vaultyDate.equals(other.vaultyDate))
			return false;
		if (vaultyPath == null) {
			if (other.vaultyPath != null)
				return false;
		} else if (!vaultyPath.equals(other.vaultyPath))
			return false;
		return true;
	}

}
