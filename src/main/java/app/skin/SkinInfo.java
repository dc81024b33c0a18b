package app.skin;

import android.graphics.drawable.Drawable;

/**
 * Contains information about a skin, including labels, descriptions, and thumbnails.
 */
public final class SkinInfo {
    
    public Drawable thumbnail = null;
    public String label = "";
    public String description = "";
    public String key = null;
    public String packageName = null;
    public Boolean transparent = false;
    public Boolean pickPhoto = false;
    
    /**
     * Creates a skin without a thumbnail.
     */
	public SkinInfo(String key, String packageName)
	{
		// Other fields keep their defaults: empty label and description, no thumbnail, not
		// transparent, no photo pick.
		this.key = key;
		this.packageName = packageName;
	}
	
	@Override
	public boolean equals(Object objToCompare)
	{
		SkinInfo otherInfo;
		
		if(objToCompare == null)
			return false;
		
		if (!(objToCompare instanceof SkinInfo))
			return false;
		if (objToCompare == this)
			return true;

		otherInfo = (SkinInfo) objToCompare;
		
		// Only the key and package name take part. Label, description, thumbnail and flags are
		// ignored, so lookups such as indexOf match on these two alone.
		if(key == null)
			key = "";
		if(packageName == null)
			packageName = "";
		
		return (key.equals(otherInfo.key) && packageName.equals(otherInfo.packageName));
	}
}
