/*
 * Shows configuration rows followed by one footer in a RecyclerView, and handles taps and swipes
 * on the rows. configs holds every row in display order. visibleConfigs is rebuilt from it and
 * holds only configs whose id parses to an integer from 0 to 100; those rows are also moved to the
 * top. A tap switches configuration through SwitcherCallback and then disables further clicks. A
 * swipe removes a row through the presenter and remembers the model and any blocked reason, so
 * insertPendingAt can put it back.
 */
package com.solbedor.Scenes.ConfigurationSwitcher.Recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.ConfigurationSwitcher.SwitcherCallback;
import com.solbedor.Scenes.ConfigurationSwitcher.SwitcherView;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.IItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConfigListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    IItemTouchHelperAdapter {

  /**
   * setConfigs assigns the caller's list here without copying it, so reordering here changes the
   * caller's list too.
   */
  private ArrayList<ConfigurationModel> configs;
  /**
   * Subset of configs with ids from 0 to 100, rebuilt by rebuildVisibleList; isRemovable and
   * getFirstConfigId read it.
   */
  private List<ConfigurationModel> visibleConfigs;
  private Context context;
  private SwitcherView presenter;
  private SwitcherCallback listener;

  /**
   * Last model removed by a swipe. insertPendingAt puts it back, so that method needs a swipe to
   * have set this first.
   */
  private ConfigurationModel removedModel;
  private String activeId;

  /**
   * Set by replaceConfig so that the appended row slides in once when it is bound.
   */
  private boolean shouldAnimate;
  private String highlightedId;

  /**
   * Turned off by the first accepted row tap. While it is off, taps and info clicks are ignored
   * and rows lose their highlight.
   */
  private boolean clickEnabled = true;

  private Handler handler;
  private Runnable pendingAction;

  /**
   * Holds an id and its blocked reason, saved when a blocked config is swiped away, so the reason
   * can be restored if that config is put back.
   */
  private String[] blockedInfo;

  /**
   * Both lists start empty, so until setConfigs runs, the list shows only the footer.
   */
  public ConfigListRecyclerAdapter(Context context, SwitcherView presenter,
      String activeConfId, SwitcherCallback listener) {
    this.context = context;
    this.presenter = presenter;
    this.listener = listener;
    this.configs = new ArrayList<>();
    this.visibleConfigs = new ArrayList<>();
    this.activeId = activeConfId;
  }

  public void setConfigs(ArrayList<ConfigurationModel> configs) {
    this.configs = configs;

    rebuildVisibleList();
    notifyDataSetChanged();
  }

  /**
   * Rebinds the row holding highlightedId so its highlight is redrawn, then forgets the id. If no
   * row has that id, highlightedId stays set.
   */
  private void clearHighlight() {
    if (highlightedId != null) {
      for (int i = 0; i < configs.size(); i++) {
        ConfigurationModel config = configs.get(i);
        if (config.id.equals(highlightedId)) {
          notifyItemChanged(i);
          this.highlightedId = null;
          break;
        }
      }
    }
  }

  private void rebuildVisibleList() {
    // Clearing first avoids duplicates. Filtering must come before moving, because
    // moveVisibleToTop checks membership in visibleConfigs.
    this.visibleConfigs.clear();
    this.filterValidIds();
    this.moveVisibleToTop();
  }

  /**
   * Removes only the first row with the given id and tells the RecyclerView which position it
   * left.
   */
  private void removeConfigById(String id) {
    for (int i = 0; i < configs.size(); i++) {
      ConfigurationModel config = configs.get(i);
      if (config.id.equals(id)) {
        configs.remove(i);
        notifyItemRemoved(i);
        break;
      }
    }
  }

  /**
   * Starts at index 1 because index 0 is already the top. Removing at i and inserting at 0 leaves
   * later indexes in place, so the loop skips nothing. Example with ids abc, 7, 50: at i=1 the 7
   * moves up, giving 7, abc, 50; at i=2 the 50 moves up, giving 50, 7, abc. Valid ids end up
   * first, in reverse order.
   */
  private void moveVisibleToTop() {
    for (int i = 1; i < configs.size(); i++) {
      ConfigurationModel config = configs.get(i);


      if (visibleConfigs.contains(config)) {

        configs.remove(config);
        configs.add(0, config);
      }
    }
  }

  private void animateIn(final View target) {
    // Hides the row at once and, 100 ms later, shows it with the platform slide-in-from-left
    // animation.
    target.setVisibility(View.INVISIBLE);
    final Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
    target.postDelayed(new Runnable() {
      @Override
      public void run() {
        target.setVisibility(View.VISIBLE);
        target.startAnimation(animation);
      }
    }, 100);
  }

  @Override
  public int getItemCount() {
    // The extra item is the footer. With 3 configs the count is 4, and position 3 is the footer.
    return configs.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == getItemCount() - 1) {
      return ITEM_FOOTER;
    }

    return ITEM_ELEMENT;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    if (getItemViewType(position) == ITEM_ELEMENT) {
      ViewHolder viewHolder = (ViewHolder) holder;
      // Reads the holder's adapter position rather than the position argument; the row click
      // listener captures the same index.
      ConfigurationModel config = configs.get(holder.getAdapterPosition());
      bindRow(viewHolder, config);
      setRowClickListener(viewHolder.configRow, holder.getAdapterPosition());

      // With N configs, the last config row is at N-1, which is getItemCount() - 2. The flag is
      // cleared so that only one bind animates.
      if (shouldAnimate && holder.getAdapterPosition() == getItemCount() - 2) {
        shouldAnimate = false;
        animateIn(viewHolder.itemView);
      }
    }
  }

  /**
   * Bind data model to card view
   *
   * @param view Card view reference
   * @param config Data model
   */
  private void bindRow(final ViewHolder view, final ConfigurationModel config) {

    view.configName.setText(config.name);

    view.infoBtn.setOnClickListener(createInfoClickListener(config.id));

    applyHighlight(view, config);

    boolean isValidPercentage = isValidPercentage(config.id);

    // Ids from 0 to 100 show the image thumbnail reset by the presenter, with no letter and no
    // status label.
    if (isValidPercentage) {

      view.configThumb.setVisibility(View.VISIBLE);
      view.configurationLetterThumbnail.setVisibility(View.GONE);
      view.storageId.setVisibility(View.GONE);
      presenter.resetThumbnail(view.configThumb);

    } else {
      // Both logo branches pass config.thumbnail to the presenter; customLogo only chooses the
      // branch.
      if (config.customLogo != null) {

        view.configurationLetterThumbnail.setVisibility(View.GONE);

        presenter.showConfigurationLogo(view.configThumb, view.progressBar, view.errorImageView,
            config.thumbnail, config.id);

      } else if (config.thumbnail != null) {

        view.configurationLetterThumbnail.setVisibility(View.GONE);

        presenter.showConfigurationLogo(view.configThumb, view.progressBar, view.errorImageView,
            config.thumbnail, config.id);

      } else {
        // With neither a logo nor a thumbnail, the upper-cased first letter of the name stands in
        // for the image.
        view.configurationLetterThumbnail.setVisibility(View.VISIBLE);

        view.configurationLetterThumbnail.setText(
            config.name.substring(0, 1).toUpperCase());

        view.configThumb.setVisibility(View.GONE);
      }

      // Blocked configs show the 403 status text in red. Others hide the label and drop any
      // stored blocked reason.
      if (config.isBlocked) {

        view.storageId.setVisibility(View.VISIBLE);
        view.storageId.setText(R.string.status_code_403);
        view.storageId.setTextColor(
            ContextCompat.getColor(context, R.color.materialRed));
      } else {

        view.storageId.setVisibility(View.GONE);

        presenter.removeBlockedReason(config.id);
      }
    }
  }

  private View.OnClickListener createInfoClickListener(final String id) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickEnabled) {
          presenter.showWarning(id);
        }
      }
    };
  }

  /**
   * While clicks are enabled, the row whose id equals the presenter's session id gets the
   * highlight colours and is recorded in highlightedId. Every other row is drawn transparent with
   * secondary text. Once a tap disables clicks, every row loses its foreground and background
   * colour.
   */
  private void applyHighlight(ViewHolder view, ConfigurationModel config) {

    if (clickEnabled) {

      if (config.id.equals(presenter.getSessionId())) {
        highlightedId = config.id;

        view.configBackground.setBackgroundColor(
            presenter.getResourceString(R.color.listHighlightColor));
        view.configName.setTextColor(
            presenter.getResourceString(R.color.textPrimaryLightBackground));
      } else {

        view.configBackground.setBackgroundColor(Color.TRANSPARENT);
        view.configName.setTextColor(
            presenter.getResourceString(R.color.textSecondaryLightBackground));
      }
    } else {
      // The configRow view in the row layout must be a FrameLayout, or this cast throws.
      FrameLayout frameLayout = (FrameLayout) view.configRow;

      Drawable unselectedForeground = new ColorDrawable(ContextCompat.getColor(context, R.color.transparent));

      frameLayout.setForeground(unselectedForeground);
      view.configBackground.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Example: 42 gives true; 101 and -1 give false; abc fails to parse, prints a stack trace and
   * gives false.
   */
  private boolean isValidPercentage(String id) {
    try {
      int percentage = Integer.parseInt(id);
      return percentage >= 0 && percentage <= 100;
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return false;
    }
  }

  public void insertPendingAt(int position) {
    // Shows the model again and restores its blocked reason before reinserting it; a null
    // removedModel throws here.
    presenter.showConfiguration(removedModel);
    this.showPendingMessage(removedModel.id);

    // position must lie from 0 to configs.size(), or add throws IndexOutOfBoundsException.
    this.configs.add(position, removedModel);
    notifyDataSetChanged();
  }

  public void replaceConfig(ConfigurationModel model) {
    // Any row with the same id is removed and the old highlight is cleared. The model is then
    // appended at the end, where shouldAnimate makes it slide in.
    shouldAnimate = true;
    removeConfigById(model.id);
    clearHighlight();
    configs.add(model);
    notifyItemInserted(configs.indexOf(model));
    notifyDataSetChanged();
  }

  public void clearConfigs() {
    // Empties configs without notifying the RecyclerView or touching visibleConfigs, so the list
    // changes on screen only at the next notify call.
    configs.clear();
  }

  /**
   * Sets the onClickListener of a specified row
   *
   * @param row Reference to the row
   * @param position Position of the row in relation to other rows
   */
  private void setRowClickListener(final View row, final int position) {

    // position is fixed when the row is bound, so the listener reads whichever config sits at that
    // index when the row is tapped.
    row.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {

        if (clickEnabled) {

          // Only a different configuration triggers the switch callbacks; tapping the active one
          // still runs the rest. activeId must not be null here.
          if (!activeId.equals(configs.get(position).id)) {
            listener.onConfigurationSwitched(configs.get(position).id, true);
            listener.onLoadingChanged(false);
          }

          // Nothing in this class sets clickEnabled back to true, so later taps on any row are
          // ignored. The full rebind then drops every highlight.
          clickEnabled = false;

          notifyDataSetChanged();

          final String id = configs.get(position).id;

          presenter.showNotice(id);

          presenter.hideView(row);
        }
      }
    });
  }

  @Override
  public void onItemMove(int i, int j) {

  }

  @Override
  public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

    int adapterPosition = viewHolder.getAdapterPosition();

    // The footer gets no swipe flags in ItemTouchCallback, so this position points at a config
    // row.
    String id = configs.get(adapterPosition).id;

    // Example: with visible ids 5 and 7, swiping 5 is allowed. The rebuilt visible list then holds
    // only 7, so swiping 7 is refused.
    if (isRemovable(id)) {
      removedModel = configs.get(adapterPosition);
      configs.remove(adapterPosition);
      commitRemoval(adapterPosition, id);
      notifyDataSetChanged();
    } else {
      presenter.showMessageResource(R.string.configurations_switcher_cant_remove_default);
      // Rebinding restores the row that the swipe moved off screen.
      notifyDataSetChanged();
    }
  }

  /**
   * removeConfig rebuilds visibleConfigs without the removed model. checkBlocked then saves its
   * blocked reason, and the presenter gets the old position for its message.
   */
  private void commitRemoval(int adapterPosition, String id) {
    removeConfig(id);
    checkBlocked(id);
    presenter.showResourceMessage(adapterPosition, id);
  }

  private void removeConfig(String id) {
    rebuildVisibleList();
    // If the removed config was the session one, the presenter is given the first remaining
    // visible config.
    if (id.equals(presenter.getSessionId())) {
      presenter.showNotice(getFirstConfigId());
    }
    presenter.navigateToConfiguration(id);
    notifyDataSetChanged();
  }

  private String getFirstConfigId() {

    if (visibleConfigs.size() > 0) {
      return visibleConfigs.get(0).id;
    }

    // Returned when no config with an id from 0 to 100 remains.
    return "0";
  }

  private void checkBlocked(String id) {
    if (removedModel.isBlocked) {
      // The reason is read and saved before the presenter removes it, so showPendingMessage can
      // restore it. Models that are not blocked leave blockedInfo as it was.
      if (UserBlockedNotifier.getBlockedReason(context, id) != null) {
        blockedInfo = new String[] { id, UserBlockedNotifier.getBlockedReason(context, id) };
        presenter.removeBlockedReason(id);
      } else {
        blockedInfo = null;
      }
    }
  }

  private void showPendingMessage(String id) {

    // Restores the saved reason only for the same id. A different id discards the saved pair,
    // while a match keeps it.
    if (blockedInfo != null) {
      if (id.equals(blockedInfo[0])) {
        UserBlockedNotifier.updateBlockedReason(context, true, id, blockedInfo[1]);
      } else {
        blockedInfo = null;
      }
    }
  }

  private boolean isRemovable(String id) {

    // Ids from 0 to 100 are removable only while more than one such config exists. Any other id,
    // such as 150 or a non-numeric one, is removable.
    try {
      int percentage = Integer.parseInt(id);
      if (percentage >= 0 && percentage <= 100) {
        return visibleConfigs.size() > 1;
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      e.printStackTrace();
    }

    return true;
  }

  private void filterValidIds() {
    // Adds ids in configs order, before moveVisibleToTop reorders configs.
    for (ConfigurationModel config : configs) {
      try {
        int percentage = Integer.parseInt(config.id);
        if (percentage >= 0 && percentage <= 100) {
          visibleConfigs.add(config);
        }
      } catch (NumberFormatException e) {
        // non-numeric ids are skipped
      }
    }
  }

  /**
   * The two values only need to differ: getItemViewType returns them and onCreateViewHolder
   * switches on them.
   */
  public static final int ITEM_ELEMENT = 7;
  private static final int ITEM_FOOTER = 11;

  @Override
  public IItemTouchHelperAdapter.ITEM_STATE getItemState(int position) {
    return IItemTouchHelperAdapter.ITEM_STATE.IDLE;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    if (viewType == ITEM_ELEMENT) {
      View root = LayoutInflater.from(context).inflate(R.layout.config_list_item,
          parent, false);
      return new ViewHolder(root);
    } else if (viewType == ITEM_FOOTER) {
      View root = LayoutInflater.from(context).inflate(R.layout.config_list_footer,
          parent, false);
      return new FooterViewHolder(root);
    }

    throw new RuntimeException("Undefined ViewType inside ConfigListAdapter");
  }

  public void runPendingAction() {
    // Posts pendingAction to the handler only when both are set; otherwise the call does nothing.
    if (handler != null && pendingAction != null) {
      handler.post(pendingAction);
    }
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.infoBtn)
    public ImageView infoBtn;

    @BindView(R.id.configThumb)
    public ImageView configThumb;

    @BindView(R.id.thumbnail_progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.error_image_view)
    public View errorImageView;

    @BindView(R.id.configuration_letter_thumbnail)
    public TextView configurationLetterThumbnail;

    @BindView(R.id.configName)
    public TextView configName;

    @BindView(R.id.storageId)
    public TextView storageId;

    @BindView(R.id.configRow)
    public View configRow;

    @BindView(R.id.config_background)
    public LinearLayout configBackground;

    @BindView(R.id.thumbContainer)
    public ViewGroup thumbnailContainer;

    public ViewHolder(View itemView) {
      super(itemView);
      // ButterKnife.bind fills the @BindView fields from itemView, so bindRow can use them right
      // after construction.
      ButterKnife.bind(this, itemView);
    }
  }
}
