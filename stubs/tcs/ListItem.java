/* Stand-in (stubs/) for the host phone app's list library: a list row's data, with an optional image. */
package tcs;

public class ListItem implements ListItemModel {

    protected final short type;
    private ImageData imageData;

    public ListItem(short type) {
        this.type = type;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    public void setImage(ListItemImage image) {
        setImageData(image);
    }

    public ImageData getImageData() {
        return imageData;
    }
}
