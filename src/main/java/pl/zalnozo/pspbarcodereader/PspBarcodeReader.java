/*
 * Java face of a native barcode recognizer. create builds an instance in native code, and CppProxy
 * holds the resulting native handle. CppProxy forwards each recognize call with that handle and
 * releases the handle once, on destroy or finalization.
 */
package pl.zalnozo.pspbarcodereader;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PspBarcodeReader
{

  public abstract String recognize(byte [] imageData, int width, int height);

  public static native PspBarcodeReader create(String data);

  private static final class CppProxy extends PspBarcodeReader
  {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef)
    {
      // A zero handle is rejected at construction.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void destroy()
    {
      // getAndSet lets the release happen at most once, even if destroy and finalize both run or
      // race.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws Throwable
    {
      destroy();
      super.finalize();
    }

    @Override public String recognize(byte [] imageData, int width, int height)
    {
      return native_recognize(this.nativeRef, imageData, width, height);
    }
    private native String native_recognize(long _nativeRef, byte [] imageData, int width, int height);
  }
}
