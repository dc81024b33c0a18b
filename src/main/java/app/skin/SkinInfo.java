package app.skin;

import android.graphics.drawable.Drawable;

/**
 * Contains information about a skin, including labels, descriptions, and thumbnails.
 */
public final class SkinInfo {
    
    public Drawable thumbnail = null;
    public String label = "";
    public String description = "";
    public String primaryKey = null;
    public String secondaryKey = null;
    public Boolean visibleDefault = false;
    public Boolean visible = false;
    
    /**
     * Creates a skin without a thumbnail.
     */
	public SkinInfo(String primaryKey, String secondaryKey)
	{
		// Other fields keep their defaults: empty label and description, no thumbnail, not
		// visible.
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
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
		
		// Only the two keys take part. Label, description, thumbnail and visibility are ignored,
		// so lookups such as indexOf match on keys alone.
		if(primaryKey == null)
			primaryKey = "";
		if(secondaryKey == null)
			secondaryKey = "";
		
		return (primaryKey.equals(otherInfo.primaryKey) && secondaryKey.equals(otherInfo.secondaryKey));
	}
}
