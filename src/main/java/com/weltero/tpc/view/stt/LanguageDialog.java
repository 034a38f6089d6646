package com.weltero.tpc.view.stt;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog wrapper for a ListView, display all speech-to-text languages supported by the device
 * and allow the user to select the default language to use.
 */
public class LanguageDialog extends Dialog implements Comparator<String> {

  /** The speech-to-text language choices to display, as Locale representation. */
  private List<String> supportedLanguages;
  private String selectedLanguage;
  /**
   * Stays true unless a row is clicked, so closing the dialog with Back or a touch outside also
   * counts as a cancel.
   */
  private boolean isCanceled = true;

  /** Display name of the option to automatically detect a language. */
  private String automaticLanguageTitle;

  /**
   * @param context context to show from
   * @param supportedLanguages speech-to-text languages supported by the device
   * @param currentLocaleToUse language to pre-select by default
   */
  public LanguageDialog(Context context, ArrayList<String> supportedLanguages, String currentLocaleToUse) {
    super(context);
    setContentView(R.layout.language_dialog);
    // A null list becomes an immutable empty list. That is safe only because the isEmpty check
    // below skips the insert. A non-null list is sorted and extended in place, so the caller's
    // list changes too.
    this.supportedLanguages = supportedLanguages == null ? Collections.<String>emptyList() : supportedLanguages;
    this.selectedLanguage = currentLocaleToUse;

    // Order languages
    Collections.sort(this.supportedLanguages, this);

    // Add automatic language detection
    if (!this.supportedLanguages.isEmpty()) {
      automaticLanguageTitle = context.getString(R.string.stt_automatic_language_title);
      // Inserted after sorting so the comparator never sees the title and it always stays at
      // position 0. It is only added when there is at least one real language, so
      // automaticLanguageTitle stays null for an empty list.
      this.supportedLanguages.add(0, automaticLanguageTitle);
    }

    // Init view
    ListView languageList = (ListView) findViewById(R.id.list);
    Button cancelButton = (Button) findViewById(R.id.cancel);

    // Set adapters
    languageList.setAdapter(new LanguageAdapter());

    // Set listeners
    languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The click position indexes the list directly, so position 0 selects the automatic title
        // string rather than a locale.
        selectedLanguage = LanguageDialog.this.supportedLanguages.get(pos);
        isCanceled = false;
        dismiss();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        isCanceled = true;
        dismiss();
      }
    });
  }

  /**
   * Get the selected speech language; this is either a language from the supported list or the
   * automatic language title.
   *
   * @return the selected language to be used to configure speech to text
   * @see LanguageDialog#isCanceled()
   */
  public String getSelectedLanguage() {
    return selectedLanguage;
  }

  /** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object) */
  @Override
  public int compare(String loc1, String loc2) {
    Locale locale1 = StringUtils.constructLocale(loc1);
    Locale locale2 = StringUtils.constructLocale(loc2);

    // Identical strings compare equal. If exactly one side is English it sorts first. Otherwise
    // display names decide, so two English locales are ordered by name. For example, "fr-FR" vs
    // "en-US" gives 1, putting "en-US" first.
    return loc1.equals(loc2) ? 0 :
    // Put first "English" language and then sort by display language name
        locale1.getLanguage().equals("en") ^ locale2.getLanguage().equals("en") ?
            (locale1.getLanguage().equals("en") ? -1 : 1) :
            locale1.getDisplayName().compareTo(locale2.getDisplayName());
  }

  /**
   * @return true if the dialog has been canceled by the user, false if a language has been chosen.
   * @see LanguageDialog#getSelectedLanguage()
   */
  public boolean isCanceled() {
    return isCanceled;
  }

  /**
   * Adapter to display the list of supported languages and choose one.
   */
  private class LanguageAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    protected LanguageAdapter() {
      inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return supportedLanguages.size();
    }

    @Override
    public Object getItem(int i) {
      return supportedLanguages.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    private class Holder {
      public TextView title;
      public CheckBox checkBox;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      Holder holder;
      Locale currLocale;

      if (view == null) {
        view = inflater.inflate(R.layout.profile_list_item, null);
        holder = new Holder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The checkbox must not take focus or clicks, otherwise it would consume row taps and the
        // list's item click listener would not fire.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);
        view.setTag(holder);
      } else {
        holder = (Holder) view.getTag();
      }

      String selectedLoc = supportedLanguages.get(position);

      // The automatic entry is not a locale, so its title is shown as is rather than built from a
      // Locale.
      if (selectedLoc.equals(automaticLanguageTitle)) {
        holder.title.setText(StringUtils.capitalizeFirstLettersTokenizer(selectedLoc));
      } else {

        currLocale = StringUtils.constructLocale(selectedLoc);
        String language = StringUtils.getLocaleDisplayName(currLocale);

        if (currLocale != null) {
          holder.title.setText(StringUtils.capitalizeFirstLettersTokenizer(language));
        }
      }

      // Toggle
      holder.checkBox.setChecked(selectedLoc.equals(selectedLanguage));

      return view;
    }
  }
}
