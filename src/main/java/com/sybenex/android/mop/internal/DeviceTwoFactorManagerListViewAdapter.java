/*
 * Supplies list rows for registered devices from an internal list, which addItem fills and
 * clearItem empties; neither call refreshes the list view, so the owner must notify it. getView
 * inflates a row, styles it, shows the alias and registration date, and marks the in-use device
 * with a bold coloured label. Both row buttons forward to the ListButtonClickListener with a
 * button type, the row position and that item's device id.
 */
package com.sybenex.android.mop.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.sybenex.android.mop.NcStyle;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcIconImageView.IconType;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcLinearLayout.LinearLayoutType;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.NcTextView.TextType;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceTwoFactorManagerListViewAdapter extends BaseAdapter {

  private final List<DeviceTwoFactorManagerListViewItem> itemList = new ArrayList<>();
  private final ListButtonClickListener listButtonClickListener;

  /**
   * Called from the row click handlers with BUTTON_TYPE_DELETE_DEVICE or
   * BUTTON_TYPE_RENAME_DEVICE; the listener is never null-checked, so it must be non-null.
   */
  public interface ListButtonClickListener {
    public void onListButtonClick(int buttonType, int position, String deviceId);
  }

  public static final int BUTTON_TYPE_DELETE_DEVICE = 0;
  public static final int BUTTON_TYPE_RENAME_DEVICE = 1;

  /**
   * A right-to-left mark, prefixed to the title in RTL layouts so that the alias and the bracketed
   * label follow RTL ordering.
   */
  private static final String RTL_UNICODE = "\u200f";
  private static final String DISPLAY_DATE_FORMAT_PATTERN = "yyyy-MM-dd";

  public DeviceTwoFactorManagerListViewAdapter(Context context,
      ListButtonClickListener listButtonClickListener) {
    this.listButtonClickListener = listButtonClickListener;
    ResourceUtils.setResource(context);
  }

  /**
   * A new row is inflated on every call and convertView is ignored, which the ViewHolder lint
   * suppression acknowledges.
   */
  @SuppressLint("ViewHolder")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    final Context context = parent.getContext();
    ResourceUtils.setResource(context);
    View v = ResourceUtils.getLayoutInflater(context, "ncmop_view_device_registered_list_item", null);

    final DeviceTwoFactorManagerListViewItem registeredDeviceListViewItem = itemList.get(position);

    ((NcLinearLayout) v.findViewById(ResourceUtils.getIdResId(context, "layout_registered_device_list_item")))
        .applyLinearLayoutType(LinearLayoutType.BOX);
    ((NcLinearLayout) v.findViewById(ResourceUtils.getIdResId(context, "layout_registered_device_line_item")))
        .applyLinearLayoutType(LinearLayoutType.LINE);

    final NcTextView dateView = (NcTextView) v.findViewById(ResourceUtils.getIdResId(context,
        "txt_device_registered_date"));
    dateView.applyTextType(TextType.CONTENT);

    final NcTextView tvRegisteredName = (NcTextView) v.findViewById(ResourceUtils.getIdResId(context,
        "txt_device_registered_name"));
    tvRegisteredName.applyTextType(TextType.TITLE);

    // The in-use title is built in a one-shot pre-draw listener, which removes itself after
    // setting the text once.
    if (itemList.get(position).isInUse()) {
      tvRegisteredName.getViewTreeObserver().addOnPreDrawListener(
          new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
              String inuse = String.format("[%s]",
                  ResourceUtils.getString(context, "ncmop_common_in_use"));
              String title = String.format("%s %s",
                  registeredDeviceListViewItem.getAlias(), inuse);
              // Example: alias "Phone" and a label text "In use" give "Phone [In use]", and the
              // spans cover indexes 5 to 14, the space and the bracketed label; with the RTL mark
              // prefixed, both ends move by one to 6 and 15.
              int startIndex = 0;
              if (ResourceUtils.isRtl()) {
                title = RTL_UNICODE + title;
                startIndex += RTL_UNICODE.length();
              }
              Spannable spannable = new SpannableString(title);
              spannable.setSpan(
                  new ForegroundColorSpan(NcStyle.get().getTextTitleColor()),
                  startIndex + registeredDeviceListViewItem.getAlias().length(),
                  title.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              spannable.setSpan(
                  new StyleSpan(Typeface.BOLD),
                  startIndex + registeredDeviceListViewItem.getAlias().length(),
                  title.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              tvRegisteredName.setText(spannable);
              tvRegisteredName.getViewTreeObserver().removeOnPreDrawListener(this);
              return true;
            }
          });
    } else {
      tvRegisteredName.setText(registeredDeviceListViewItem.getAlias());
    }

    // The date uses a fixed yyyy-MM-dd pattern with the default locale, and the result is inserted
    // into the ncmop_register_device_date string.
    String formattedDate = new SimpleDateFormat(DISPLAY_DATE_FORMAT_PATTERN, Locale.getDefault())
        .format(registeredDeviceListViewItem.getRegisteredDate());
    dateView.setText(
        ResourceUtils.getString(context, "ncmop_register_device_date", formattedDate));

    final NcIconImageView changeNameButton = (NcIconImageView) v.findViewById(
        ResourceUtils.getIdResId(context, "btn_device_registered_change_name"));
    changeNameButton.setIconDesign(IconType.EDIT);
    final NcIconImageView deleteButton = (NcIconImageView) v.findViewById(
        ResourceUtils.getIdResId(context, "btn_device_registered_delete"));
    deleteButton.setIconDesign(IconType.DELETE);

    changeNameButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The item is looked up again at click time by the captured position, so the id reflects
        // the list as it stands when clicked.
        listButtonClickListener.onListButtonClick(BUTTON_TYPE_RENAME_DEVICE, position,
            itemList.get(position).getDeviceId());
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listButtonClickListener.onListButtonClick(BUTTON_TYPE_DELETE_DEVICE, position,
            itemList.get(position).getDeviceId());
      }
    });

    return v;
  }

  /**
   * Items are shown in insertion order, and duplicates are kept.
   */
  public void addItem(DeviceTwoFactorManagerListViewItem item) {
    itemList.add(item);
  }

  public void clearItem() {
    itemList.clear();
  }

  @Override
  public int getCount() {
    return itemList.size();
  }

  @Override
  public Object getItem(int position) {
    return itemList.get(position);
  }

  /**
   * Row ids are just positions, so they are not stable across clearItem and re-adding.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }
}
