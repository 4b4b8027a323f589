/*
 * Decode strategy that submits a scanned value as a form output for one module through the
 * FormSender base. A decoded value is wrapped with the module's id, type and label into a one-item
 * list and passed to sendForm; manual input is ignored and both string resource getters return 0.
 */
package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderView;
import com.solbedor.Scenes.AztecDecoder.DecodeStrategy;
import com.solbedor.Utils.Base.FormSender;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.pspbarcodereader.PspBarcodeReader;
import pl.zalnozo.pspbarcodereadervalidator.PspValidator;

public class ModuleDecodeStrategy extends FormSender implements DecodeStrategy {

    static {
        // Same native libraries as the other strategies, loaded here because this class does not
        // extend BaseDecodeStrategy.
        System.loadLibrary("c++_shared");
        System.loadLibrary("pspbarcodereader");
        System.loadLibrary("pspvalidator");
    }

    private ModuleModel module;

    public ModuleDecodeStrategy(AztecDecoderView view, ModuleModel module) {
        super(view);
        this.module = module;
    }

    @Override
    protected FormSendCallback createCallback() {
        // Anonymous callback with no overrides, so only the base callback behaviour applies.
        return new FormSendCallback() { };
    }

    @Override
    public void handleDecoded(Object data) {
        // data must be a String; any other type throws ClassCastException here.
        List<OutputValueModel> outputList = this.buildOutputs((String) data);
        this.sendForm(outputList);
    }

    private List<OutputValueModel> buildOutputs(String outputValue) {
        ModuleModel module = this.module;
        List<OutputValueModel> outputs = new ArrayList<>(1);
        // A null value yields an empty list, which is still passed to sendForm.
        if (outputValue != null)
            outputs.add(new OutputValueModel(module.id, module.type, module.label, outputValue));
        return outputs;
    }

    @Override
    public void handleManualInput(String input) { }

    @Override
    public PspBarcodeReader createReader() {
        return PspBarcodeReader.create(PspValidator.validate());
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getProgressResId() {
        return 0;
    }


}
