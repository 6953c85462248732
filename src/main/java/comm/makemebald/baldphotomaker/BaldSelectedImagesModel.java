package comm.makemebald.baldphotomaker;

/**
 * One image listed in My Creation: its file path and whether it is selected.
 */
public class BaldSelectedImagesModel {
    private String path;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
