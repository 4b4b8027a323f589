package pl.zalnozo.sharedialog.ShareDialog;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One entry in the share grid. resolveInfo is null only for entries built with the three-argument
 * constructor, and ShareDialog uses that null to tell the built-in link entry from installed apps.
 */
public class AppModel {

    /**
     * MIME types that ShareDialog switches on when an entry is chosen.
     */
    public static final String TYPE_TEXT = "text/plain";
    public static final String TYPE_IMAGE = "image/*";
    public static final String TYPE_PDF = "application/pdf";
    public static final String TYPE_ZIP = "application/zip";

    /**
     * The label or title of a share method. That is displayed when user opens
     * the ShareDialog.
     */
    private String label;

    /**
     * The type of an object or mimetype object. For example a share method
     * which can share text, has type text/plain.
     */
    private String type;

    /**
     * The icon of the share method.
     */
    private Drawable icon;

    private ResolveInfo resolveInfo;

    public AppModel(String type, String label, Drawable icon) {
        this.type = type;
        this.label = label;
        this.icon = icon;
    }

    public AppModel(String type, String label, Drawable icon, ResolveInfo resolveInfo) {
        this.type = type;
        this.label = label;
        this.icon = icon;
        this.resolveInfo = resolveInfo;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public String getType() {
        return type;
    }
}
