package app.carhome.callbacks;

/**
 * A display element whose label and data text colors can be changed.
 */
public interface ColorableDisplay {
    public void show();
    public void resume();
    public void stop();
    public void setDataColor(int color);
    public void setLabelColor(int color);
}
