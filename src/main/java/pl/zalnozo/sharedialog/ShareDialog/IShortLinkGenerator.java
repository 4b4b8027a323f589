/*
 * Asynchronous short-link producer. Both requests report through Callback, either onSuccess with
 * the link or onFailure with an exception and message.
 */
package pl.zalnozo.sharedialog.ShareDialog;

import java.util.ArrayList;

public interface IShortLinkGenerator
{
  void generateDefaultShortLink(Callback callback);

  void generateShortLinkFromUrls(ArrayList<String> urls, Callback callback);

  interface Callback
  {
    void onSuccess(String shortLink);

    void onFailure(Exception ex, String message);
  }
}
