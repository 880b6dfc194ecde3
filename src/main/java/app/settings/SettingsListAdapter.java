/*
 * Backs a settings list. Each SettingsRow becomes a row with a title, an optional subtitle and,
 * for checkable rows, a checkbox whose state is read from the preference that matches the row's
 * type code. getLookupStatusText builds the status text for the lookup file from stored
 * preferences and, when the device is online, from the remote file date given by DocumentExporter.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbemex.activity.R;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.base.AbstractPartial;

import prefs.PrefKeys;
import app.export.DocumentExporter;
import app.remote.ServerHelper;
import app.settings.model.SettingType;
import app.settings.model.SettingsRow;
import util.AppUtils;
import util.TextUtils;

public class SettingsListAdapter extends ArrayAdapter<SettingsRow> {

    private final Context context;
    private final int layoutResId;
    private List<SettingsRow> items;

    public SettingsListAdapter(final Context context, final int layoutResId, List<SettingsRow> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public List<SettingsRow> getItems() {
        return items;
    }

    /**
     * Only the three listed type codes map to a preference. Any other code keeps the default
     * false, so its checkbox shows unchecked.
     */
    private Boolean loadSettingValue(int code) {
        Boolean value = false;
        final SettingType.SettingTypeCode typeCode = SettingType.SettingTypeCode.fromCode(code);
        switch (typeCode) {
            case PUSH_NOTIFICATION:
                value = AppUtils.getPref(context, PrefKeys.PUSH_NOTIFICATION, Boolean.class);
                break;
            case AUTO_DOWNLOAD_LOOKUP:
                value = AppUtils.getPref(context, PrefKeys.AUTO_DOWNLOAD_LOOKUP, Boolean.class);
                break;
            case FILL_UPCA_ZERO:
                value = AppUtils.getPref(context, PrefKeys.FILL_UPCA_ZERO, Boolean.class);
                break;
        }
        return value;
    }

    /**
     * There are three outcomes. With no LOOKUP_FILE stored, the result is the no-file text. A file
     * with no local date or no LOOKUP_FILE_NAME gives the click variant. Otherwise the text names
     * the file, and the new-file note is appended when the remote date is later than the local one
     * or LOOKUP_NEW_FILE is set.
     */
    public String getLookupStatusText(Context context) {
        String textStr;
        if (!TextUtils.isNullOrEmpty(AppUtils.getPref(context, PrefKeys.LOOKUP_FILE, String.class))) {
            ServerHelper helper = new DocumentExporter(context);
            AbstractPartial remoteDate = null;
            if (AppUtils.isOnline(context)) {
                remoteDate = helper.getRemoteDate();
                // One retry is made when the first call returns null; if the retry also gives
                // null, remoteDate stays null.
                if (remoteDate == null)
                    remoteDate = helper.getRemoteDate();
            }
            LocalDateTime localDate = helper.getLocalDate();
            if (localDate != null && AppUtils.getPref(context, PrefKeys.LOOKUP_FILE_NAME, String.class) != null) {
                textStr = String.format(context.getString(R.string.tv_settings_lookup_text), AppUtils.getPref(context, PrefKeys.LOOKUP_FILE_NAME, String.class));
                // For example, with a remote date one day after the local date, the note is
                // appended even when LOOKUP_NEW_FILE is false. When offline, remoteDate is null,
                // so only the flag can add the note.
                if ((remoteDate != null && remoteDate.isAfter(localDate))
                        || AppUtils.getPref(context, PrefKeys.LOOKUP_NEW_FILE, Boolean.class))
                    textStr += " " + context.getString(R.string.tv_settings_lookup_new_file_text);
            } else {
                textStr = context.getString(R.string.tv_no_lookup_file_added_click);
            }
        } else {
            textStr = context.getString(R.string.tv_no_lookup_file_added);
        }
        return textStr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutResId, parent, false);
        TextView tytul = (TextView) rowView.findViewById(R.id.tvtytul);
        TextView podtytul = (TextView) rowView.findViewById(R.id.tvpodtytul);
        CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.check);

        SettingsRow sr = items.get(position);
        String tekst = sr.getSubtitle();
        tytul.setText(sr.getTitle());
        // An empty subtitle hides its view instead of leaving a blank line.
        if (TextUtils.isNullOrEmpty(tekst))
            podtytul.setVisibility(View.GONE);
        else
            podtytul.setText(tekst);
        if (sr.isCheckable()) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(loadSettingValue(sr.getTypeCode()));
        }
        else {
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
            checkbox.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

}
