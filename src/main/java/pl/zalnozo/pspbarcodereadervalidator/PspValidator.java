/*
 * Static native entry point returning a string computed in native code.
 */
package pl.zalnozo.pspbarcodereadervalidator;

public class PspValidator
{

    public static native String validate();
}
