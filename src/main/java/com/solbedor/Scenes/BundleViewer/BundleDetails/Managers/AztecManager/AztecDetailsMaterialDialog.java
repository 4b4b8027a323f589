/*
 * Dialog fragment that shows a title and a content text, with share, scan-again and cancel
 * buttons. newInstance packs the title, content and open flag into the fragment arguments.
 * onCreateView binds the views, reads those arguments back, sets button visibility and text, then
 * wires the click listeners. Share and scan-again clicks go to listeners set from outside, which
 * are checked for null at click time, so they may be set before or after the view exists.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Utils.Base.ResumableSupportFragment;

public class AztecDetailsMaterialDialog extends ResumableSupportFragment {

  /**
   * These fields are public so the binding class can assign them during ButterKnife.bind.
   */
  public TextView titleView;
  public View shareButton;
  public TextView contentView;
  public View scanAgainButton;
  public View cancelButton;
  private String shareTitle;
  private String shareContent;
  /**
   * Read only in updateViews during onCreateView, so setShareHidden must be called before the view
   * is created to take effect.
   */
  private boolean shareHidden;
  private boolean isOpen;
  private ShareListener shareListener;
  private ScanAgainListener scanAgainListener;

  private void bindListeners() {
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (shareListener != null) {
          shareListener.onShare(shareTitle, shareContent);
        }
      }
    });
    scanAgainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (scanAgainListener != null) {
          scanAgainListener.onScanAgain();
        }
      }
    });
  }

  private void updateViews() {
    shareButton.setVisibility(isOpen && !shareHidden ? View.VISIBLE : View.GONE);
    titleView.setText(shareTitle);
    contentView.setText(shareContent);
  }

  private void parseExtras() {
    Bundle args = getArguments();

    // Without arguments the fields keep their defaults: null texts and isOpen false, which shows
    // the scan-again button and hides share.
    if (args != null) {
      shareTitle = args.getString("bundleTitle");
      shareContent = args.getString("bundleContent");
      isOpen = args.getBoolean("bundleOpen");
    }
  }

  public void cancelDialog() {
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.DialogStyle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_fragment_aztec_details, container, false);
    ButterKnife.bind(this, view);

    parseExtras();

    // Scan again is offered only when the item is not open; the share button, by contrast, needs
    // it open and not hidden (see updateViews).
    scanAgainButton.setVisibility(isOpen ? View.GONE : View.VISIBLE);

    updateViews();
    bindListeners();
    return view;
  }

  public void setShareHidden(boolean shareHidden) {
    this.shareHidden = shareHidden;
  }

  public static AztecDetailsMaterialDialog newInstance(String shareTitle, String shareContent, boolean isOpen) {
    AztecDetailsMaterialDialog dialog = new AztecDetailsMaterialDialog();

    Bundle args = new Bundle();
    args.putString("bundleTitle", shareTitle);
    args.putString("bundleContent", shareContent);
    args.putBoolean("bundleOpen", isOpen);
    dialog.setArguments(args);

    return dialog;
  }

  public void setShareListener(ShareListener shareListener) {
    this.shareListener = shareListener;
  }

  public void setScanAgainListener(ScanAgainListener scanAgainListener) {
    this.scanAgainListener = scanAgainListener;
  }

  public interface ShareListener {
    void onShare(String title, String content);
  }

  public interface ScanAgainListener {
    void onScanAgain();
  }
}
