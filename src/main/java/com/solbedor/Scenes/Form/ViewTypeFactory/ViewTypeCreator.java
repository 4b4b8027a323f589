/*
 * Maps each module's type string to the field manager that builds and reads its form row. The
 * creator keeps the host's FormCallbacks and an output directory path and passes them on to the
 * managers that take them. Each call to createManager returns a new manager, so callers must hold
 * on to the one they get.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.AztecViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.CheckboxViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.ComboViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.DatePickerViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.DocumentViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.GpsViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.InvoiceOCRViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.LabelViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.OcrDetectorViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.PhotoViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.PolicyOCRViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.SignatureViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.TextboxViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.UnsupportedViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.VideoRecorderViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.VoiceViewTypeManager;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers.RichTextViewTypeManager;

public class ViewTypeCreator {
    /**
     * Passed to every manager except the Label, Combo and unsupported ones.
     */
    private FormCallbacks listener;
    /**
     * Given only to the Document, Photo, OCRDetector, Audio, InvoiceOCR, PolicyOCR and Signature
     * managers.
     */
    private String outputDir;

    public ViewTypeCreator(FormCallbacks listener, String outputDir){
        this.listener = listener;
        this.outputDir = outputDir;
    }

    public FormFieldType createManager(ModuleModel moduleModel) {
        // Matching is exact and case-sensitive, and a null type throws NullPointerException
        // because a Java switch on a String dereferences it.
        switch (moduleModel.type) {
            case "Aztec":
                return new AztecViewTypeManager(moduleModel, listener);
            case "Checkbox":
                return new CheckboxViewTypeManager(moduleModel, listener);
            // Both document types share one manager, as OCRDetector and TVR do below.
            case "Document":
            case "DocumentChinese":
                return new DocumentViewTypeManager(moduleModel, listener, outputDir);
            case "Label":
                return new LabelViewTypeManager(moduleModel);
            case "Photo":
                return new PhotoViewTypeManager(moduleModel, listener, outputDir);
            case "Textbox":
                return new TextboxViewTypeManager(moduleModel, listener);
            case "OCRDetector":
            case "TVR":
                return new OcrDetectorViewTypeManager(moduleModel, listener, outputDir);
            case "Audio":
                return new VoiceViewTypeManager(moduleModel, listener, outputDir);
            case "Video":
                return new VideoRecorderViewTypeManager(moduleModel, listener);
            case "InvoiceOCR":
                return new InvoiceOCRViewTypeManager(moduleModel, listener, outputDir);
            case "PolicyOCR":
                return new PolicyOCRViewTypeManager(moduleModel, listener, outputDir);
            case "DatePicker":
                return new DatePickerViewTypeManager(moduleModel, listener);
            case "PVR":
                return new RichTextViewTypeManager(moduleModel,listener);
            case "Combo":
                return new ComboViewTypeManager(moduleModel);
            case "GPS":
                return new GpsViewTypeManager(moduleModel, listener);
            case "Signature":
                return new SignatureViewTypeManager(moduleModel, listener, outputDir);
            // Any type not listed, for example "checkbox" in lower case, falls to
            // UnsupportedViewTypeManager, so an unknown module still gets a manager.
            default:
                return new UnsupportedViewTypeManager(moduleModel);
        }
    }
}
