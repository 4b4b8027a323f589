/*
 * Bottom-anchored dialog fragment that lists installed apps able to receive a share of the
 * configured MIME type and sends the content to the chosen one. Arguments, usually built by
 * Builder or newInstance, are read in onCreateView, which then queries the package manager and
 * fills ShareMethodAdapter. Item clicks come back through onItemClickListener and are routed by
 * type in checkShareType. Text shares may first go through an IShortLinkGenerator taken from the
 * host activity or a target fragment. Its onSuccess and onFailure callbacks finish the share, and
 * orientation changes are disabled when a request starts and re-enabled in those callbacks. The
 * send intent is rebuilt on each click and shared by the later steps.
 */
package pl.zalnozo.sharedialog.ShareDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pl.zalnozo.sharedialog.R;

public class ShareDialog extends DialogFragment
    implements ShareMethodAdapter.ItemActionCallback, IShortLinkGenerator.Callback
{

  public static final String DIALOG_TAG = "ShareDialog";
  public static final int TARGET_REQUEST = 5;
  protected static final int SHARE_PHOTO_REQUEST = 13;
  protected static final int SHARE_ZIP_REQUEST = 17;
  protected static final String FILE_URI_TAG = "fileUri";
  protected static final String GENERATOR_TAG = "generator";
  protected static final String FROM_FRAGMENT_TAG = "fromFragment";
  protected static final String SHARE_TYPE_TAG = "shareType";
  protected static final String TITLE_TAG = "shareDialogTitle";
  protected static final String CONTENT_TAG = "content";
  protected static final String URL_TAG = "urlToPhoto";
  protected static final String SUBJECT_TAG = "subject";
  private static final String INTENT_EXTRAS_TAG = "intent_extras";

  /**
   * A comparator that can be used to order AppModel objects by label,
   * alphabetically.
   */
  public static final Comparator<AppModel> alphaComparator = new Comparator<AppModel>()
  {
    // Collator for the default locale, so labels sort by locale rules rather than by raw character
    // codes.
    private final Collator sCollator = Collator.getInstance();

    public int compare(AppModel appInfo1, AppModel appInfo2)
    {
      return sCollator.compare(appInfo1.getLabel(), appInfo2.getLabel());
    }
  };

  protected String type;
  protected RecyclerView gridView;
  protected TextView titleView;
  protected TextView errorMessageTv;
  protected ProgressBar progressBar;
  protected int lastStep = 0;
  /**
   * True between starting a short-link request and its callback; onItemClickListener ignores taps
   * while it is set.
   */
  protected boolean inProgress;
  /**
   * Built fresh on each item click, then filled by the share-type handlers and, for short links,
   * by onSuccess.
   */
  protected Intent sendIntent;
  protected ArrayList<String> url;
  private ShareMethodAdapter adapter;
  private String title;
  private String content;
  private String subject;
  private String actionType;
  /**
   * Result of the first successful short-link request; later text shares reuse it instead of
   * asking the generator again.
   */
  private String generatedShortLink;
  private Uri fileUri;
  private IShortLinkGenerator shortLinkGenerator;
  /**
   * From GENERATOR_TAG: whether text shares fetch a short link through a generator before sending.
   */
  private boolean shouldProvideGenerator = false;
  /**
   * Set when the generator comes from a target fragment instead of the host activity.
   */
  private boolean fromFragment = false;
  private Bundle userExtras;
  private OnVisibilityChangeListener onVisibilityChangeListener;

  /**
   * Joins the entries with a blank line between them, e.g. [a, b] gives "a\n\nb"; an empty list
   * gives an empty string.
   */
  private String buildContentStringList(ArrayList<String> content)
  {
    String str = "";
    for (int i = 0; i < content.size(); i++) {
      if (i == 0) {
        str += content.get(i);
      } else {
        str += "\n\n" + content.get(i);
      }
    }
    return str;
  }

  /**
   * Adds the subject when it is non-empty, then dispatches on the clicked app's MIME type; any
   * type other than the four known ones falls back to a plain text share.
   */
  private void checkShareType(Intent intent, String componentShareType)
  {
    if (subject != null && !subject.equals("")) {
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    switch (componentShareType) {
      case AppModel.TYPE_TEXT:
        onShareText(componentShareType);
        break;
      case AppModel.TYPE_IMAGE:
        onShareImage(componentShareType);
        break;
      case AppModel.TYPE_PDF:
        // PDF is sent directly: the file Uri goes as EXTRA_STREAM with a read grant so the
        // receiving app can open it.
        type = componentShareType;
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType(componentShareType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        break;
      case AppModel.TYPE_ZIP:
        onShareZip(componentShareType);
        break;
      default:
        onShareText(AppModel.TYPE_TEXT);
        break;
    }
  }

  /**
   * In fragment mode this returns null without checking the activity, leaving the lookup to
   * checkTargetRequestCode; otherwise the activity must be a GeneratorProvider or an
   * IllegalStateException is thrown.
   */
  private IShortLinkGenerator checkShortLinkGeneratorInstance(Activity activity)
  {
    IShortLinkGenerator generator = null;
    if (activity instanceof GeneratorProvider && !fromFragment) {
      generator = ((GeneratorProvider) activity).provideGenerator();
    } else if (!fromFragment) {
      throw new IllegalStateException("Parent should implement IShortLinkGenerator interface");
    }
    return generator;
  }

  /**
   * Only a target set with TARGET_REQUEST, as Builder does, is asked for a generator; any other
   * request code leaves shortLinkGenerator unchanged.
   */
  private void checkTargetRequestCode()
  {
    if (getTargetRequestCode() == TARGET_REQUEST) {
      shortLinkGenerator = checkShortLinkGeneratorInstance(getTargetFragment());
    }
  }

  private void findViews(View view)
  {
    titleView = view.findViewById(R.id.title);
    gridView = view.findViewById(R.id.grid_view);
    progressBar = view.findViewById(R.id.progress_bar);
    errorMessageTv = view.findViewById(R.id.error_message_tv);
  }

  /**
   * Lists activities that handle actionType with the current type, so parseExtras or a click on
   * the link entry must have set both first.
   */
  private void getShareData()
  {
    Intent intent = new Intent(actionType);
    intent.setType(type);

    List<ResolveInfo> installedAppList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
    List<AppModel> shareModelList = new ArrayList<AppModel>();

    PackageManager pm = getContext().getPackageManager();

    // For non-text shares a "get link" entry with no ResolveInfo is put first; clicking it
    // switches the dialog to a text share.
    if (!type.equals(AppModel.TYPE_TEXT)) {
      shareModelList.add(new AppModel(AppModel.TYPE_TEXT, getResources().getString(R.string.share_dialog_get_link),
          ContextCompat.getDrawable(getContext(), R.drawable.share_link_action)));
    }

    for (ResolveInfo appInfo : installedAppList) {
      // Skips this app's own activities so the dialog never offers itself as a target.
      if (!appInfo.activityInfo.packageName.equals(getContext().getPackageName())) {
        AppModel shareModel = new AppModel(type,
            appInfo.loadLabel(pm).toString(),
            appInfo.loadIcon(pm),
            appInfo);
        shareModelList.add(shareModel);
      }
    }

    // Replaces the adapter's list; this runs again after the link entry is clicked.
    adapter.setItems(shareModelList);
  }

  private void initializeRecyclerView()
  {
    // Four columns per row.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
    gridView.setLayoutManager(layoutManager);
    gridView.setHasFixedSize(true);
  }

  /**
   * Reuses a cached link by calling onSuccess directly; otherwise starts an asynchronous request
   * whose result arrives in onSuccess or onFailure.
   */
  private void invokeShortUrlCreationRequest()
  {
    if (errorMessageTv.getVisibility() == View.VISIBLE) {
      errorMessageTv.setVisibility(View.GONE);
    }

    if (generatedShortLink == null || generatedShortLink.length() == 0) {
      // Orientation is locked and inProgress is set before the call, so rotation does not recreate
      // the dialog mid-request and further taps are ignored until a callback runs.
      manipulateOrientation(ScreenController.State.DISABLED);
      inProgress = true;
      // Source order: the url list, else content as a one-item list, else the generator's default
      // link.
      if (url != null) {
        shortLinkGenerator.generateShortLinkFromUrls(url, this);
      } else {
        if (content != null && content.length() > 0) {
          ArrayList<String> list = new ArrayList<>(1);
          list.add(content);
          shortLinkGenerator.generateShortLinkFromUrls(list, this);
        } else {
          shortLinkGenerator.generateDefaultShortLink(this);
        }
      }
    } else {
      onSuccess(generatedShortLink);
    }
  }

  /**
   * Only shows progress and sets the type and action; what happens next is left to the onImageType
   * hook.
   */
  private void onShareImage(String type)
  {
    progressBar.setVisibility(View.VISIBLE);
    this.type = type;
    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    onImageType();
  }

  private void onShareText(String type)
  {
    this.type = type;
    sendIntent.setAction(Intent.ACTION_SEND);
    // In fragment mode onActivityCreated could not obtain a generator, so it is looked up lazily
    // from the target fragment here.
    if (shouldProvideGenerator && shortLinkGenerator == null) {
      checkTargetRequestCode();
    }
    if (shortLinkGenerator != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setIndeterminate(true);
      invokeShortUrlCreationRequest();
    } else {
      // Without a generator, the url list becomes the text when content is null, or when content
      // is empty and the list is non-empty; e.g. content "" with urls [x, y] sends "x\n\ny".
      if (url != null && (content == null || (content.equals("") && url.size() > 0))) {
        content = buildContentStringList(url);
      }
      sendIntent.putExtra(Intent.EXTRA_TEXT, content);
      sendIntent.setType(type);
      startActivity(sendIntent);
    }
  }

  /**
   * Only shows progress and sets the type and action; what happens next is left to the onZipType
   * hook.
   */
  private void onShareZip(String type)
  {
    progressBar.setVisibility(View.VISIBLE);
    this.type = type;
    sendIntent.setAction(Intent.ACTION_SEND);
    onZipType();
  }

  private void parseExtras()
  {
    Bundle extras = getArguments();
    // With no arguments, every field keeps its current value.
    if (extras == null) {
      return;
    }
    title = extras.getString(TITLE_TAG);
    content = extras.getString(CONTENT_TAG);
    // Falls back to the current field, so a value given through setSubject survives when the
    // arguments carry none.
    subject = extras.getString(SUBJECT_TAG, subject);
    url = extras.getStringArrayList(URL_TAG);
    // Type defaults to text/plain when it is absent.
    type = extras.getString(SHARE_TYPE_TAG, AppModel.TYPE_TEXT);
    userExtras = extras.getBundle(INTENT_EXTRAS_TAG);

    shouldProvideGenerator = extras.getBoolean(GENERATOR_TAG, false);
    fromFragment = extras.getBoolean(FROM_FRAGMENT_TAG, false);
    // SEND_MULTIPLE is used only for images with at least one url; every other case uses SEND.
    if (type.equals(AppModel.TYPE_IMAGE) && url != null && url.size() > 0) {
      actionType = Intent.ACTION_SEND_MULTIPLE;
    } else {
      actionType = Intent.ACTION_SEND;
    }
    String fileName = extras.getString(FILE_URI_TAG);
    if (fileName != null) {
      // The stored string is parsed back into the Uri that PDF shares attach.
      fileUri = Uri.parse(fileName);
    }
  }

  private void setupAdapter()
  {
    adapter = new ShareMethodAdapter(getContext());
    adapter.setCallback(this);
    gridView.setAdapter(adapter);
  }

  private void setupTitle()
  {
    titleView.setText(title);
  }

  /**
   * Delegates to ScreenController for the host activity; it is called with DISABLED when a
   * short-link request starts and with ENABLED when the request ends.
   */
  protected void manipulateOrientation(ScreenController.State state)
  {
    switch (state) {
      case ENABLED:
        ScreenController.enableOrientationChanges(getActivity());
        break;
      case DISABLED:
        ScreenController.disableOrientationChanges(getActivity());
        break;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Resolves an activity-mode generator here; this throws if the activity does not provide one
    // and returns null in fragment mode.
    if (shouldProvideGenerator) {
      shortLinkGenerator = checkShortLinkGeneratorInstance(getActivity());
    }
    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Only a successful SHARE_PHOTO_REQUEST result triggers the onImageShared hook.
    if (requestCode == SHARE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
      onImageShared();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = new Dialog(getContext(), R.style.ShareDialog);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    // The show listener is installed only if setVisibilityChangeListener ran before the dialog was
    // created; the callback fires 500 ms after the dialog shows.
    if (onVisibilityChangeListener != null) {
      dialog.setOnShowListener(new DialogInterface.OnShowListener()
      {
        @Override
        public void onShow(DialogInterface dialog)
        {
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              onVisibilityChangeListener.onShow();
            }
          }, 500);
        }
      });
    }
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.dialog_share_layout, container, true);
    // Order matters: views must be found before the title and adapter use them, and parseExtras
    // must set title, type and actionType before setupTitle and getShareData read them.
    findViews(view);
    parseExtras();
    setupTitle();
    initializeRecyclerView();
    setupAdapter();
    getShareData();
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
  }

  /**
   * Hook for subclasses, run after a successful photo share; it does nothing here.
   */
  protected void onImageShared()
  {

  }

  /**
   * Hook for subclasses, called after onShareImage prepares sendIntent; it does nothing here, so
   * no intent is started.
   */
  protected void onImageType()
  {

  }

  @Override
  public void onFailure(Exception e, final String message)
  {
    inProgress = false;
    final String finalMessage;
    // Uses the exception's message only when no message is given, so a caller passing a message
    // may pass a null exception, as onSuccess does.
    if (message == null) {
      finalMessage = e.getMessage();
    } else {
      finalMessage = message;
    }
    // UI changes are posted to the main looper, so this callback may be invoked from a background
    // thread.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        errorMessageTv.setVisibility(View.VISIBLE);
        errorMessageTv.setText(finalMessage);
        progressBar.setVisibility(View.GONE);
      }
    });
    // Orientation is restored only while the fragment is still attached to an activity.
    if (getActivity() != null) {
      manipulateOrientation(ScreenController.State.ENABLED);
    }
  }

  @Override
  public void onItemClickListener(AppModel shareModel)
  {
    // Taps are ignored while a short-link request is pending.
    if (!inProgress) {
      sendIntent = new Intent();
      if (userExtras != null) {
        // Caller-supplied extras from the Builder are copied into each new send intent.
        sendIntent.putExtras(userExtras);
      }
      // Listed apps are targeted explicitly by component; the link entry has no ResolveInfo and
      // instead reloads the list as a text share.
      if (shareModel.getResolveInfo() != null) {
        sendIntent.setComponent(new ComponentName(
            shareModel.getResolveInfo().activityInfo.packageName, shareModel
            .getResolveInfo().activityInfo.name));
        checkShareType(sendIntent, shareModel.getType());
      } else {
        type = shareModel.getType();
        actionType = Intent.ACTION_SEND;
        getShareData();
      }
    }
  }

  /**
   * Hook for subclasses, called after onShareZip prepares sendIntent; it does nothing here, so no
   * intent is started.
   */
  protected void onZipType()
  {

  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // A fragment-mode dialog whose target is gone or detached drops that target before saving.
    if (fromFragment && (getTargetFragment() == null || !getTargetFragment().isAdded())) {
      setTargetFragment(null, -1);
    }
    // Fields are stored under the same keys that the arguments use.
    outState.putString(TITLE_TAG, title);
    outState.putString(CONTENT_TAG, content);
    outState.putStringArrayList(URL_TAG, url);
    outState.putString(SHARE_TYPE_TAG, type);
    outState.putString(SUBJECT_TAG, subject);
    outState.putBoolean(GENERATOR_TAG, shouldProvideGenerator);
    outState.putBoolean(FROM_FRAGMENT_TAG, fromFragment);
    outState.putBundle(INTENT_EXTRAS_TAG, userExtras);
    if (fileUri != null) {
      outState.putString(FILE_URI_TAG, fileUri.toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    Window window = getDialog().getWindow();
    Point size = new Point();

    Display display = window.getWindowManager().getDefaultDisplay();
    display.getSize(size);

    int currentOrientation = getResources().getConfiguration().orientation;
    // Portrait: full width and 55% of the display height, e.g. a display 1920 px tall gives 1056
    // px.
    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = (int) (size.y * 0.55);
      window.setLayout(width, height);
    } else {
      // Landscape: the width is the smaller real screen dimension but at least 60% of the usable
      // width, and the height is 90%; e.g. usable 1920x1080 and real 2000x1080 give 1152x972.
      // Before API 17 the real size stays 0, so the 60% width is used.
      Point min = new Point(0, 0);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        display.getRealSize(min);
      }
      int baseSize = Math.min(min.x, min.y);
      int minWidth = (int) (size.x * 0.6);
      baseSize = Math.max(baseSize, minWidth);
      int height = (int) (size.y * 0.9);
      window.setLayout(baseSize, height);
    }
  }

  @Override
  public void onSuccess(String shortLink)
  {
    inProgress = false;
    // The link is cached so later taps skip the request, then sent as EXTRA_TEXT with the current
    // type.
    this.generatedShortLink = shortLink;
    progressBar.setVisibility(View.GONE);
    sendIntent.putExtra(Intent.EXTRA_TEXT, generatedShortLink);
    sendIntent.setType(type);
    if (getActivity() != null) {
      try {
        startActivity(sendIntent);
      } catch (SecurityException e) {
        e.printStackTrace();
        onFailure(null, "Unknown error occurred!");
      } finally {
        manipulateOrientation(ScreenController.State.ENABLED);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);
    // In fragment mode the generator comes only from the target fragment, so a restored dialog
    // without one dismisses itself.
    if (fromFragment && getTargetFragment() == null) {
      dismissAllowingStateLoss();
    }
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setVisibilityChangeListener(final OnVisibilityChangeListener onVisibilityChangeListener)
  {
    this.onVisibilityChangeListener = onVisibilityChangeListener;
  }

  /**
   * The fragment must be a GeneratorProvider; otherwise an IllegalStateException is thrown.
   */
  private IShortLinkGenerator checkShortLinkGeneratorInstance(Fragment fragment)
  {
    IShortLinkGenerator generator;
    if (fragment instanceof GeneratorProvider) {
      generator = ((GeneratorProvider) fragment).provideGenerator();
    } else {
      throw new IllegalStateException("Parent should implement IShortLinkGenerator interface");
    }
    return generator;
  }

  public static ShareDialog newInstance(String title, String content, String shareType)
  {
    Bundle args = new Bundle();
    args.putString(TITLE_TAG, title);
    args.putString(CONTENT_TAG, content);
    args.putString(SHARE_TYPE_TAG, shareType);
    ShareDialog sFragment = new ShareDialog();
    sFragment.setArguments(args);
    return sFragment;
  }

  /**
   * uri must be non-null, since it is stored through toString.
   */
  public static ShareDialog newInstance(String title, String content, Uri uri, String shareType)
  {
    Bundle args = new Bundle();
    args.putString(TITLE_TAG, title);
    args.putString(CONTENT_TAG, content);
    args.putString(SHARE_TYPE_TAG, shareType);
    args.putString(FILE_URI_TAG, uri.toString());
    ShareDialog sFragment = new ShareDialog();
    sFragment.setArguments(args);
    return sFragment;
  }

  public static ShareDialog newInstance(String title, String content, ArrayList<String> url, String shareType)
  {
    Bundle args = new Bundle();
    args.putString(TITLE_TAG, title);
    args.putString(CONTENT_TAG, content);
    args.putString(SHARE_TYPE_TAG, shareType);
    args.putStringArrayList(URL_TAG, url);
    ShareDialog sFragment = new ShareDialog();
    sFragment.setArguments(args);
    return sFragment;
  }

  /**
   * Without content, the urls become the shared text when no generator is used.
   */
  public static ShareDialog newInstance(String title, ArrayList<String> url, String shareType)
  {
    Bundle args = new Bundle();
    args.putString(TITLE_TAG, title);
    args.putString(SHARE_TYPE_TAG, shareType);
    args.putStringArrayList(URL_TAG, url);
    ShareDialog sFragment = new ShareDialog();
    sFragment.setArguments(args);
    return sFragment;
  }

  /**
   * Used by Builder, which prepares the whole argument bundle itself.
   */
  private static ShareDialog newInstance(Bundle args)
  {
    ShareDialog sFragment = new ShareDialog();
    sFragment.setArguments(args);
    return sFragment;
  }

  public static class Builder
  {
    protected boolean provideGeneratorListener = false;
    protected boolean fromFragment = false;
    protected String title;
    protected String content;
    protected String shareType;
    protected String subject;
    protected ArrayList<String> urls;
    protected Uri uriToFile;
    protected Fragment generatorFragment;
    private Bundle extras;

    public ShareDialog build()
    {
      // Only non-null values are written, so parseExtras applies its defaults for the rest; the
      // two flags are always written.
      Bundle arguments = new Bundle();
      if (title != null) {
        arguments.putString(TITLE_TAG, title);
      }
      if (content != null) {
        arguments.putString(CONTENT_TAG, content);
      }
      if (subject != null) {
        arguments.putString(SUBJECT_TAG, subject);
      }
      if (shareType != null) {
        arguments.putString(SHARE_TYPE_TAG, shareType);
      }
      if (uriToFile != null) {
        arguments.putString(FILE_URI_TAG, uriToFile.toString());
      }
      if (urls != null) {
        arguments.putStringArrayList(URL_TAG, urls);
      }
      if (extras != null) {
        arguments.putBundle(INTENT_EXTRAS_TAG, extras);
      }
      arguments.putBoolean(GENERATOR_TAG, provideGeneratorListener);
      arguments.putBoolean(FROM_FRAGMENT_TAG, fromFragment);
      // A generator fragment becomes the target with TARGET_REQUEST, which checkTargetRequestCode
      // looks for.
      if (generatorFragment != null) {
        ShareDialog sFragment = ShareDialog.newInstance(arguments);
        sFragment.setTargetFragment(generatorFragment, TARGET_REQUEST);
        return sFragment;
      } else {
        return ShareDialog.newInstance(arguments);
      }
    }

    public Builder setContent(String content)
    {
      this.content = content;
      return this;
    }

    /**
     * Also switches the dialog to fragment mode, so the host activity no longer has to provide a
     * generator.
     */
    public Builder setGeneratorFragment(Fragment fragment)
    {
      fromFragment = true;
      this.generatorFragment = fragment;
      return this;
    }

    public Builder setIntentExtras(Bundle extras)
    {
      this.extras = extras;
      return this;
    }

    public Builder setShareType(String shareType)
    {
      this.shareType = shareType;
      return this;
    }

    public Builder setSubject(String subject)
    {
      this.subject = subject;
      return this;
    }

    public Builder setTitle(String title)
    {
      this.title = title;
      return this;
    }

    public Builder setUriToFile(Uri uriToFile)
    {
      this.uriToFile = uriToFile;
      return this;
    }

    public Builder setUrls(ArrayList<String> urls)
    {
      this.urls = urls;
      return this;
    }

    /**
     * Enables fetching a short link before text shares; the generator then comes from the activity
     * or from the generator fragment.
     */
    public Builder useGeneratorListener(boolean use)
    {
      this.provideGeneratorListener = use;
      return this;
    }

  }

  public interface OnVisibilityChangeListener
  {
    /**
     * Called 500 ms after the dialog is shown.
     */
    void onShow();
  }

  /**
   * Implemented by the host activity or the target fragment to supply the short-link generator.
   */
  public interface GeneratorProvider
  {
    IShortLinkGenerator provideGenerator();
  }
}
